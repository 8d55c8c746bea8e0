// Stand-in for the Nativo SDK's ad kinds (see net.nativo.sdk.NativoSDK). Called members only.
package net.nativo.sdk.ntvconstant;

public enum NativoAdType {
    AD_TYPE_NONE,
    AD_TYPE_NATIVE,
    AD_TYPE_VIDEO,
    AD_TYPE_STANDARD_DISPLAY
}
