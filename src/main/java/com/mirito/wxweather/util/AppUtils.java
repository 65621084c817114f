/*
 * Helpers that use MyApplication.getInstance() as their context, so most need no Activity. They
 * cover a network toast, dp conversion, resource lookup by name, a day or night flag, image
 * loading, view measuring, status bar height, a share chooser, relative times and bitmap sample
 * sizes.
 */
package com.mirito.wxweather.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.ui.ToastUtil;
import com.common.util.display.DisplayUtil;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * 提示网络异常
     */
    public static void checkNetwork() {
        // Only shows the toast and does not query connectivity itself.
        ToastUtil.show(MyApplication.getInstance(), R.string.network_issue);
    }

    public static int dpToPx(float dp) {
        return DisplayUtil.dipToPx(MyApplication.getInstance(), dp);
    }

    public static void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    /**
     * 按名称取drawable资源id，没有时返回0
     */
    public static int getDrawableResId(String name) {
        Context context = MyApplication.getInstance();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * 6:00～18:00 为白天 "d"，其余为夜间 "n"
     */
    public static String getDayNightFlag() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The end is exclusive, so 17:59 gives "d" while 18:00 and 05:59 both give "n".
        return hour >= 6 && hour < 18 ? "d" : "n";
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static int measureViewHeight(View view) {
        // A size of 0 with UNSPECIFIED lets the view take its natural size, so this works before
        // the view has been laid out.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    public static int getStatusBarHeight() {
        Resources resources = MyApplication.getInstance().getResources();
        // Looks up the platform's own status_bar_height dimen. When it is not found, getIdentifier
        // returns 0 and this returns 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * 用系统分享选择框分享标题和链接
     */
    public static void showShare(Context context, String appName, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // EXTRA_TEXT carries both title and link joined by a space, while EXTRA_SUBJECT holds the
        // title alone.
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        Intent chooser = Intent.createChooser(intent, appName);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * 如 "刚刚"、"5分钟前"、"3小时前"，一天以上显示日期
     */
    public static String formatTimeAgo(Date date) {
        // Integer division truncates, so 59 s gives 0, which is "刚刚", and 119 s gives 1, which is
        // "1分钟前". A future date gives a negative count, which also gives "刚刚".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Truncates again, so 150 minutes gives "2小时前"; from 1440 minutes on, the full date is
            // shown instead.
            return minutes / 60 + "小时前";
        }
        return formatDate(date);
    }

    /**
     * time 为 yyyy-MM-dd HH:mm:ss 格式，无法解析时返回空串
     */
    public static String formatTimeAgoFromString(String time) {
        try {
            // A new formatter is made on each call, so no formatter state is shared between
            // threads.
            return formatTimeAgo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
        } catch (ParseException e) {
            return "";
        }
    }

    public static String formatDate(Date date) {
        // Drops the seconds, so 2020-01-02 03:04:05 prints as "2020-01-02 03:04".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 2的幂的采样率：像素数超过 maxNumOfPixels，或短边减半后仍不小于 minSideLength 时加倍；-1 表示不限
     */
    public static int computeInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int width = options.outWidth;
        int height = options.outHeight;
        // Starts at 1 and only doubles, so the result is always a power of two, and 1 when both
        // limits are -1.
        int sampleSize = 1;
        // The product is taken in long so large images don't overflow int. With no side limit, a
        // 4000x3000 image and a 1,000,000 pixel cap give 12M, then 3M, then 750k pixels, so the
        // result is 4. With no cap and minSideLength 500, the short side 3000 halves to 1500, then
        // 750, then 375, which stops at 4.
        while ((maxNumOfPixels != -1 && (long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels)
                || (minSideLength != -1 && Math.min(width, height) / (sampleSize * 2) >= minSideLength)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

}
