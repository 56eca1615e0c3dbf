package org.zywx.wbpalmstar.engine.universalex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.zywx.wbpalmstar.engine.EBrowserView;

/**
 * Stand-in for the hybrid-app engine's plug-in base: callbacks go to the page through its browser
 * view, and plug-in views go into the layout that holds that browser view.
 */
public abstract class EUExBase {
    public Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    public void jsCallback(String inCallbackName, int inOpCode, int inDataType, String inData) {
        mBrwView.loadUrl("javascript:" + inCallbackName + "(" + inOpCode + "," + inDataType + ",'" + inData + "')");
    }

    public void addViewToCurrentWindow(View child, RelativeLayout.LayoutParams parms) {
        ((ViewGroup) mBrwView.getParent()).addView(child, parms);
    }

    public void removeViewFromCurrentWindow(View child) {
        ((ViewGroup) mBrwView.getParent()).removeView(child);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected abstract boolean clean();
}
