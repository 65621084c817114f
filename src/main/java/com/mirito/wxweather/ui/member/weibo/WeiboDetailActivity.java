/*
 * Shows one status in full, taken from the STATUS Serializable extra: its text, date, counts,
 * picture, and any retweeted original with its own picture. onCreate looks up every view and
 * attaches one shared click listener before bindData fills those views. The repost button and
 * share icon open the write screen with the whole status, and the comment icon opens it with the
 * id only. The comment button opens the comment list. The favorite icon starts a background add or
 * remove call, whose returned status replaces the status field.
 */
package com.mirito.wxweather.ui.member.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.log.Logger;
import com.common.lib.ui.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weiboapi.client.WeiboApi;
import com.weiboapi.client.data.NetworkUtils;
import com.weiboapi.client.data.StatusModel;
import com.mirito.wxweather.R;
import com.mirito.wxweather.bean.DataModel;
import com.mirito.wxweather.util.AppUtils;
import com.mirito.wxweather.view.ImageViewer;

public class WeiboDetailActivity extends WeiboAuthActivity {

	private final String tag = getClass().getSimpleName();

	private StatusModel status = null;

	private TextView timeView;
	private TextView contentView;
	private TextView originalTextView;
	private TextView redirectCountView;
	private TextView commentCountView;
	private Button redirectButton;
	private Button commentButton;
	private ImageView shareIcon;
	private ImageView commentIcon;
	private ImageView favoriteIcon;
	private ImageView picView;
	private RelativeLayout picLayout;
	private ImageView pic2View;
	private LinearLayout textBlock = null;
	private Handler	handler	= null;

