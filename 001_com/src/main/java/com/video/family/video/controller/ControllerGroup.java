/*
 * Combines several child controllers under string keys and acts itself as the host's playback
 * controller. In its constructor it registers itself with the host, so player callbacks reach it
 * first. It then routes each callback to the children it is meant for: "program", "seekbar" and
 * "ts". show and hide on the group only flip its own flag and do not touch the children.
 */
package com.video.family.video.controller;

import android.text.TextUtils;

import com.callevik.util.Logger;
import com.video.family.video.player.MediaPlayer;

import java.util.HashMap;

public class ControllerGroup extends BaseController implements PlaybackController {

    /**
     * HashMap iteration order is unspecified, so loops over this map reach children in no fixed
     * order.
     */
    protected HashMap<String, Controller> controllers = new HashMap<>();
    protected Controller currentController;

    public ControllerGroup(ControllerHost host) {
        super(host);
        // The host learns of the group before any child is added, so early callbacks find an empty
        // map.
        host.setPlaybackController(this);
    }

    public void addController(Controller controller, String key) {
        // A duplicate key replaces the earlier controller without hiding or detaching it.
        controllers.put(key, controller);
    }

    /**
     * An unknown key still sets currentController, to null, and shows nothing.
     */
    public void switchController(String key) {
        Controller c = controllers.get(key);
        if (c != null && !c.isShowing()) {
            c.show();
        }
        this.currentController = c;
    }

    @Override
    public void hideController(String key) {
        Controller c = controllers.get(key);
        if (c != null) {
            c.hide();
        }
    }

    /**
     * Only whether excludeList is empty matters. When it is non-empty, children whose canHide is
     * false are skipped; when it is null or empty, every showing child is hidden.
     */
    public void hideAll(String excludeList) {
        for (HashMap.Entry<String, Controller> e : controllers.entrySet()) {
            Controller c = e.getValue();
            if (!TextUtils.isEmpty(excludeList) && !c.canHide()) {
                continue;
            }
            if (c.isShowing()) {
                c.hide();
            }
        }
    }

    @Override
    public void onAttach() {
        for (HashMap.Entry<String, Controller> e : controllers.entrySet()) {
            e.getValue().onAttach();
        }
    }

    @Override
    public void onDetach() {
        for (HashMap.Entry<String, Controller> e : controllers.entrySet()) {
            e.getValue().onDetach();
        }
    }

    @Override
    public void onPlayerStateChanged(MediaPlayer mp) {
        Controller pc = controllers.get("program");
        if (pc != null) {
            pc.onPlayerStateChanged(mp);
        }
        Controller sc = controllers.get("seekbar");
        if (sc != null) {
            sc.onPlayerStateChanged(mp);
        }
        Controller tc = controllers.get("ts");
        if (tc != null) {
            tc.onPlayerStateChanged(mp);
        }
    }

    /**
     * The program controller's answer is ignored, and the group never claims the seek.
     */
    @Override
    public boolean onSeekRequested(MediaPlayer mp, int position, int percent) {
        Controller tc = controllers.get("program");
        if (tc != null) {
            tc.onSeekRequested(mp, position, percent);
        }
        return false;
    }

    @Override
    public boolean onSeekFinished(MediaPlayer mp, int position, int percent) {
        Controller tc = controllers.get("program");
        if (tc != null) {
            tc.onSeekFinished(mp, position, percent);
        }
        return false;
    }

    @Override
    public void onPlayerStop(MediaPlayer mp) {
        // Only the program controller is told that playback stopped; the seekbar and ts
        // controllers are just hidden.
        Controller pc = controllers.get("program");
        if (pc != null) {
            pc.onPlayerStop(mp);
        }
        hideController("seekbar");
        hideController("ts");
        super.onPlayerStop(mp);
    }

    @Override
    public void onProgressChanged(MediaPlayer mp, int position) {
        Controller tc = controllers.get("seekbar");
        if (tc != null) {
            tc.onProgressChanged(mp, position);
        }
    }

    /**
     * Hidden children do not get seek completion.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.log("onSeekComplete");
        super.onSeekComplete(mp);
        for (HashMap.Entry<String, Controller> e : controllers.entrySet()) {
            Controller c = e.getValue();
            if (c.isShowing()) {
                c.onSeekComplete(mp);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
