package com.misavik.nianhua.util;

import android.text.Html;

import java.util.regex.Pattern;

/**
 * Turns server text content into something a TextView can show.
 */
public class ContentFormatter {

    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

    private ContentFormatter() {
    }

    /**
     * Content with HTML tags is rendered as simple HTML; plain text keeps its paragraph breaks.
     * Null gives "".
     */
    @SuppressWarnings("deprecation")
    public static CharSequence format(String content) {
        if (content == null) {
            return "";
        }
        if (HTML_TAG.matcher(content).find()) {
            return trimTrailing(Html.fromHtml(content));
        }
        return content.replace("\r\n", "\n").replace('\r', '\n').trim();
    }

    /**
     * Html.fromHtml ends block elements with blank lines; drop them at the end.
     */
    private static CharSequence trimTrailing(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }
}
