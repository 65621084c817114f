/*
 * Shows satellite cloud images as a looping one-second animation, with two sets of images to
 * choose from. A background AsyncTask gets the data from WeatherApi.getCloud() and fills the light
 * and red image lists. The radio group chooses which list becomes `currentList`, and the play
 * checkbox starts or stops a Timer. The Timer hands each tick to a main-thread Handler, which
 * shows the next frame and updates the progress bar. Tapping the image opens BigImageActivity with
 * every URL in the current list and the frame last shown. onCreate must build the handler and
 * timer before onCreateView, because the load task it starts can start playback.
 */
package com.mirito.wxweather.ui.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.applib.core.util.AppContextHolder;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.Cloud;
import com.mirito.wxweather.bean.ImageInfo;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.util.AppUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CloudFragment extends Fragment {

    private ImageView imageView;
    private CheckBox playCheckBox;
    private RadioButton defaultRadio;
    private ProgressBar progressBar;
    private LinearLayout timeLine;
    private List<ImageInfo> lightCloudList;
    private List<ImageInfo> redCloudList;
    private List<ImageInfo> currentList;
    /**
     * Index of the next frame the handler will show; it runs from 0 to size-1 and wraps back to 0.
     */
    private int currentIndex;
    /**
     * Index of the frame last put on screen, either by the handler or by a radio switch, which
     * resets it to 0.
     */
    private int shownIndex;

    /**
     * A null timer means playback is stopped. startTimer relies on this to build a fresh
     * Timer/TimerTask pair, because a cancelled Timer cannot take new tasks.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;

    private void initViews(View v) {
        imageView = (ImageView) v.findViewById(R.id.iv_home_cloud);
        // The image spans the screen width minus 10dp on each side and keeps a 662:512 ratio. If
        // the screen is 1080px wide and dpToPx(10) gives 30, the width is 1020 and the height is
        // (int)(1020/662*512) = 788.
        float width = MyApplication.getDisplayMetrics().widthPixels - AppUtils.dpToPx(10.0F) * 2;
        int height = (int) (width / 662f * 512);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
        imageView.setLayoutParams(params);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentList != null && currentList.size() > 0) {
                    Intent intent = new Intent(AppContextHolder.getInstance().getContext(),BigImageActivity.class);
                    int index = shownIndex;
                    // While playing, currentIndex has already moved past the frame on screen, so
                    // the frame shown is one back. From 0 it wraps to the last frame; with 4
                    // images, currentIndex 0 gives index 3.
                    if (playCheckBox.isChecked()) {//如果让播放中
                        index = currentIndex - 1;
                        if (index < 0) {
                            index = currentList.size() - 1;
                        }
                    }
                    intent.putExtra("image_position", index);
                    // Sends every frame of the current list as a full URL, so the gallery can be
                    // swiped through all of them.
                    String[] list = new String[currentList.size()];
                    for (int i = 0; i < currentList.size(); i++) {
                        list[i] = WeatherApi.buildUrl(currentList.get(i).getImageurl());
                    }
                    intent.putExtra("image_list",list);
                    startActivity(intent);
                }

            }
        });
        playCheckBox = (CheckBox) v.findViewById(R.id.cb_cloud);
        playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startTimer();
                } else {
                    stopTimer();
                }
            }
        });
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_cloud);
        // The first radio is checked before its listener is attached, so this does not run the
        // switch logic.
        defaultRadio = (RadioButton) radioGroup.getChildAt(0);
        defaultRadio.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching sets shownIndex to 0 and leaves playback stopped; the user has to tick
                // play again to restart the loop. Unchecking play runs stopTimer a second time,
                // which does nothing because the timer is already null.
                stopTimer();
                currentIndex = 0;
                shownIndex = 0;
                playCheckBox.setChecked(false);
                // An id matching neither case leaves currentList as it was.
                switch (checkedId) {
                case R.id.rb_color:
                    currentList = lightCloudList;
                    break;
                case R.id.rb_infrared:
                    currentList = redCloudList;
                    break;
                }
                // If the chosen list is null or empty, the previous image and time labels stay on
                // screen.
                if (currentList != null && currentList.size() > 0) {
                    AppUtils.loadImage(AppContextHolder.getInstance().getContext(), WeatherApi.buildUrl(currentList.get(0).getImageurl()), imageView);
                    progressBar.setProgress(0);
                    showTimeLine(currentList);
                }
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.pb_cloud);
        progressBar.setMax(100);
        timeLine = (LinearLayout) v.findViewById(R.id.ll_time_line_cloud);
    }

    /**
     * Rebuilds the row of time labels for a list. A null list leaves the old labels; an empty list
     * clears them.
     */
    private void showTimeLine(List<ImageInfo> list) {
        if (list != null) {
            timeLine.removeAllViews();
            for (ImageInfo info : list) {
                TextView textView = new TextView(AppContextHolder.getInstance().getContext());
                // Zero width with weight 1 splits the row equally among the labels, one per frame.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                textView.setLayoutParams(lp);
                textView.setGravity(Gravity.CENTER);
                textView.setText(info.getTime());
                timeLine.addView(textView);
            }
        }
    }

    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so it only posts message 1 and leaves
                // all view changes to the handler.
                handler.sendEmptyMessage(1);
            }
        };
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer() {
        if (timer == null) {
            initTimer();
        }
        // The first tick comes one second after play is ticked, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void initHandler() {
        // Created in onCreate on the main thread, so handleMessage runs there and can touch views.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Checks the bounds because currentList can be replaced, or currentIndex
                        // reset, between ticks.
                        if (currentList != null && currentIndex < currentList.size()) {
                            ImageInfo info = currentList.get(currentIndex);
                            shownIndex = currentIndex;
                            AppUtils.loadImage(AppContextHolder.getInstance().getContext(), WeatherApi.buildUrl(info.getImageurl()),imageView);
                            // Maps the index onto 0 to 100. With 5 frames, indices 0 to 4 give 0,
                            // 25, 50, 75 and 100. With a single frame this is 0/0f, which is NaN
                            // and casts to 0.
                            int percent = (int) (currentIndex / (float) (currentList.size() - 1) * 100);
                            progressBar.setProgress(percent);
                            currentIndex++;
                            // Wraps to 0 after the last frame so the animation loops.
                            if (currentIndex == currentList.size()) {
                                currentIndex = 0;
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Reloads the cloud data in the same way as the initial load in onCreateView.
     */
    public void loadData() {
        new CloudLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
        initTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_fragment, container, false);
        initViews(view);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        new CloudLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loop stops with its views; a new view's load starts it again.
        stopTimer();
    }

    class CloudLoadTask extends AsyncTask<Void, Void, WxResult<Cloud>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stops playback while new data loads; unchecking runs the listener, which cancels the
            // timer.
            if (playCheckBox.isChecked()) {
                playCheckBox.setChecked(false);
            }
        }

        @Override
        protected WxResult<Cloud> doInBackground(Void... params) {
            return WeatherApi.getCloud();
        }

        @Override
        protected void onPostExecute(WxResult<Cloud> result) {
            super.onPostExecute(result);
            // A null result is treated as a network failure. A non-OK result or a null info object
            // changes nothing.
            if (result != null) {
                if (result.isResultOk()) {
                    Cloud info = result.getInfo();
                    if (info != null) {
                        lightCloudList = info.getLightcloud();
                        redCloudList = info.getRedcloud();
                        // Only a non-empty light list changes the screen and starts playback;
                        // otherwise the red list is stored but not shown.
                        if (lightCloudList != null && lightCloudList.size() > 0) {
                            currentList = lightCloudList;
                            showTimeLine(currentList);
                            currentIndex = 0;
                            // If this changes the group's selection, the radio listener runs and
                            // unchecks play. Checking play on the next line then restarts the loop
                            // from frame 0.
                            defaultRadio.setChecked(true);
                            playCheckBox.setChecked(true);
                        }
                    }
                }
            } else {
                AppUtils.checkNetwork();
            }
        }

    }

}