	/**
	 * Requires status to be set and the views to be found first. Images load through the shared
	 * ImageLoader, and each tap opens ImageViewer with a DataModel holding a title string and the
	 * full image URL.
	 */
	private void bindData() {
		contentView.setText(status.getText());
		timeView.setText(AppUtils.formatDate(status.getCreatedAt()));
		redirectButton.setText(status.getRepostCount());
		commentButton.setText(status.getCommentCount());

		// The picture area becomes visible only when an image URL is present; otherwise it keeps
		// the visibility set in the layout.
		if (status.getImageUrl() != null && status.getImageUrl().length() != 0) {
			Logger.debug(tag, status.getMiddleUrl() + " Image URL: " + status.getImageUrl());
			ImageLoader.getInstance().displayImage(status.getImageUrl(), picView);
			picView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeiboDetailActivity.this, ImageViewer.class);
					DataModel dataModel = new DataModel(WeiboDetailActivity.this.getString(R.string.share_weixin_title), status.getImageUrl());
					intent.putExtra("data_model", dataModel);
					WeiboDetailActivity.this.startActivity(intent);
				}
			});
			picLayout.setVisibility(View.VISIBLE);
		}

		// Final so the click listener below can read it after bindData returns.
		final StatusModel retweeted = status.getRetweetedStatus();
		if (retweeted != null) {
			// 构建原微博字符串, 形如 "**: *****"
			StringBuilder oriTxt = new StringBuilder();
			if (retweeted.getUser() != null) {
				oriTxt.append("<font color=\"#0099cc\">"); // 为***字体添加颜色
				oriTxt.append(retweeted.getUser().getScreenName() + ": ");
				oriTxt.append("</font>");
			}

			// A missing user drops the colored name and a missing text drops the body, so the line
			// can be just the name, or empty.
			if (retweeted.getText() != null) {
				oriTxt.append(retweeted.getText());
			}

			originalTextView.setText(Html.fromHtml(oriTxt.toString()));
			// The middle-size URL is what is shown here, while a tap opens the retweet's full
			// image URL.
			if (retweeted.getMiddleUrl() != null) {
				ImageLoader.getInstance().displayImage(retweeted.getMiddleUrl(), pic2View);
				pic2View.setVisibility(View.VISIBLE);
				pic2View.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WeiboDetailActivity.this, ImageViewer.class);
						DataModel dataModel = new DataModel(WeiboDetailActivity.this.getString(R.string.share_weixin_title), retweeted.getImageUrl());
						intent.putExtra("data_model", dataModel);
						WeiboDetailActivity.this.startActivity(intent);
					}
				});
			}
			// The original block is shown only for a retweet; without one it keeps its layout
			// visibility.
			textBlock.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Two view ids share the first case, so the share icon and the repost button open the
			// write screen with the same extras.
			switch (v.getId()) {
				case R.id.id_small_share:
				case R.id.tweet_redirect:
					intent = new Intent(WeiboDetailActivity.this, WeiboWriteActivity.class);
					intent.putExtra("STATUS", status);
					intent.putExtra("OPERATION", 1);
					intent.putExtra("FLAG", 1);
					WeiboDetailActivity.this.startActivity(intent);
					break;
				case R.id.id_small_comment:
					intent = new Intent(WeiboDetailActivity.this, WeiboWriteActivity.class);
					// Only the id is sent here, with OPERATION 3, unlike the repost path, which
					// sends the whole status with OPERATION 1 and FLAG 1.
					intent.putExtra("STATUS_ID", status.getId());
					intent.putExtra("OPERATION", 3);
					WeiboDetailActivity.this.startActivity(intent);
					break;
				case R.id.tweet_comment:
					if (NetworkUtils.isNetworkAvailable(WeiboDetailActivity.this)) {
						intent = new Intent();
						intent.setClass(WeiboDetailActivity.this, WeiboCommentActivity.class);
						// WeiboCommentActivity reads its id from this same STATUS_ID key.
						intent.putExtra("STATUS_ID", status.getId());
						WeiboDetailActivity.this.startActivity(intent);
					} else {
						authorize();
					}
					break;
				case R.id.id_small_favorite:
					if (NetworkUtils.isNetworkAvailable(WeiboDetailActivity.this)) {
						final WeiboApi api = WeiboApi.getInstance();
						// favorited and id are read before the thread starts, so the request
						// matches the state shown when tapped. msg stays null if the call throws,
						// and then nothing changes on the UI thread.
						final boolean favorited = status.isFavorited();
						final long id = status.getId();
						new Thread() {
							@Override
							public void run() {
								super.run();
								String msg = null;
								StatusModel changed = null;
								try {
									if (!favorited) {
										changed = api.addFavorite(id);
										msg = "收藏成功!";
									} else {
										changed = api.removeFavorite(id);
										msg = "取消收藏成功!";
									}
								} catch (Exception e) {
									Logger.error(tag, e.getMessage(), e);
								}

								final String showMessage = msg;
								final StatusModel result = changed;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (showMessage != null) {
											// The field is replaced on the UI thread, which reads it.
											status = result;
											ToastUtil.show(showMessage);
										}
									}
								});
							}
						}.start();
					} else {
						authorize();
					}
					break;
			}
		}
	};

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it, so it has to
		// be built on the main thread, as onCreate does. A message with what 2 shows a toast about
		// failing to fetch the repost and comment counts; any other value is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2:
						ToastUtil.show("转发数、评论数获取失败!");
						break;
					default:
						break;
				}
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctwb_detail);
		setTitleText("微博正文");

		timeView = (TextView) findViewById(R.id.tweet_time);
		contentView = (TextView) findViewById(R.id.tweet_message);
		redirectButton = (Button) findViewById(R.id.tweet_redirect);
		commentButton = (Button) findViewById(R.id.tweet_comment);
		favoriteIcon = (ImageView) findViewById(R.id.id_small_favorite);
		shareIcon = (ImageView) findViewById(R.id.id_small_share);
		commentIcon = (ImageView) findViewById(R.id.id_small_comment);
		picView = (ImageView) findViewById(R.id.tweet_upload_pic);
		picLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		textBlock = (LinearLayout) findViewById(R.id.src_text_block);
		originalTextView = (TextView) findViewById(R.id.tweet_oriTxt);
		pic2View = (ImageView) findViewById(R.id.tweet_upload_pic2);
		redirectCountView = (TextView) findViewById(R.id.tweet_redirect_rt);
		commentCountView = (TextView) findViewById(R.id.tweet_comment_rt);
		
		// All five views share clickListener, which tells them apart by view id.
		commentButton.setOnClickListener(clickListener);
		redirectButton.setOnClickListener(clickListener);
		favoriteIcon.setOnClickListener(clickListener);
		shareIcon.setOnClickListener(clickListener);
		commentIcon.setOnClickListener(clickListener);

		// getExtras must be non-null and hold a StatusModel under STATUS, since bindData
		// dereferences it at once.
		status = (StatusModel) getIntent().getExtras().getSerializable("STATUS");
		bindData();
		initHandler();
	}
}
