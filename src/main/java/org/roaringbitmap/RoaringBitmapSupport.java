/*
 * Defines a public class with no members beyond the implicit default constructor.
 */
package org.roaringbitmap;

public class RoaringBitmapSupport {

}
