/*
 * Plain holder for one banner entry parsed from the banner JSON, including its region filter
 * fields.
 */
package com.video.family.banner;

public class BannerItem {
    public String img;
    public String action;
    public String key;
    public String value;
    public String title;

    public String area;
    public String areaBlock;
    public String box;
    public String boxBlock;
}
