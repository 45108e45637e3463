/*
 * Calls start-up's rule helpers directly, with no activity: PayloadDecoder against what the stub
 * server's encodeHost produces and against malformed input, and AreaModelFilter against an area
 * and a distribution channel put into settings beforehand. The filters read those settings from
 * the context, so the puts must come before the checks.
 */
package com.video.family;

import android.content.Context;
import android.os.Build;

import com.callevik.util.DeviceInfo;
import com.video.family.util.AreaModelFilter;
import com.video.family.util.PayloadDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules start-up rests on: reading the route list's encoding, and the show and block lists.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void theRouteDecoderReadsWhatTheServerEncodesAndNothingElse() {
        // A round trip through encodeHost must give the host back unchanged.
        assertEquals("http://127.0.0.1:8080", PayloadDecoder.decode(stubs.server.StubServer.encodeHost("http://127.0.0.1:8080")));
        // not Base64 at all, Base64 without the markers, markers around a layer that is not Base64
        assertEquals("", PayloadDecoder.decode("%%not base64%%"));
        // Each malformed input must give an empty string rather than an exception.
        assertEquals("", PayloadDecoder.decode(Base64.getEncoder().encodeToString("http://a.example".getBytes())));
        assertEquals("", PayloadDecoder.decode(Base64.getEncoder().encodeToString("yjzb520--++ZZ%%yjzbjsnb%$#".getBytes())));
    }

    @Test
    public void showAndBlockListsOfAreasBoxesAndChannels() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfo.putSetting(context, "area", "浙江");
        context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("channel", "1001").commit();

        // As the assertions bear out, the arguments are an area show list, an area block list,
        // then a show list and a block list checked against Build.MODEL, each comma-separated;
        // empty lists set no limit.
        assertTrue(AreaModelFilter.isAllowed(context, "", "", "", ""));
        assertTrue(AreaModelFilter.isAllowed(context, "上海,浙江", "", "", ""));
        assertFalse(AreaModelFilter.isAllowed(context, "上海", "", "", ""));
        assertFalse(AreaModelFilter.isAllowed(context, "", "江苏,浙江", "", ""));
        assertFalse(AreaModelFilter.isAllowed(context, "浙江", "", "", Build.MODEL));
        assertTrue(AreaModelFilter.isAllowed(context, "浙江", "", Build.MODEL, "other"));

        // The channel check takes a show list and a block list of distribution channels and
        // compares them with the stored 1001.
        assertTrue(AreaModelFilter.isChannelAllowed(context, "1000,1001", ""));
        assertFalse(AreaModelFilter.isChannelAllowed(context, "", "1001"));
        // a user's own choice of area counts over the looked-up one
        DeviceInfo.setDiyArea(context, "上海");
        // The area show list now passes, though the looked-up area stored above is still the other
        // one.
        assertTrue(AreaModelFilter.isAllowed(context, "上海", "", "", ""));
    }
}
