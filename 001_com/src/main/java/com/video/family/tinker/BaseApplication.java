/*
 * Starts the app through Tinker, giving it flags, a delegate application class name and a loader
 * class name as strings.
 */
package com.video.family.tinker;

import com.tencent.tinker.loader.app.TinkerApplication;

public class BaseApplication extends TinkerApplication {
    public BaseApplication() {
        super(7, "com.video.family.base.ApplicationLike", "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
