/*
 * Builder use: from() takes the text, the setters change markers and colours and return the same
 * instance, and build() makes one pass that cuts the text at the markers into coloured spans.
 */
package com.callevik.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a text: the parts between an open and a close marker (e.g. "[]") in the highlight
 * colour, the rest in the text colour; the markers themselves are left out.
 */
public class TextStyler {
    private final String text;
    private char open = '[';
    private char close = ']';
    private int highlightColor;
    private int textColor;

    private TextStyler(String text) {
        this.text = text;
    }

    public static TextStyler from(String text) {
        return new TextStyler(text);
    }

    public TextStyler setMarkers(String markers) {
        // The first two characters become open and close, so the string needs at least two
        // characters or charAt throws.
        open = markers.charAt(0);
        close = markers.charAt(1);
        return this;
    }

    public TextStyler setHighlightColor(int color) {
        highlightColor = color;
        return this;
    }

    public TextStyler setTextColor(int color) {
        textColor = color;
        return this;
    }

    public CharSequence build() {
        SpannableStringBuilder out = new SpannableStringBuilder();
        int start = 0;
        boolean highlight = false;
        for (int i = 0; i <= text.length(); i++) {
            // Only the marker expected next ends a run: outside a highlight only open counts,
            // inside only close; i == length flushes the last run.
            if (i == text.length() || text.charAt(i) == (highlight ? close : open)) {
                int from = out.length();
                out.append(text, start, i);
                // E.g. "a[b]c" gives "a" in the text colour, "b" in the highlight colour and "c"
                // in the text colour.
                out.setSpan(new ForegroundColorSpan(highlight ? highlightColor : textColor), from, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                highlight = !highlight;
                start = i + 1;
            }
        }
        return out;
    }
}
