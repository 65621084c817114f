/*
 * Shows a paged list of posts with pull-to-refresh at both ends, plus likes, sharing and an add
 * button. pageIndex is shared state: onCreate loads page 1, pull-down resets it to 1, pull-up
 * increments it, and LoadTask sets it back when a page fails or comes back empty. LoadTask clears
 * the adapter before loading page 1 and appends each page it receives. The add button opens
 * PublishActivity for request 101 when a user is cached (login otherwise), and RESULT_OK reloads
 * page 1. ThreadAdapter binds each ThreadInfo to a recycled row, and LikeTask updates a liked item
 * in place.
 */
package com.mirito.wxweather.ui.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.lib.log.Logger;
import com.common.lib.ui.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.ThreadInfo;
import com.mirito.wxweather.bean.User;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.mirito.wxweather.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ThreadListActivity extends BaseTitleActivity {
    
    /**
     * Last page requested; it starts at 0, so the pre-increment in onCreate makes the first load
     * page 1.
     */
    int pageIndex;
    private ThreadAdapter threadAdapter;
    private PullToRefreshListView listView;
    
    
    private void initList() {
        // The title bar's settings button is reused as the add-post button.
        ImageButton button = getSettingsButton();
        button.setVisibility(View.VISIBLE);
        button.setImageResource(R.drawable.btn_action_add_selector);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing needs a cached user; login is started without a request code, so
                // returning from it does not reload the list.
                if (CacheStore.getUser() != null) {
                    startActivityForResult(new Intent(ThreadListActivity.this, PublishActivity.class), 101);
                } else {
                    Intent intent = new Intent(ThreadListActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        listView = (PullToRefreshListView)findViewById(R.id.lv_thread_list);
        threadAdapter = new ThreadAdapter(this);
        listView.setAdapter(threadAdapter);
        // BOTH enables pull-down for reloading from page 1 and pull-up for loading the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes LoadTask.onPreExecute clear the adapter before loading.
                pageIndex = 1;
                new LoadTask(pageIndex).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; if that page fails or is empty, LoadTask sets
                // pageIndex to page - 1, so with pageIndex 3 a pull-up asks for 4 and an empty
                // reply sets it back to 3.
                pageIndex++;
                // The thread pool executor lets this load run alongside other tasks, while plain
                // execute() runs tasks one at a time on the serial executor.
                new LoadTask(pageIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("tomo", "onActivityResult:"+data);
        switch (requestCode) {
        case 101:
            if (resultCode == RESULT_OK) {
                Logger.info("tomo", "discover onActivityResult:"+data);
                // A successful publish rebuilds the list from the first page.
                pageIndex = 1;
                new LoadTask(pageIndex).execute();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        setTitleText("随手拍");
        initList();
        // pageIndex goes from 0 to 1 before the task is built.
        new LoadTask(++pageIndex).execute();
    }

    class ThreadAdapter extends ArrayAdapter<ThreadInfo>{
        
        public ThreadAdapter(Context context){
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0);
        }
        
        /**
         * Null or empty text is set as "" so a recycled row never shows the previous item's text.
         */
        private void setTextOrEmpty(String msg, TextView tv) {
            if (!TextUtils.isEmpty(msg)) {
                tv.setText(msg);
            } else {
                tv.setText("");
            }
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in a ViewHolder tag; recycled
            // rows reuse that holder.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_lv_discover, parent, false);
                holder = new ViewHolder();
                holder.mainImage = (ImageView)convertView.findViewById(R.id.iv_main_item_lv_discover);
                holder.headImage = (ImageView)convertView.findViewById(R.id.iv_head_item_lv_discover);
                holder.nameView = (TextView)convertView.findViewById(R.id.tv_name_item_lv_discover);
                holder.addrView = (TextView)convertView.findViewById(R.id.tv_addr_item_lv_discover);
                holder.shareView = (ImageView)convertView.findViewById(R.id.iv_share_item_lv_discover);
                holder.likeView = (ImageView)convertView.findViewById(R.id.iv_like_item_lv_discover);
                holder.likeCountView = (TextView)convertView.findViewById(R.id.tv_like_count_item_lv_discover);
                holder.timeView = (TextView)convertView.findViewById(R.id.tv_thread_create_time_item_lv_discover);
                holder.weatherView = (TextView)convertView.findViewById(R.id.tv_weather_item_lv_discover);
                holder.abstractView = (TextView)convertView.findViewById(R.id.tv_abstract_item_lv_discover);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            final ThreadInfo thread = getItem(position);
            if (thread != null) {
                if (!TextUtils.isEmpty(thread.getImagewidth()) 
                        && !TextUtils.isEmpty(thread.getImageheight())) {
                    // Scales the image to the full screen width while keeping its aspect ratio.
                    // For example, an 800x600 image on a 1080 px wide screen gets 1080 / 800 * 600
                    // = 810 px. Without both sizes the layout's 200 dp height is set again, so a
                    // recycled row does not keep its earlier height.
                    int height = (int)(MyApplication.getDisplayMetrics().widthPixels / Float.valueOf(thread.getImagewidth()) * Float.valueOf(thread.getImageheight()));
                    ViewGroup.LayoutParams params = holder.mainImage.getLayoutParams();
                    params.height = height;
                } else {
                    holder.mainImage.getLayoutParams().height = AppUtils.dpToPx(200.f);
                }
                // The post image and the poster's avatar are both loaded by the ImageLoader
                // singleton from URLs built by WeatherApi.buildUrl.
                ImageLoader.getInstance().displayImage(WeatherApi.buildUrl(thread.getImage()), holder.mainImage);
                ImageLoader.getInstance().displayImage(WeatherApi.buildUrl(thread.getUserphoto()), holder.headImage);
                setTextOrEmpty(thread.getUsername(), holder.nameView);
                // setCompoundDrawables uses the drawable's own bounds, so the 8x11 dp size is set
                // first; without a location both the text and the icon are cleared for reused
                // rows.
                if (!TextUtils.isEmpty(thread.getLocation())) {
                    Drawable addrDrawable = getResources().getDrawable(R.drawable.icon_location);
                    addrDrawable.setBounds(0, 0, AppUtils.dpToPx(8.f), AppUtils.dpToPx(11.f));
                    setTextOrEmpty(thread.getLocation(), holder.addrView);
                    holder.addrView.setCompoundDrawables(addrDrawable, null, null, null);
                } else {
                    holder.addrView.setText("");
                    holder.addrView.setCompoundDrawables(null, null, null, null);
                }
                
                // ":00" is appended to createtime before AppUtils formats it as a relative time.
                setTextOrEmpty(AppUtils.formatTimeAgoFromString(thread.getCreatetime()+":00"), holder.timeView);
                String weatherStr = thread.getWeather() + " " + thread.getDegree();
                setTextOrEmpty(weatherStr, holder.weatherView);
                setTextOrEmpty(thread.getThreadAbstract(), holder.abstractView);
                
                // A new listener per bind captures this row's thread, so a recycled row shares its
                // current item.
                View.OnClickListener shareClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.showShare(ThreadListActivity.this, "无锡气象", thread.getThreadAbstract(), WeatherApi.buildUrl(thread.getWeblink()));
                    }
                };
                holder.shareView.setOnClickListener(shareClickListener);        
                // "0" means not liked: grey icon and count, and a click likes the post if a user
                // is cached or opens login otherwise.
                if ("0".equals(thread.getIszan())) {
                    holder.likeView.setImageResource(R.drawable.icon_zan);
                    holder.likeCountView.setTextColor(getResources().getColor(R.color.gray));
                    holder.likeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            User user = CacheStore.getUser();
                            if (user != null) {
                                // position is passed so LikeTask can check later that the same
                                // thread is still at that position.
                                new LikeTask(position, thread.getId(), user.getUuid()).execute();
                            } else {
                                startActivity(new Intent(getContext(), LoginActivity.class));
                            }
                            
                        }
                    });
                }
                
                // "1" means already liked: red icon and count, and the click listener is removed
                // so the post cannot be liked twice.
                if ("1".equals(thread.getIszan())) {
                    holder.likeView.setImageResource(R.drawable.icon_zan_h);
                    holder.likeCountView.setTextColor(getResources().getColor(R.color.g_red));
                    holder.likeView.setOnClickListener(null);
                }
                String zanCount =  thread.getZancount();
                // A count shows only when it is above zero; an empty or zero count leaves the text
                // blank.
                if (!TextUtils.isEmpty(zanCount) && Integer.valueOf(zanCount) > 0) {
                    holder.likeCountView.setText(zanCount);
                } else {
                    holder.likeCountView.setText("");
                }
            }
            return convertView;
        }

        private class ViewHolder{
            ImageView mainImage, headImage, shareView, likeView;
            TextView nameView, addrView, timeView, weatherView, abstractView, likeCountView;
        }
    }

    /**
     * Loads one page of posts for the cached user's uuid (or "" without a user) and appends it to
     * the adapter.
     */
    class LoadTask extends AsyncTask<Void, Void, WxResult<List<ThreadInfo>>> {
        int page;
        
        public LoadTask(int page) {
            this.page = page;
        }
        
        @Override
        protected WxResult<List<ThreadInfo>> doInBackground(Void... params) {
            User user = CacheStore.getUser();
            String userUuid = "";
            if (user != null) {
                userUuid = user.getUuid();
            }
            return WeatherApi.getThreadList(page, userUuid);
        }

        @Override
        protected void onPostExecute(WxResult<List<ThreadInfo>> result) {
            super.onPostExecute(result);
            // The refresh indicator is stopped whatever the outcome.
            listView.onRefreshComplete();
            // A page that failed or came back empty is not counted, so the next pull asks for it again.
            if (result == null || result.getInfo() == null || result.getInfo().isEmpty()) {
                pageIndex = page - 1;
            }
            // A non-null result with a null list shows the server message, and an empty list
            // appends nothing.
            if (result != null) {
                List<ThreadInfo> list = result.getInfo();
                if (list != null) {
                    threadAdapter.addAll(list);
                    threadAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            } else {
                AppUtils.checkNetwork();
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing runs on the UI thread before the request, so a reload starts from an empty
            // list.
            if (page == 1) {
                threadAdapter.clear();
            }
        }
    }
    
    /**
     * Sends a like for one thread and, on success, updates that item in place without reloading.
     */
    class LikeTask extends AsyncTask<Void, Void, WxResult<Void>> {
        private String userUuid;
        private int position, threadId;

        public LikeTask(int position, int threadId, String userUuid) {
            this.position = position;
            this.userUuid = userUuid;
            this.threadId = threadId;
        }
        
        @Override
        protected WxResult<Void> doInBackground(Void... params) {
            return WeatherApi.likeThread(userUuid, String.valueOf(threadId));
        }

        @Override
        protected void onPostExecute(WxResult<Void> result) {
            super.onPostExecute(result);
            if (result != null) {
                // A reload in the meantime can clear or reorder the list, so the item must still
                // exist at position and carry the same id.
                if (result.isResultOk() && position < threadAdapter.getCount() && threadAdapter.getItem(position).getId() == threadId) {
                    // Updates the item locally (count + 1, iszan "1") instead of reloading, while
                    // position still points at the thread that was clicked.
                    ThreadInfo thread = threadAdapter.getItem(position);
                    // An empty count counts as 0, so "" becomes "1" and "4" becomes "5".
                    int count = TextUtils.isEmpty(thread.getZancount()) ? 0 : Integer.valueOf(thread.getZancount());
                    count++;
                    thread.setZancount(String.valueOf(count));
                    thread.setIszan("1");
                    threadAdapter.notifyDataSetChanged();
                }
                // The server message is shown whether or not the like succeeded.
                ToastUtil.show(result.getMessage());
            } else {
                AppUtils.checkNetwork();
            }
        }
    }
}
