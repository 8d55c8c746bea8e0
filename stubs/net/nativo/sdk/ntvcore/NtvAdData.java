// Stand-in for the Nativo SDK's ad data (see net.nativo.sdk.NativoSDK): the stand-in has no ads,
// so it holds nothing; its template types are named by the section adapter only.
package net.nativo.sdk.ntvcore;

public class NtvAdData {
    public enum NtvAdTemplateType {
    }
}
