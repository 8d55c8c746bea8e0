package com.lansano.otpublishers.headless.UI.Helper;

import android.text.Html;

public class HtmlTextHelper {

    /**
     * The text to show for banner text that may hold HTML markup: tags dropped, entities decoded.
     */
    @SuppressWarnings("deprecation")
    public String toPlainText(String text) {
        return Html.fromHtml(text).toString().trim();
    }
}
