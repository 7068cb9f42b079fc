package com.belrolin.mvp.util;

import android.text.Html;

public class FormatStringUtil {

    public static class FormatString {
        /**
         * [0]: the text as HTML, *bold*, _italic_, ~strike~ and `code` turned into tags;
         * [1]: the same as plain one-line text (markers, tags and entities removed), for previews.
         * Mentions sent as &lt;a ...&gt;@Name&lt;/a&gt; keep only "@Name".
         */
        public static String[] getFormattedString(String text) {
            String source = text == null ? "" : text;
            String html = source
                    .replaceAll("(?<![\\w*])\\*(?!\\s)([^*\\n]+?)(?<!\\s)\\*(?![\\w*])", "<b>$1</b>")
                    .replaceAll("(?<![\\w_])_(?!\\s)([^_\\n]+?)(?<!\\s)_(?![\\w_])", "<i>$1</i>")
                    .replaceAll("(?<![\\w~])~(?!\\s)([^~\\n]+?)(?<!\\s)~(?![\\w~])", "<strike>$1</strike>")
                    .replaceAll("`([^`\\n]+)`", "<tt>$1</tt>")
                    .replace("\n", "<br>");
            String plain = Html.fromHtml(html).toString()
                    .replaceAll("\\s+", " ")
                    .trim();
            return new String[]{html, plain};
        }
    }
}
