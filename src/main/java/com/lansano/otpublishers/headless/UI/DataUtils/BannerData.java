/*
 * Holds the consent banner's display settings as one shared instance. loadBannerData gets a
 * JSONObject, either a string cached earlier through setBannerDataFromCache or one built by
 * BannerPreferences, copies its keys into the public fields, and works out View visibility ints
 * from them. Each compute method reads fields that loadBannerData assigns before calling it, and
 * the getters only return what the last load stored. Before any load, the strings are empty and
 * the visibility ints are 0, which equals View.VISIBLE.
 */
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

    /**
     * Created lazily by getInstance; being public, it can also be read or replaced directly.
     */
    public static BannerData instance;
    /**
     * After loadBannerData, each holds View.GONE or View.VISIBLE; until then the default 0 equals
     * View.VISIBLE.
     */
    public int rejectAllButtonVisibility, cookieSettingsButtonVisibility, dpdTitleVisibility,
            dpdDescriptionVisibility, acceptButtonVisibility, closeButtonVisibility;
    /**
     * With these empty defaults the getters return "" rather than null before loading, and
     * optString also yields "" for missing keys.
     */
    public String backgroundColor = "",
            textColor = "",
            bannerTitle = "",
            alertNoticeText = "",
            alertAllowCookiesText = "",
            rejectAllButtonText = "",
            alertMoreInfoText = "",
            acceptButtonColor = "",
            rejectAllButtonColor = "",
            cookieSettingsButtonColor = "",
            cookieSettingsButtonTextColor = "",
            buttonTextColor = "",
            dpdTitle = "",
            dpdDescription = "",
            logo = "",
            additionalDescription = "",
            additionalDescriptionPlacement = "";
    /**
     * Once this is non-null, getBannerData keeps returning it, so later loads never read
     * BannerPreferences again.
     */
    public JSONObject bannerData;
    public boolean iabEnabled, showAcceptButton;

    /**
     * Synchronized so that concurrent first calls create only one instance; the fields themselves
     * are not guarded.
     */
    public static synchronized BannerData getInstance() {
        if (instance == null) {
            instance = new BannerData();
        }
        return instance;
    }

    public String getRejectAllButtonText() {
        return rejectAllButtonText;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public boolean isIabEnabled() {
        return iabEnabled;
    }

    /**
     * Returns the cached banner JSON when one has been set; otherwise builds it fresh through
     * BannerPreferences on every call without storing it.
     */
    public JSONObject getBannerData(Context context) throws JSONException {

        if (bannerData != null) {
            return bannerData;
        } else {
            return new BannerPreferences(context).getBannerData();
        }
    }

    public void loadBannerData(Context context) {
        try {
            // Storing the result here caches the preferences JSON for every later getBannerData
            // call.
            bannerData = getBannerData(context);

            // If no JSON is available, every field keeps its earlier value.
            if (bannerData != null) {

                backgroundColor = bannerData.optString("BackgroundColor");
                textColor = bannerData.optString("TextColor");
                bannerTitle = bannerData.optString("BannerTitle");
                alertNoticeText = bannerData.optString("AlertNoticeText");
                alertAllowCookiesText = bannerData.optString("AlertAllowCookiesText");
                rejectAllButtonText = bannerData.optString("BannerRejectAllButtonText");
                alertMoreInfoText = bannerData.optString("AlertMoreInfoText");
                showAcceptButton = bannerData.optBoolean("ShowBannerAcceptButton");
                // The visibility ints below read the strings assigned above, so these lines must
                // stay after the text fields they test.
                acceptButtonVisibility = computeAcceptButtonVisibility();
                rejectAllButtonVisibility = computeRejectAllButtonVisibility();
                cookieSettingsButtonVisibility = computeCookieSettingsButtonVisibility();
                closeButtonVisibility = computeCloseButtonVisibility();
                acceptButtonColor = bannerData.optString("ButtonColor");
                // Accept and reject-all buttons share the same "ButtonColor" key.
                rejectAllButtonColor = bannerData.optString("ButtonColor");
                cookieSettingsButtonColor = bannerData.optString("BannerMPButtonColor");
                buttonTextColor = bannerData.optString("ButtonTextColor");
                cookieSettingsButtonTextColor = bannerData.optString("BannerMPButtonTextColor");
                iabEnabled = bannerData.optBoolean("IsIabEnabled");
                dpdTitle = bannerData.optString("BannerDPDTitle");
                // The description is passed through HtmlTextHelper before storing, so
                // getDpdDescription() returns the processed text, not the raw JSON value.
                dpdDescription = new HtmlTextHelper().toPlainText(bannerData.optString("BannerDPDDescription"));
                // These two depend on iabEnabled, which is set just above; moving them before the
                // IsIabEnabled read would use the previous value.
                dpdTitleVisibility = computeDpdTitleVisibility();
                dpdDescriptionVisibility = computeDpdDescriptionVisibility();
                logo = bannerData.optString("OptanonLogo");
                additionalDescription = bannerData.optString("BannerAdditionalDescription");
                additionalDescriptionPlacement = bannerData.optString("BannerAdditionalDescPlacement");
            }
        } catch (JSONException e) {
            // The opt reads never throw, so only getBannerData can land here. It throws before the
            // assignment above, so no field changes.
            OTLogger.e("OneTrust", "Error while parsing Banner data, error: " + e.getMessage());
        }
    }


    /**
     * Shown only when the description is non-empty by StringHelper.isNullOrEmpty and IAB is
     * enabled; either failing gives GONE.
     */
    public final int computeDpdDescriptionVisibility() {

        return StringHelper.isNullOrEmpty(dpdDescription) || !isIabEnabled() ? View.GONE : View.VISIBLE;
    }

    /**
     * Follows the same rule as the description: a non-empty title with IsIabEnabled false still
     * gives GONE.
     */
    public final int computeDpdTitleVisibility() {
        return StringHelper.isNullOrEmpty(dpdTitle) || !isIabEnabled() ? View.GONE : View.VISIBLE;
    }

    public final int computeCookieSettingsButtonVisibility() {
        // Reads the flag straight from bannerData, so it must run only after bannerData is set.
        // The button needs both the flag and a non-empty AlertMoreInfoText.
        return bannerData.optBoolean("ShowBannerCookieSettings") && !alertMoreInfoText.isEmpty() ? View.VISIBLE : View.GONE;

    }

    public final int computeRejectAllButtonVisibility() {
        // A missing BannerShowRejectAllButton key reads as false, so the button stays GONE even
        // when text is present.
        return bannerData.optBoolean("BannerShowRejectAllButton") && !rejectAllButtonText.isEmpty() ? View.VISIBLE : View.GONE;
    }

    public String getAcceptButtonColor() {
        return acceptButtonColor;
    }

    public int getAcceptButtonVisibility() {
        return acceptButtonVisibility;
    }

    public String getAlertAllowCookiesText() {
        return alertAllowCookiesText;
    }

    public String getAdditionalDescription() {
        return additionalDescription;
    }

    public String getAdditionalDescriptionPlacement() {
        return additionalDescriptionPlacement;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public int getCloseButtonVisibility() {
        return closeButtonVisibility;
    }

    public String getAlertNoticeText() {
        return alertNoticeText;
    }

    public String getDpdDescription() {
        return dpdDescription;
    }

    public int getDpdDescriptionVisibility() {
        return dpdDescriptionVisibility;
    }

    public String getDpdTitle() {
        return dpdTitle;
    }

    public int getDpdTitleVisibility() {
        return dpdTitleVisibility;
    }

    public String getLogo() {
        return logo;
    }

    public String getCookieSettingsButtonColor() {
        return cookieSettingsButtonColor;
    }

    public String getCookieSettingsButtonTextColor() {
        return cookieSettingsButtonTextColor;
    }

    public String getAlertMoreInfoText() {
        return alertMoreInfoText;
    }

    public int getCookieSettingsButtonVisibility() {
        return cookieSettingsButtonVisibility;
    }

    public String getRejectAllButtonColor() {
        return rejectAllButtonColor;
    }

    public int getRejectAllButtonVisibility() {
        return rejectAllButtonVisibility;
    }

    /**
     * A null or empty argument leaves bannerData unchanged, and malformed JSON is logged and also
     * leaves it unchanged. Call this before loadBannerData for the cached copy to be used.
     */
    public void setBannerDataFromCache(String bannerDataFromCache) {
        try {
            if (bannerDataFromCache != null && !bannerDataFromCache.isEmpty()) {
                this.bannerData = new JSONObject(bannerDataFromCache);
            }
        } catch (Exception e) {
            OTLogger.e("OneTrust", "Banner Data not found on TV, err = " + e.getMessage());
        }
    }

    public final int computeAcceptButtonVisibility() {
        // Both conditions are needed for VISIBLE: text "Accept" with ShowBannerAcceptButton false
        // gives GONE, and so does empty text with the flag true.
        return alertAllowCookiesText.isEmpty() || !showAcceptButton ? View.GONE : View.VISIBLE;
    }

    public final int computeCloseButtonVisibility() {
        // This key starts lowercase, unlike the others; JSONObject keys are case-sensitive, so the
        // exact spelling matters, and a missing key gives GONE.
        return bannerData.optBoolean("showBannerCloseButton") ? View.VISIBLE : View.GONE;
    }
}
