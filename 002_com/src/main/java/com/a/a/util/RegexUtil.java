/*
 * Returns the text of one capture group from the first match of regex in content, or null when
 * there is no match.
 */
package com.a.a.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
    
    public static String matcher(String content, String regex) {
        return matcher(content, regex, 1);
    }
    
    public static String matcher(String content, String regex, int group) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        // The loop returns on the first find, so later matches are ignored. The one-argument group
        // overload uses group 1.
        while (matcher.find()) {
            return matcher.group(group);
        }
        return null;
    }
}
