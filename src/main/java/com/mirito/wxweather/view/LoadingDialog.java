/*
 * Dialog with no title bar that shows the dialog_loading layout.
 */
package com.mirito.wxweather.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.mirito.wxweather.R;

/**
 * 请求等待框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

}
