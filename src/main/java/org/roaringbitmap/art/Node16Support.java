/*
 * Defines a public class in the art package with no declared members.
 */
package org.roaringbitmap.art;

public class Node16Support {

}
