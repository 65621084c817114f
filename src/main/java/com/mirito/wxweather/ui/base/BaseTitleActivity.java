/*
 * Wraps each subclass's content view in a common frame with a title bar, back button, settings
 * button and empty-data text. All three setContentView overloads lead to the two-argument one.
 * That method inflates the frame, caches the header views, puts the given view into the container
 * and makes the back button finish the activity. The header fields are only assigned there, so
 * subclasses call setContentView before using them.
 */
package com.mirito.wxweather.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.wxweather.R;

/**
 * Activity基类，添加有统一的Title栏，包含右上角功能按钮
 */
public class BaseTitleActivity extends Activity {

    private LinearLayout titleBar;
    /** 标题 */
    private TextView titleView;

    /** 返回按钮 */
    private ImageButton headerBackButton;

    /** 首页设置按钮 */
    private ImageButton settingsButton;

    /** 容器内容为空时显示 */
    private TextView noDataView;

    public ImageButton getSettingsButton() {
        return settingsButton;
    }

    /**
     * Does nothing before setContentView, because titleView is still null.
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Requires setContentView to have run first, since titleBar is only assigned there.
     */
    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(View.inflate(this, layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The given params size the outer frame, while the subclass view always fills the container
     * with MATCH_PARENT.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        View layout = View.inflate(this, R.layout.activity_base_title, null);
        titleBar = (LinearLayout) layout.findViewById(R.id.ll_title_base);
        headerBackButton = (ImageButton) layout.findViewById(R.id.header_btn_back);
        settingsButton = (ImageButton)layout.findViewById(R.id.header_btn_settings);
        titleView = (TextView)layout.findViewById(R.id.header_title);
        noDataView = (TextView)layout.findViewById(R.id.base_nodata);

        FrameLayout container = (FrameLayout)layout.findViewById(R.id.base_container);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        super.setContentView(layout, params);
    }

    /**
     * Sends the text to the custom header instead of the window title.
     */
    @Override
    public void setTitle(int titleId)  {
        setTitleText(getString(titleId));
    }
}
