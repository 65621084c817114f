/*
 * Plays radar images as a looping animation. RadarLoadTask fetches three image sequences in the
 * background and makes the qs sequence current. While the auto-play checkbox is checked, a Timer
 * ticks once a second and posts message 1 to a Handler on the main thread; the Handler shows the
 * frame at position, sets the progress bar and moves position on, wrapping at the end. The radio
 * group swaps the current sequence and rebuilds the time labels, onDestroyView stops the Timer,
 * and tapping the image opens BigImageActivity with every frame's URL and the frame on screen.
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
import com.mirito.wxweather.bean.ImageInfo;
import com.mirito.wxweather.bean.Radar;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.util.AppUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RadarFragment extends Fragment {

    private ImageView radarImage;
    private CheckBox autoPlayCheckBox;
    private RadioButton defaultRadio;
    private ProgressBar progressBar;
    private LinearLayout timeLine;
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    /**
     * Index of the next frame the handler will show; it wraps to 0 after the last frame, so it
     * stays within the current list.
     */
    private int position;
    /**
     * Index of the frame last put on screen, used by a tap while playback is paused.
     */
    private int shownPosition;

    private List<ImageInfo> radarQsImages;
    private List<ImageInfo> radarCzImages;
    private List<ImageInfo> radarNjImages;
    /**
     * Refers to one of the three lists above; it is null until a load succeeds.
     */
    private List<ImageInfo> currentImages;

    /**
     * Loads the three radar sequences, then makes qs current and starts playback when qs has
     * frames.
     */
    class RadarLoadTask extends AsyncTask<Void, Void, WxResult<Radar>> {

        @Override
        protected WxResult<Radar> doInBackground(Void... params) {
            return WeatherApi.getRadar();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unchecking fires the checkbox listener, which calls stopPlay, so no ticks run while
            // the lists are being replaced.
            if (autoPlayCheckBox.isChecked()) {
                autoPlayCheckBox.setChecked(false);
            }
        }

        @Override
        protected void onPostExecute(WxResult<Radar> result) {
            super.onPostExecute(result);
            // A null result is handled as a network problem; a result that is not OK or has no
            // info changes nothing on screen.
            if (result != null) {
                if (result.isResultOk()) {
                    Radar radar = result.getInfo();
                    if (radar != null) {
                        // All three lists are stored even when qs is empty, but playback starts
                        // only when qs has frames.
                        radarCzImages = radar.getCzradar();
                        radarNjImages = radar.getNjradar();
                        radarQsImages = radar.getQsradar();

                        if (radarQsImages != null && radarQsImages.size() > 0) {
                            currentImages = radarQsImages;
                            showTimeLine(currentImages);
                            position = 0;
                            // If qs is already checked, no listener fires; otherwise the radio
                            // listener resets to qs and unchecks auto-play, which is why auto-play
                            // is checked after this.
                            defaultRadio.setChecked(true);
                            // Checking fires startPlay; the first frame appears after the
                            // one-second initial delay.
                            autoPlayCheckBox.setChecked(true);
                        }
                    }
                }
            } else {
                AppUtils.checkNetwork();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radar_fragment, container, false);
        initViews(view);

        // Each new view starts its own load; loadData starts the same task on request.
        new RadarLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loop stops with its views; a new view's load starts it again.
        stopPlay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the Looper of the thread that creates it, here the main
        // thread. The TimerTask reads the handler field only when it runs, so building the handler
        // before or after the timer works the same.
        initHandler();
        initTimer();
    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    // Skips the tick when no list is current or position is outside the current
                    // list.
                    if (currentImages != null && position < currentImages.size()) {
                        ImageInfo imageInfo = currentImages.get(position);
                        AppUtils.loadImage(AppContextHolder.getInstance().getContext(),
                            WeatherApi.buildUrl(imageInfo.getImageurl()), radarImage);
                        shownPosition = position;
                        // Example: with 10 frames, position 3 gives 3/9 × 100 = 33.3, which
                        // becomes 33, and position 9 gives 100. With a single frame, 0/0f is NaN,
                        // and the int cast turns it into 0.
                        int progress = (int) (((float) position / (currentImages.size() - 1)) * 100);
                        progressBar.setProgress(progress);
                        position ++;
                        if (position == currentImages.size()) {
                            position = 0;
                        }
                    }

                    break;

                default:
                    break;
                }
            }

        };
    }

    /**
     * Builds both a new Timer and a new TimerTask, because a cancelled Timer rejects new tasks and
     * a TimerTask can be scheduled only once.
     */
    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread; the message carries the view work over to the
                // handler on the main thread.
                handler.sendEmptyMessage(1);
            }
        };
    }

    private void stopPlay() {
        if (timer != null) {
            // cancel drops the scheduled task; setting the field to null tells startPlay to
            // rebuild the Timer and task.
            timer.cancel();
            timer = null;
        }
    }

    private void startPlay() {
        if (timer == null) {
            initTimer();
        }

        // Fixed-delay schedule: the first tick after 1000 ms, then one tick every 1000 ms.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void initViews(View view) {
        radarImage = (ImageView) view.findViewById(R.id.iv_home_radar);

        // height follows the 662:512 image ratio over the screen width minus margins
        int height = (int) (((MyApplication.getDisplayMetrics().widthPixels - AppUtils.dpToPx(10.0f) * 2) / 662.0f) * 512);
        // Example: a screen 1080 px wide with 30 px margins on each side gives 1020 / 662 × 512 ≈
        // 788 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height); 
        radarImage.setLayoutParams(params);

        radarImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (currentImages != null && currentImages.size() > 0) {
                    Intent intent = new Intent(AppContextHolder.getInstance().getContext(), BigImageActivity.class);
                    int currentPosition = shownPosition;
                    // During playback, position already points past the frame on screen. Example:
                    // with 6 frames, after index 5 is shown position wraps to 0, so 0 − 1 = −1
                    // becomes 5.
                    if (autoPlayCheckBox.isChecked()) {
                        currentPosition = position - 1;
                        if (currentPosition < 0) {
                            currentPosition = currentImages.size() - 1;
                        }
                    }
                    intent.putExtra("image_position", currentPosition);
                    // The full ordered URL list goes along with the start index.
                    String[] images = new String[currentImages.size()];
                    for (int i = 0; i < currentImages.size(); i++) {
                        images[i] = WeatherApi.buildUrl(currentImages.get(i).getImageurl());
                    }
                    intent.putExtra("image_list", images);
                    startActivity(intent);
                }
            }
        });

        autoPlayCheckBox = (CheckBox) view.findViewById(R.id.cb_radar);
        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every start and stop of playback except onDestroyView goes through this
                // checkbox.
                if (isChecked) {
                    startPlay();
                } else {
                    stopPlay();
                }
            }
        });

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_radar);

        defaultRadio = (RadioButton) rg.getChildAt(0);
        // It is checked before the group listener is attached, so this does not run the reset
        // logic below.
        defaultRadio.setChecked(true);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                stopPlay();
                position = 0;
                shownPosition = 0;
                // The checkbox listener calls stopPlay again, but timer is already null. Playback
                // stays off until auto-play is checked again.
                autoPlayCheckBox.setChecked(false);

                // An unknown id leaves currentImages unchanged.
                switch (checkedId) {
                case R.id.rb_qs:
                    currentImages = radarQsImages;

                    break;
                case R.id.rb_cz:
                    currentImages = radarCzImages;

                    break;
                case R.id.rb_nj:
                    currentImages = radarNjImages;
                    break;

                default:
                    break;
                }

                // An empty or missing list still becomes current, so ticks and taps do nothing,
                // while the previous image and labels stay on screen.
                if (currentImages != null && currentImages.size() > 0) {
                    AppUtils.loadImage(AppContextHolder.getInstance().getContext(),
                        WeatherApi.buildUrl(currentImages.get(0).getImageurl()), radarImage);
                    progressBar.setProgress(0);
                    showTimeLine(currentImages);
                }
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.pb_radar);
        progressBar.setMax(100);

        timeLine = (LinearLayout) view.findViewById(R.id.ll_time_line);
    }

    /**
     * Reloads all sequences; the task's onPreExecute pauses playback first.
     */
    public void loadData() {
        new RadarLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showTimeLine(List<ImageInfo> images) {
        if (images != null) {
            // Clears the old labels so that switching lists does not add to them.
            timeLine.removeAllViews();
            TextView timeTextView = null;
            for (ImageInfo imageInfo : images) {
                timeTextView = new TextView(AppContextHolder.getInstance().getContext());
                // Width 0 with weight 1 makes every label take an equal share of the row, one
                // label per frame.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                timeTextView.setLayoutParams(params);
                timeTextView.setGravity(Gravity.CENTER);
                timeTextView.setText(imageInfo.getTime());
                timeLine.addView(timeTextView);
            }
        }
    }
}
