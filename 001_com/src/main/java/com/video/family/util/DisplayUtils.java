/*
 * Formats channel numbers with zeros to three ASCII digits; 7 gives "007", while 1234 stays
 * "1234".
 */
package com.video.family.util;

import java.util.Locale;

public class DisplayUtils {

    /** A channel number as shown in the list: at least three digits, "007". */
    public static String padNumber(int number) {
        return String.format(Locale.US, "%03d", number);
    }
}
