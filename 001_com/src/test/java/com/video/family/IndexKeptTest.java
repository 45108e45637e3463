/*
 * Starts the app with the server's index already kept. It checks that start-up leaves both the
 * cached file and the stored version unchanged.
 */
package com.video.family;

import com.video.family.util.PrefsHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * The box already keeps the server's version of the custom index: start-up leaves it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexKeptTest {
    /**
     * Read once for the class: the modification time of the index file the server serves, used as
     * the version the box already holds.
     */
    private static final long SERVER_VERSION = new File("stubs/data/index").lastModified();

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
        TestApplication.Setup server = TestApplication.beforeStart;
        // Wraps the previous setup, which runs first. The kept version and a cache file holding
        // kept are then put in place before the app starts.
        TestApplication.beforeStart = context -> {
            server.apply(context);
            PrefsHelper.putLong(context, "indexVer", SERVER_VERSION);
            Files.write(new File(context.getCacheDir(), "index").toPath(), "kept".getBytes());
        };
    }

    @Test
    public void anIndexNotNewerThanTheKeptOneChangesNothing() throws Exception {
        // the banner fetch follows the index check in the same task
        Stub.await(() -> Stub.logged("Family", "version:") > 0);
        File index = new File(RuntimeEnvironment.getApplication().getCacheDir(), "index");
        assertEquals("kept", new String(Files.readAllBytes(index.toPath())));
        assertEquals(SERVER_VERSION, PrefsHelper.getLong(RuntimeEnvironment.getApplication(), "indexVer"));
    }
}
