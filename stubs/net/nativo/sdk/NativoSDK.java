// Stand-in for the Nativo SDK's entry point (an ad service, not served by the registry): it has no
// ads to give, so every row is answered "no ad". Called members only.
package net.nativo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import net.nativo.sdk.ntvconstant.NativoAdType;
import net.nativo.sdk.ntvcore.NtvSectionAdapter;

import java.util.Map;

public final class NativoSDK {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NativoSDK() {
    }

    /**
     * Asks for an ad for the row at index of the section at sectionUrl. No ad is placed (false);
     * when the adapter wants one there, its onFail is called later on the main thread (not while
     * the caller is binding the row). The stand-in keeps no sections, so the section id is null.
     */
    public static boolean placeAdInView(View view, ViewGroup container, String sectionUrl, int index,
                                        NtvSectionAdapter adapter, Map<String, Object> targeting) {
        if (adapter.shouldPlaceAdAtIndex(sectionUrl, index)) {
            MAIN.post(() -> adapter.onFail(sectionUrl, null));
        }
        return false;
    }

    /** The kind of ad at index: none. */
    public static NativoAdType getAdTypeForIndex(String sectionUrl, ViewGroup container, int index) {
        return NativoAdType.AD_TYPE_NONE;
    }
}
