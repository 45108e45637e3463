/*
 * Fills __NAME__ tokens in a string from a map: it collects every candidate token, upper-cases the
 * inner name for the lookup, and substitutes each token that has a non-empty value while leaving
 * the rest as written.
 */
package com.jalmeren.hisdk.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderReplacer {
    /**
     * \w includes the underscore and \w+ is greedy, so "__a__b__" is a single match with the name
     * "A__B", not two tokens.
     */
    public final static Pattern placeholderPattern = Pattern.compile("__\\w+__");
    public final static int markerLength = "__".length();

    public static String replacePlaceholders(String builtString, Map<String, String> parameters) {
        String result = builtString;

        if (TextUtils.isEmpty(result)) {
            // Empty or null input returns null, not the empty string.
            result = null;

        } else if (parameters != null && parameters.size() > 0) {
            // potential placeholders
            List<String> placeholders = new ArrayList<>();

            // find all possible placeholders in built string
            Matcher matcher = placeholderPattern.matcher(result);
            while (matcher.find()) {
                placeholders.add(matcher.group());
            }

            if (placeholders.size() > 0) {
                // search real place holders
                for (String placeholder: placeholders) {
                    // Map keys must therefore be upper case; "__userId__" looks up "USERID".
                    String parameterName = placeholder.substring(markerLength, placeholder.length() - markerLength).toUpperCase(Locale.ROOT);

                    // find placeholder in parameters
                    String parameterValue = parameters.get(parameterName);

                    // replace placeholder with value
                    if (!TextUtils.isEmpty(parameterValue)) {
                        // String.replace swaps every occurrence, so a repeated token is handled on
                        // its first pass and later passes find nothing left to replace.
                        result = result.replace(placeholder, parameterValue);
                    }
                }
            }
        }

        return result;
    }
}
