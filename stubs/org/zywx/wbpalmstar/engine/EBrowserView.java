package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for the hybrid-app engine's page view: the web view that plug-ins call back into. */
public class EBrowserView extends WebView {

    public EBrowserView(Context context) {
        super(context);
    }
}
