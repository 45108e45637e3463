package com.video.family.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateItem {
    /**
     * SimpleDateFormat is not thread-safe, and these instances are shared by every DateItem.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.CHINA);
    public static final SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE", Locale.CHINA);

    public DateItem(long itemTS, long curTS) {
        timestamp = itemTS;
        Date itemDate = new Date(itemTS);
        date = dateFormat.format(itemDate);
        // Whole days of elapsed time, truncated toward zero. Anything under 24 hours either way is
        // 0, and 30 h or 47 h back are both 1, whatever the calendar day.
        if ((curTS - itemTS) / (1000 * 60 * 60 * 24) == 0) {
            dayLabel = "今天";
        } else if ((curTS - itemTS) / (1000 * 60 * 60 * 24) == 1) {
            dayLabel = "昨天";
        } else if ((curTS - itemTS) / (1000 * 60 * 60 * 24) == -1) {
            dayLabel = "明天";
        } else {
            dayLabel = weekFormat.format(itemDate).replace("星期", "周");
        }
    }

    public String date;
    public String dayLabel;
    public long timestamp;
    public boolean isSelected;

    @Override
    public String toString() {
        return "[" + dayLabel + "," + date + "]";
    }
}
