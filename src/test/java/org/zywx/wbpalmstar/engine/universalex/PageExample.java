package org.zywx.wbpalmstar.engine.universalex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RelativeLayout;

import io.vov.vitamio.MediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.zywx.wbpalmstar.engine.EBrowserView;

/**
 * Example of the engine's part: loads the plug-ins of plugin.xml into a page, passes them the
 * page's calls of -Dcalls ("plugin.Method|arg|arg;..."), plays the device's part and prints every
 * callback that the page hears.
 */
@RunWith(RobolectricTestRunner.class)
public class PageExample {

    /** The engine's page: an ActivityGroup whose window holds the browser view and the plug-ins' views. */
    public static class Host extends ActivityGroup {
        /**
         * Every URL loaded into the page, in order: one entry for each jsCallback.
         */
        public final List<String> heard = new ArrayList<>();
        /**
         * Insertion order follows plugin.xml, so results and clean reach the plug-ins in that
         * order.
         */
        public final Map<String, EUExBase> plugins = new LinkedHashMap<>();
        public RelativeLayout window;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loading a URL only records it, so callbacks run no JavaScript.
            EBrowserView page = new EBrowserView(this) {
                @Override
                public void loadUrl(String url) {
                    System.out.println(url);
                    heard.add(url);
                }
            };
            window = new RelativeLayout(this);
            // Added first, the page is child 0 and plug-in views follow it, as the tests' indexes
            // assume.
            window.addView(page);
            setContentView(window);
            try (XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("plugin", "xml", getPackageName()))) {
                for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
                    if (event == XmlResourceParser.START_TAG && xml.getName().equals("plugin")) {
                        // Each plug-in needs a public (Context, EBrowserView) constructor. Any
                        // failure here aborts onCreate as an IllegalStateException.
                        plugins.put(xml.getAttributeValue(null, "name"), (EUExBase) Class.forName(xml.getAttributeValue(null, "className"))
                                .getConstructor(Context.class, EBrowserView.class).newInstance(this, page));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** Calls the page's "plugin.Method" with its arguments, as the engine does. */
        public void call(String function, String... args) throws Exception {
            // The function must be "plugin.Method". An unknown plug-in gives a
            // NullPointerException, and the method must be public and take String[].
            String[] names = function.split("\\.");
            EUExBase plugin = plugins.get(names[0]);
            // The cast passes the array as the single argument instead of spreading it as varargs.
            plugin.getClass().getMethod(names[1], String[].class).invoke(plugin, (Object) args);
        }

        /**
         * Lets the device play for a while; an activity that a plug-in started for a result plays
         * as long, is left, and hands its result back.
         */
        public void play(Duration time) throws Exception {
            // Advances the main looper's clock, running posted work and the shadow players'
            // scheduled events.
            shadowOf(Looper.getMainLooper()).idleFor(time);
            // Only one activity started for a result is handled per call.
            ShadowActivity.IntentForResult started = shadowOf(this).getNextStartedActivityForResult();
            if (started != null) {
                Activity player = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(time);
                // An activity that never set a result hands back RESULT_CANCELED with no intent.
                player.finish();
                shadowOf(this).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every plug-in gets every result, so each must check the request code.
            for (EUExBase plugin : plugins.values()) {
                plugin.onActivityResult(requestCode, resultCode, data);
            }
        }

        /** What the engine does when the page goes. */
        public void close() {
            for (EUExBase plugin : plugins.values()) {
                plugin.clean();
            }
        }
    }

    /**
     * Sets up the device, where every URL is a media of three seconds that stalls for buffering
     * once and then reports a download rate, and starts the page.
     */
    public static Host start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Duration of 3000 ms, ready 100 ms after prepareAsync.
            MediaInfo media = new MediaInfo(3000, 100);
            // At 1000 ms playback stalls for 500 ms.
            media.scheduleBufferUnderrunAtOffset(1000, 500);
            media.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 0);
            return media;
        });
        // LocalActivityManager launches through ActivityThread, which asks its system context's
        // package manager for the SDK sandbox's package: Robolectric's can't answer that.
        IPackageManager packages = ActivityThread.getPackageManager();
        // Only getSdkSandboxPackageName is answered, with null. Every other call goes to the real
        // package manager.
        IPackageManager sandboxless = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[] {IPackageManager.class}, (proxy, method, args) ->
                        method.getName().equals("getSdkSandboxPackageName") ? null : method.invoke(packages, args));
        Context system = RuntimeEnvironment.getApplication().createPackageContext("android", 0);
        ReflectionHelpers.setField(system, "mPackageManager", ReflectionHelpers.callConstructor(ApplicationPackageManager.class,
                ClassParameter.from(system.getClass(), system), ClassParameter.from(IPackageManager.class, sandboxless)));
        // This must precede building the host, whose LocalActivityManager launches through this
        // context.
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", system);
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void run() throws Exception {
        Host host = start();
        // With no "calls" property the page only opens and closes.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.isEmpty()) {
                // A limit of -1 keeps trailing empty fields, so "p.M|" passes one empty argument.
                String[] parts = call.split("\\|", -1);
                host.call(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                host.play(Duration.ofSeconds(10));
            }
        }
        host.close();
    }
}
