/*
 * A row of dot indicators that tracks which page of a ViewPager is shown. setViewPager attaches to
 * a pager, takes over its page listener and calls refresh, which reads the page count and current
 * page and rebuilds one dot per page. Each page change then moves the selected dot and passes the
 * event on to pageChangeListener. rebuildIndicators and setCurrentPosition also work when called
 * directly, without a pager.
 */
package com.mirito.wxweather.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.log.Logger;
import com.mirito.wxweather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引指示器
 * 
 * 常用方法：
 * 1. setMargins 指示小圆点之间的间隔
 * 2. setViewPager 设置ViewPager
 * 3. setOnPageChangeListener 设置对ViewPager的监听
 * 4. refresh 刷新
 * 5. getCurrentPosition 得到当前选中页索引
 * 6. setCurrentPosition 配合setViewPager设置选中页索引
 */
public class IndexerView extends FrameLayout {

    private static final String TAG = IndexerView.class.getSimpleName();

    /**
     * Images for unselected dots; selectedIconRes on the next line is used for the current page's
     * dot.
     */
    private int normalIconRes = R.drawable.dot_normal;
    private int selectedIconRes = R.drawable.dot_selected;

    private Context context = null;
    // 指示灯列表
    private List<ImageView> indicators = null;
    // 容器
    private LinearLayout container = null;
    // 当前选择项
    private int currentPosition = 0;
    // 外边距
    private int indicatorMargin = 2;
    // 传递事件
    public OnPageChangeListener pageChangeListener;
    // ViewPager
    private ViewPager viewPager;

    public IndexerView(Context context) {
        super(context);
        setup(context);
    }

    public IndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;

        indicators = new ArrayList<ImageView>();

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    /**
     * 刷新索引
     */
    public void refresh() {
        Logger.debug(TAG, "notifyDataSetChanged");
        // setViewPager must have run first, since viewPager is null before that.
        int totalCount = viewPager.getAdapter().getCount();
        currentPosition = viewPager.getCurrentItem();

        rebuildIndicators(totalCount, currentPosition);
    }

    /**
     * 利用新的列表来建造指示器
     * 
     * @param totalCount 指示器总数
     * @param selectedIndex 选中项索引
     */
    public void rebuildIndicators(int totalCount, int selectedIndex) {

        container.removeAllViews();
        indicators.clear();

        // With one page or none the row stays empty and no dots are drawn.
        if (totalCount > 1) {
            for (int i = 0; i < totalCount; i++) {
                ImageView indicator = new ImageView(context);
                indicator.setImageResource(normalIconRes);
                indicators.add(indicator);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margin is converted from dp for each dot; at the default of 2 and a density
                // of 2.0, each side gets 4px, so dots end up 8px apart.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorMargin,
                        context.getResources().getDisplayMetrics());
                params.setMargins(margin, 0, margin, 0);
                container.addView(indicator, params);
            }

            // A selected index past the end leaves every dot unselected.
            if (selectedIndex < totalCount) {
                setCurrentPosition(selectedIndex);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 设置当前指示器索引
     * 
     * @param position
     */
    public void setCurrentPosition(int position) {
        // The position is stored even when out of range; then no dot matches and all of them show
        // the normal image.
        this.currentPosition = position;

        for (int i = 0; i < indicators.size(); i++) {
            ImageView indicator = indicators.get(i);
            if (i == position) {
                indicator.setImageResource(selectedIconRes);
            } else {
                indicator.setImageResource(normalIconRes);
            }
        }
    }

    /**
     * Takes effect only at the next rebuild; dots already drawn keep their margins.
     */
    public void setMargins(int indicatorMargin) {
        this.indicatorMargin = indicatorMargin;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Stored before the adapter check, so a pager without an adapter is still kept after the
        // exception.
        this.viewPager = viewPager;

        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Replaces any listener already set on the pager through this setter; other code should
        // listen through setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setCurrentPosition(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });

        // Draws the dots for the pager's current state right away.
        refresh();
    }
}
