// Stand-in for the Nativo SDK's ad view interface (see net.nativo.sdk.NativoSDK): the stand-in
// builds no ad views, so it has no members.
package net.nativo.sdk.ntvadtype;

public interface NtvBaseInterface {
}
