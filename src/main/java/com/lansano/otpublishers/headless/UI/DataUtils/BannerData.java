package com.lansano.otpublishers.headless.UI.DataUtils;

import android.content.Context;
import android.view.View;

import com.lansano.otpublishers.headless.Internal.Helper.BannerPreferences;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.StringHelper;
import com.lansano.otpublishers.headless.UI.Helper.HtmlTextHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerData {

    public static BannerData A;
    public int k, m, t, u,
            i, l;
    public String b = "",
            c = "",
            d = "",
            e = "",
            f = "",
            g = "",
            h = "",
            n = "",
            o = "",
            p = "",
            q = "",
            r = "",
            v = "",
            w = "",
            x = "",
            y = "",
            z = "";
    public JSONObject a_3;
    public boolean s, j;

    public static synchronized BannerData E() {
        if (A == null) {
            A = new BannerData();
        }
        return A;
    }

    public String A() {
        return g;
    }

    public String B() {
        return c;
    }

    public String C() {
        return d;
    }

    public boolean D() {
        return s;
    }

    /**
     * Returns the cached banner JSON when one has been set; otherwise builds it fresh through
     * BannerPreferences on every call without storing it.
     */
    public JSONObject a(Context context) throws JSONException {

        if (a_3 != null) {
            return a_3;
        } else {
            return new BannerPreferences(context).getBannerData();
        }
    }

    public void b(Context context) {
        try {
            a_3 = a(context);

            if (a_3 != null) {

                b = a_3.optString("BackgroundColor");
                c = a_3.optString("TextColor");
                d = a_3.optString("BannerTitle");
                e = a_3.optString("AlertNoticeText");
                f = a_3.optString("AlertAllowCookiesText");
                g = a_3.optString("BannerRejectAllButtonText");
                h = a_3.optString("AlertMoreInfoText");
                j = a_3.optBoolean("ShowBannerAcceptButton");
                // The visibility ints below read the strings assigned above, so these lines must
                // stay after the text fields they test (f, g, h, v, w).
                i = a();
                k = f();
                m = e();
                l = b();
                n = a_3.optString("ButtonColor");
                o = a_3.optString("ButtonColor");
                p = a_3.optString("BannerMPButtonColor");
                r = a_3.optString("ButtonTextColor");
                q = a_3.optString("BannerMPButtonTextColor");
                s = a_3.optBoolean("IsIabEnabled");
                v = a_3.optString("BannerDPDTitle");
                // The description is passed through HtmlTextHelper before storing, so p() returns the
                // processed text, not the raw JSON value.
                w = new HtmlTextHelper().toPlainText(a_3.optString("BannerDPDDescription"));
                // t and u depend on s, which is set just above; moving these before the
                // IsIabEnabled read would use the previous value.
                t = d();
                u = c();
                x = a_3.optString("OptanonLogo");
                y = a_3.optString("BannerAdditionalDescription");
                z = a_3.optString("BannerAdditionalDescPlacement");
            }
        } catch (JSONException e) {
            OTLogger.e("OneTrust", "Error while parsing Banner data, error: " + e.getMessage());
        }
    }


    /**
     * Shown only when the description is non-empty by StringHelper.isNullOrEmpty and IAB is
     * enabled; either failing gives GONE.
     */
    public final int c() {

        return StringHelper.isNullOrEmpty(w) || !D() ? View.GONE : View.VISIBLE;
    }

    public final int d() {
        return StringHelper.isNullOrEmpty(v) || !D() ? View.GONE : View.VISIBLE;
    }

    /**
     * Requires both the JSON flag and non-empty more-info text; a true flag with empty text still
     * hides the button.
     */
    public final int e() {
        return a_3.optBoolean("ShowBannerCookieSettings") && !h.isEmpty() ? View.VISIBLE : View.GONE;

    }

    public final int f() {
        return a_3.optBoolean("BannerShowRejectAllButton") && !g.isEmpty() ? View.VISIBLE : View.GONE;
    }

    public String g() {
        return n;
    }

    public int h() {
        return i;
    }

    public String i() {
        return f;
    }

    public String j() {
        return y;
    }

    public String k() {
        return z;
    }

    public String l() {
        return b;
    }

    public String m() {
        return r;
    }

    public int n() {
        return l;
    }

    public String o() {
        return e;
    }

    public String p() {
        return w;
    }

    public int q() {
        return u;
    }

    public String r() {
        return v;
    }

    public int s() {
        return t;
    }

    public String t() {
        return x;
    }

    public String u() {
        return p;
    }

    public String v() {
        return q;
    }

    public String w() {
        return h;
    }

    public int x() {
        return m;
    }

    public String y() {
        return o;
    }

    public int z() {
        return k;
    }

    public void a(String bannerDataFromCache) {
        try {
            // Null or empty input leaves the existing cached JSON untouched rather than clearing
            // it.
            if (bannerDataFromCache != null && !bannerDataFromCache.isEmpty()) {
                this.a_3 = new JSONObject(bannerDataFromCache);
            }
        } catch (Exception e) {
            OTLogger.e("OneTrust", "Banner Data not found on TV, err = " + e.getMessage());
        }
    }

    /**
     * Accept button shows only when ShowBannerAcceptButton is true and its text is non-empty.
     */
    public final int a() {
        return f.isEmpty() || !j ? View.GONE : View.VISIBLE;
    }

    public final int b() {
        // Missing key reads as false, so the close button defaults to GONE.
        return a_3.optBoolean("showBannerCloseButton") ? View.VISIBLE : View.GONE;
    }
}
