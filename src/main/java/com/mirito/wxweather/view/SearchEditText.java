/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties the field when that icon is tapped. The view listens to its own focus and text changes
 * to show or hide the icon, and onTouchEvent checks where a finger lifts.
 */
package com.mirito.wxweather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mirito.wxweather.R;

/**
 * 带清空按钮的搜索编辑框
 */
public class SearchEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearIcon;    // 清空按钮
    private boolean hasFocus;

    public SearchEditText(Context context) {
        super(context);
        initClearIcon();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    /**
     * 初始化清空图标
     */
    private void initClearIcon() {

        // Index 2 is the right-hand compound drawable. One set in the layout is reused; otherwise
        // a bundled icon is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_search_clear);
        }
        // Bounds are set to 40 by 40 pixels because setCompoundDrawables draws a drawable at its
        // own bounds.
        clearIcon.setBounds(0, 0, 40, 40);
        setClearIconVisible(false);

        setOnFocusChangeListener(this);
        addTextChangedListener(this);

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View v, boolean focused) {
        // Stored for onTextChanged, which only updates the icon while the field is focused.
        hasFocus = focused;

        if (focused) {
            boolean visible = getText().length() > 0;
            setClearIconVisible(visible);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // A lift counts as a tap on the icon when x lies between the edge of the right padding
            // area and the inner padding edge. With width 500, total right padding 60 and padding
            // 10, x strictly between 440 and 490 clears the text.
            boolean touched = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));
            //判断是否单击在清空按钮之上
            if (touched) {
                this.setText("");
            }
        }

        // The event still goes to the base class after clearing, so normal cursor handling runs.
        return super.onTouchEvent(event);
    }

    /**
     * 是否显示删除图标
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Only the right-hand drawable changes; the other three are kept as they are.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
