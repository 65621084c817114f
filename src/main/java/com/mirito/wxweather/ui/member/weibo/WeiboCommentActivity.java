/*
 * Lists the comments of one status, whose id arrives as the STATUS_ID intent extra.
 * LoadCommentsTask fetches them on a worker thread into the comments field and passes the result
 * to CommentAdapter. The adapter renders each comment's author, text and date. A load runs once
 * from onCreate and again on each pull of the list.
 */
package com.mirito.wxweather.ui.member.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.lib.log.Logger;
import com.weiboapi.client.WeiboApi;
import com.weiboapi.client.WeiboApiException;
import com.weiboapi.client.data.Comment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirito.wxweather.R;

import java.util.LinkedList;
import java.util.List;

public class WeiboCommentActivity extends WeiboAuthActivity {

    private final String tag = getClass().getSimpleName();
    private long statusId;

    private List<Comment> comments;
    private CommentAdapter adapter;

    private PullToRefreshListView listView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.ctwb_comment_activity);
        setTitle(R.string.ctwb_comment);

        listView = (PullToRefreshListView) findViewById(R.id.id_cmt_list);

        Intent intent = getIntent();
        // getExtras must be non-null. If STATUS_ID is absent, Bundle.getLong yields 0, and that id
        // is what gets sent to the API.
        statusId = intent.getExtras().getLong("STATUS_ID");
        Logger.debug(tag, "STATUS_ID: " + statusId);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // The string argument is passed through, but fetchComments does not read it.
                new LoadCommentsTask().execute("");
            }
        });

        // An empty list lets the adapter report zero rows before the first load returns.
        comments = new LinkedList<Comment>();
        // Starting the task before the adapter exists works because onPostExecute is posted to the
        // main thread. It cannot run until onCreate returns, and by then the adapter is set.
        new LoadCommentsTask().execute();
        adapter = new CommentAdapter(WeiboCommentActivity.this, comments);
        listView.setAdapter(adapter);

    }

    private class LoadCommentsTask extends AsyncTask<String, Void, List<Comment>> {

        /**
         * Runs on the worker thread and returns the field, so after a failed call the previously
         * shown list comes back and is displayed again.
         */
        protected List<Comment> fetchComments(String... params) {
            try {

                WeiboApi api = WeiboApi.getInstance();
                Logger.debug(tag, "STATUS_ID: " + statusId);
                // On WeiboApiException comments keeps its previous list; other exceptions are not
                // caught here.
                comments = api.getComments("" + statusId);
            } catch (WeiboApiException e) {
                Logger.error(tag, e.getMessage(), e);
            }
            return comments;
        }

        protected void showComments(List<Comment> result) {
            // A null result leaves the adapter and the pull indicator unchanged.
            if (result != null) {
                // setComments swaps the adapter's reference, so the adapter then shares the
                // fetched list object with the activity field.
                adapter.setComments(result);
                adapter.notifyDataSetChanged();

                listView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<Comment> doInBackground(String... params) {
            return fetchComments(params);
        }

        @Override
        protected void onPostExecute(List<Comment> result) {
            showComments(result);
        }
    }

    /**
     * Reads rows straight from whichever list it was last given, and getItemId returns each
     * comment's id.
     */
    class CommentAdapter extends BaseAdapter {
        private Context context;
        private List<Comment> comments;

        public CommentAdapter(Context context, List<Comment> comments) {
            this.context = context;
            this.comments = comments;
        }

        public void setComments(List<Comment> comments) {
            this.comments = comments;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return comments.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            CommentViewHolder holder = null;

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.ctwb_comment_list_item, null);

                holder = new CommentViewHolder();
                holder.nicknameView = (TextView) view.findViewById(R.id.tvItemCmtNickname);
                holder.dateView = (TextView) view.findViewById(R.id.tvItemCmtDate);
                holder.contentView = (TextView) view.findViewById(R.id.tvItemCmtContent);
                view.setTag(holder);
            } else {
                holder = (CommentViewHolder) view.getTag();
            }

            // Each row needs a non-null user and creation date. The date is shown through
            // Date.toLocaleString, in the device locale's format.
            holder.contentView.setText(comments.get(position).getText());
            holder.nicknameView.setText(comments.get(position).getUser().getScreenName());
            holder.dateView.setText(comments.get(position).getCreatedAt().toLocaleString());
            return view;
        }

        private class CommentViewHolder {
            TextView nicknameView;
            TextView dateView;
            TextView contentView;
        }

    }

}
