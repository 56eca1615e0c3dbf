/*
 * Robolectric tests that drive the uexMediaPlayer plug-in through PageExample's Host, using its
 * 3000 ms media with a 100 ms preparation and a 500 ms stall at offset 1000. They read the
 * plug-in's static player field by reflection to check its data source, volumes and state. They
 * also check where its view is placed and the opcode-99 callbacks for failures.
 */
package com.zenvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.zywx.wbpalmstar.engine.universalex.PageExample;

@RunWith(RobolectricTestRunner.class)
public class UexMediaPlayerTest {
    private static final String CALLBACK = "javascript:uexMediaPlayer.onPlayer";
    private PageExample.Host host;
    private UexMediaPlayer plugin;

    @Before
    public void setUp() throws Exception {
        host = PageExample.start();
        plugin = (UexMediaPlayer) host.plugins.get("uexMediaPlayer");
    }

    @Test
    public void playsEachUrlInTurnAtItsVolumes() throws Exception {
        // The first argument is a comma-separated playlist; the next two are the left and right
        // volumes.
        host.call("uexMediaPlayer.Play", "http://media.test/a.mp3,http://media.test/b.mp3", "0.5", "0.8");
        // a.mp3 ends near 3600 ms (100 ms to prepare plus 3000 ms of play plus the 500 ms stall),
        // so at 4 s b.mp3 is playing.
        host.play(Duration.ofSeconds(4));
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(UexMediaPlayer.class, "player"));
        assertEquals(DataSource.toDataSource("http://media.test/b.mp3"), player.getDataSource());
        assertEquals(0.5f, player.getLeftVolume(), 0);
        assertEquals(0.8f, player.getRightVolume(), 0);
        // b.mp3 ends near 7200 ms, giving the opcode-1 completion message, then 'next', and the
        // player is released.
        host.play(Duration.ofSeconds(6));
        assertEquals(Arrays.asList(CALLBACK + "(2,0,'start')", CALLBACK + "(2,0,'next')", CALLBACK + "(2,0,'start')",
                CALLBACK + "(1,0,'播放完成。')", CALLBACK + "(2,0,'next')"), host.heard);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void placesItsViewWhereThePageAsksAndStopsWhatPlayedBefore() throws Exception {
        plugin.Start(new String[] {"http://media.test/a.mp3"});
        host.play(Duration.ofSeconds(1));
        // Arguments four to seven become leftMargin, topMargin, width and height.
        plugin.Play(new String[] {"http://media.test/b.mp3", "1", "1", "10", "20", "30", "40"});
        // Still only the page plus one view, so the view from Start was replaced.
        assertEquals(2, host.window.getChildCount());
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) host.window.getChildAt(1).getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 30, 40), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
    }

    @Test
    public void callsBackWhatFails() throws Exception {
        // setDataSource throws this IOException for that URL, and its message reaches the page
        // under opcode 99.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.test/gone.mp3"), new IOException("gone"));
        plugin.Play(new String[0]);
        plugin.Play(new String[] {"http://media.test/gone.mp3"});
        // The non-numeric margin fails parsing, and the exception's message is called back.
        plugin.Play(new String[] {"http://media.test/a.mp3", "1", "1", "x", "0", "0", "0"});
        assertEquals(Arrays.asList(CALLBACK + "(99,0,'参数不够啊。')", CALLBACK + "(99,0,'gone')",
                CALLBACK + "(99,0,'For input string: \"x\"')"), host.heard);
    }

    @Test
    public void stopAndCleanRemoveTheView() throws Exception {
        plugin.Play(new String[] {"http://media.test/a.mp3"});
        host.play(Duration.ofSeconds(1));
        plugin.Stop(new String[0]);
        assertEquals(1, host.window.getChildCount());
        // Stop clears the static player as well as removing the view.
        assertNull(ReflectionHelpers.getStaticField(UexMediaPlayer.class, "player"));
        plugin.Play(new String[] {"http://media.test/a.mp3"});
        MediaPlayer preparing = ReflectionHelpers.getStaticField(UexMediaPlayer.class, "player");
        // clean runs while the player is still preparing, because no time was played, and still
        // releases it.
        plugin.clean();
        assertEquals(1, host.window.getChildCount());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
    }
}
