/*
 * Eagerly created singleton that holds source names in insertion order. addSource compares names
 * with equals and skips one already present, so repeated calls add it once.
 */
package com.video.family.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Extra sources of a build, such as the test source of the "ceshiyuan" channel.
 */
public class SourceManager {
    private static final SourceManager instance = new SourceManager();

    private final List<String> sources = new ArrayList<>();

    public static SourceManager getInstance() {
        return instance;
    }

    public void addSource(Context context, String name) {
        if (!sources.contains(name)) {
            sources.add(name);
        }
    }
}
