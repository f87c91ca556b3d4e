package compat;

import android.text.Html;
import android.text.Spanned;

/** Stand-in for androidx core's HtmlCompat: HTML text to styled text, legacy mode. */
public final class HtmlCompatImpl {
    private HtmlCompatImpl() {
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
