package org.zywx.wbpalmstar.engine.universalex;

import android.app.ActivityThread;
import android.content.Context;

/** Stand-in for the hybrid-app engine's resource helper: a resource's id by its name in the app. */
public class EUExUtil {

    public static int getResLayoutID(String name) {
        return getResID(name, "layout");
    }

    public static int getResIdID(String name) {
        return getResID(name, "id");
    }

    private static int getResID(String name, String type) {
        Context app = ActivityThread.currentApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
