/*
 * Four setting kinds; each constant holds one mutable, shared title string.
 */
package com.video.family.entity;

/**
 * The settings the channel list's "setting" table switches on, each titled by its row.
 */
public enum SettingType {
    DECODE, SCALE, SOURCE, ABOUT;

    public String title;
}
