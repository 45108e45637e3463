package com.video.family;

import android.app.Activity;
import android.os.Bundle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.video.view.VideoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    public static class Host extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    @Test
    public void aUrlPlays() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        VideoPlayerView video = host.findViewById(R.id.video);
        video.setDataSource(Stub.server.url() + "/vod/movie");
        Stub.await(() -> video.getDuration() > 0);
        assertEquals(1280, video.getVideoWidth());
    }
}
