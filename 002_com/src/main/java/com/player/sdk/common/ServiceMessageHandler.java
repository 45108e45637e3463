/*
 * Applies replies from the engine service to P2PEngine's static state according to the message
 * code. Code 1 notifies the weakly held play-info listener, code 2 stores the ports and version,
 * code 3 the speed, and code 9 both buffer times. Other codes go to Handler's default handling.
 */
package com.player.sdk.common;

import static app.config.XorCipher.xorDecode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ServiceMessageHandler extends Handler {
    @Override
    public void handleMessage(Message m) {
        switch (m.what) {
            case 1://获取播放信息
                Logger.v(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""));
                // The listener may never have been set or may already be collected, so both are
                // checked before the callback.
                if (P2PEngine.playerRef != null && P2PEngine.playerRef.get() != null) {
                    P2PEngine.playerRef.get().setPlayInfoSuccess();
                }
                break;
            case 2://输出P2P引擎信息, port & version
                // The payload must be a Bundle; any other object makes this cast throw.
                Bundle b = (Bundle) m.obj;
                P2PEngine.httpPort = b.getShort(xorDecode(new byte[]{}, ""));
                P2PEngine.rtmpPort = b.getShort(xorDecode(new byte[]{}, ""));
                P2PEngine.rtspPort = b.getShort(xorDecode(new byte[]{}, ""));
                P2PEngine.ppboxVersion = b.getString(xorDecode(new byte[]{}, ""));
                Logger.v(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, "") + P2PEngine.httpPort);
                break;
            case 3:
                Bundle speedInfo = (Bundle) m.obj;
                P2PEngine.p2pSpeed = speedInfo.getInt(xorDecode(new byte[]{}, ""));
                break;
            case 9:
                Logger.v(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""));
                // Writes into the shared array in place, so callers already holding it from
                // getBuffertimes see these values.
                P2PEngine.bufferTimes[0] = ((Bundle) m.obj).getInt(xorDecode(new byte[]{}, ""));
                P2PEngine.bufferTimes[1] = ((Bundle) m.obj).getInt(xorDecode(new byte[]{}, ""));
                break;
            default:
                super.handleMessage(m);
                break;
        }
    }
}
