/*
 * Robolectric tests that drive the uexPlayer plug-in through PageExample's Host, where every URL
 * is a 3000 ms media that takes 100 ms to prepare and stalls for 500 ms at playback offset 1000.
 * Each test starts a fresh page, calls plug-in methods by name through Host.call or directly on
 * the instance, advances the main looper with Host.play, and then checks the window's children,
 * the VideoView's state and the callback URLs the page heard, in order.
 */
package com.dranovan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;
import org.zywx.wbpalmstar.engine.universalex.PageExample;

@RunWith(RobolectricTestRunner.class)
public class UexTestObjectTest {
    /**
     * Every heard URL starts with this; jsCallback appends "(opCode,dataType,'data')".
     */
    private static final String CALLBACK = "javascript:uexPlayer.cbStartActivityForResult";
    private PageExample.Host host;
    private UexTestObject plugin;

    @Before
    public void setUp() throws Exception {
        host = PageExample.start();
        // The instance Host built from plugin.xml under this name, so direct calls and Host.call
        // reach the same object.
        plugin = (UexTestObject) host.plugins.get("uexPlayer");
    }

    /**
     * ViewGroup.findViewById returns the first match in the view tree, so a window with two
     * players would give the first one.
     */
    private VideoView video(View window) {
        return (VideoView) window.findViewById(EUExUtil.getResIdID("plugin_uex_player_buffer"));
    }

    @Test
    public void opensThePlayerInTheWindowAndKeepsThePageRunning() throws Exception {
        // With one argument nothing is added to the window; only the two-argument call below
        // embeds the player.
        plugin.testOpenActivity(new String[] {"http://media.test/x.mp4"});
        assertEquals(1, host.window.getChildCount());
        host.call("uexPlayer.testOpenActivity", "http://media.test/x.mp4", "video");
        // Host is an ActivityGroup, so the embedded player is found under the id "test" in its
        // LocalActivityManager.
        Activity embedded = host.getLocalActivityManager().getActivity("test");
        View player = embedded.getWindow().getDecorView();
        assertSame(player, host.window.getChildAt(1));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(player.getLayoutParams().width, player.getLayoutParams().height));
        // Prepared at 100 ms, so at 1000 ms playback is near offset 900, before the stall.
        host.play(Duration.ofMillis(1000));
        assertTrue(video(player).isPlaying());
        // The 3000 ms media has ended, but VideoPlayerActivity skips finish() because isChild() is
        // true here.
        host.play(Duration.ofMillis(10000));
        assertFalse(embedded.isFinishing());
    }

    @Test
    public void playsTheDefaultSampleWhenGivenNoUrl() throws Exception {
        host.call("uexPlayer.test_startAudioPlayer", "");
        host.play(Duration.ofMillis(500));
        assertEquals(Arrays.asList(CALLBACK + "(2,0,'start')"), host.heard);
        // Reads the stub VideoView's private player to see which URI it was given.
        MediaPlayer player = ReflectionHelpers.getField(video(host.window), "mPlayer");
        assertEquals(Uri.parse("http://video.example/d/file/sample.mp4"), shadowOf(player).getSourceUri());
    }

    @Test
    public void pausesWhileBufferingAndReportsIt() throws Exception {
        host.call("uexPlayer.AddPlayerView", "http://media.test/v.mp4");
        // Prepared at 100 ms, playback reaches offset 1000 at 1100 ms and stalls until 1600 ms, so
        // at 1200 ms it is paused; by 1700 ms it has resumed.
        host.play(Duration.ofMillis(1200));
        assertFalse(video(host.window).isPlaying());
        host.play(Duration.ofMillis(500));
        assertTrue(video(host.window).isPlaying());
        assertEquals(Arrays.asList(CALLBACK + "(2,0,'start')", CALLBACK + "(2,0,'buffer')", CALLBACK + "(2,0,'goStart')"), host.heard);
    }

    @Test
    public void reportsThePlayersResult() throws Exception {
        host.call("uexPlayer.test_startActivityForResult", "http://media.test/w.mp4", "video");
        // Host.play idles 10 s, then runs the started VideoPlayerActivity for another 10 s, so the
        // media completes and RESULT_OK carries the path back.
        host.play(Duration.ofSeconds(10));
        host.call("uexPlayer.test_startActivityForResult", "http://media.test/w.mp4", "video");
        // After only 1 s the media is still playing, no result was set, and finishing yields
        // RESULT_CANCELED, heard as 'cancel'.
        host.play(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(CALLBACK + "(0,0,'http://media.test/w.mp4')", CALLBACK + "(0,0,'cancel')"), host.heard);
        // With activity checking on and VideoPlayerActivity unregistered, starting it throws, and
        // the plug-in shows its toast instead.
        shadowOf(host.getApplication()).checkActivities(true);
        shadowOf(host.getPackageManager()).removeActivity(new ComponentName(host, VideoPlayerActivity.class));
        plugin.test_startActivityForResult(new String[] {"http://media.test/w.mp4", "video"});
        assertEquals("找不到此Activity!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewPlayerOrCleanStopsAndRemovesTheLastOne() throws Exception {
        host.call("uexPlayer.test_startAudioPlayer", "http://media.test/v.mp4");
        host.play(Duration.ofMillis(500));
        VideoView first = video(host.window);
        host.call("uexPlayer.AddPlayerView", "http://media.test/w.mp4");
        host.play(Duration.ofMillis(500));
        // The page plus one player, so the first player was removed from the window.
        assertEquals(2, host.window.getChildCount());
        assertFalse(first.isPlaying());
        VideoView video = video(host.window);
        // A second instance on the same page still removes and stops the player the first instance
        // added.
        new UexTestObject(host, (EBrowserView) host.window.getChildAt(0)).clean();
        assertEquals(1, host.window.getChildCount());
        assertFalse(video.isPlaying());
    }
}
