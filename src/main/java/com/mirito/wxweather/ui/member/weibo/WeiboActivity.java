/*
 * Shows a timeline of statuses in a pull-to-refresh list and routes taps and long presses to other
 * Weibo screens. LoadStatusesTask fetches the timeline on a worker thread and stores it in the
 * statuses field. It then hands that same list to StatusAdapter, so the adapter and the click
 * listeners read one shared list. Loading starts from onCreate, again from onResume while statuses
 * is still null, and on each pull. Without a network, onCreate opens the login screen with an
 * authorize URL and onResume swaps the list for a login panel.
 */
package com.mirito.wxweather.ui.member.weibo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.toolkit.core.text.StringUtils;
import com.common.lib.log.Logger;
import com.common.lib.ui.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weiboapi.client.WeiboApi;
import com.weiboapi.client.data.NetworkUtils;
import com.weiboapi.client.data.StatusModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirito.wxweather.R;
import com.mirito.wxweather.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WeiboActivity extends WeiboAuthActivity {

	private PullToRefreshListView	listView;
	private StatusAdapter			adapter;
	private RelativeLayout			writeButton;

	/**
	 * Null until a load produces a list, and onResume uses that to decide whether to load. After a
	 * load the adapter holds this same list object, so replacing an element here changes what the
	 * adapter returns.
	 */
	private List<StatusModel> statuses;

	private RelativeLayout progressLayout;
	private RelativeLayout needLoginLayout;
	private ImageButton loginButton;

	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout.
	 */
	private void initViews() {
		needLoginLayout = (RelativeLayout) findViewById(R.id.need_login_layout);
		loginButton = (ImageButton) findViewById(R.id.weibo_login);

		writeButton = (RelativeLayout)findViewById(R.id.write_weibo_btn);
		writeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeiboActivity.this, WeiboWriteActivity.class);
				startActivity(intent);
			}
		});

		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout_rank);
		listView = (PullToRefreshListView) findViewById(R.id.id_timeline_list);
		// Each pull starts a fresh task, and showStatuses then calls onRefreshComplete to end the
		// pull indicator.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				new LoadStatusesTask().execute();
			}
		});

		// The adapter starts with its own empty list, so the list shows no rows until a load
		// replaces it.
		adapter = new StatusAdapter(this);
		listView.setAdapter(adapter);
		// The long-press listener goes on the inner ListView returned by getRefreshableView, while
		// the item click listener is set through the wrapper.
		listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_activity);

		setTitleText("微博");
		
		initViews();
		loadContent();
	}

	private void loadContent() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoadStatusesTask().execute();
		} else {

			// The URL carries the mobile display mode, the app key as client_id, a redirect URI
			// and response_type=code, so the login screen receives an authorization-code request.
			String url = WeiboApi.AUTHORIZE_URL + "?display=mobile" + "&client_id="
					+ WeiboApi.APP_KEY + "&redirect_uri=http://www.app-redirect.example" + "&response_type=code";

			Intent intent = new Intent(this, WeiboLoginActivity.class);
			intent.putExtra("URL", url);
			this.startActivity(intent);

		}

	}

	/**
	 * Runs after onCreate and on every return to the screen, so which panel is visible is
	 * recomputed each time from the current network state.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (NetworkUtils.isNetworkAvailable(this)) {
			// A null list means no load has produced one yet. Once one has, returning to the
			// screen does not reload, and new data comes only from a pull.
			if (statuses == null) {
				new LoadStatusesTask().execute();
			}
			needLoginLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
			needLoginLayout.setVisibility(View.VISIBLE);
			// The listener is set again on each offline resume, replacing the previous one.
			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WeiboLauncher.startLogin(WeiboActivity.this);
				}
			});
			listView.setVisibility(View.GONE);
		}

	}

	/**
	 * Positions are one ahead of statuses indexes, so tapping position 1 opens statuses.get(0).
	 * The status is passed whole as a Serializable extra.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

			// Any failure here, such as a position with no matching status or a null list, is only
			// logged, and no screen opens.
			try {
				Logger.debug("sam", "INDEX: " + position);
				StatusModel status = statuses.get(position - 1);

				Bundle bundle = new Bundle();
				bundle.putSerializable("STATUS", status);

				Intent intent = new Intent(WeiboActivity.this, WeiboDetailActivity.class);
				intent.putExtras(bundle);

				startActivity(intent);
			} catch (Exception e) {
				Logger.error("sam", e.getMessage(), e);
			}
		}
	};

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
			Logger.debug("sam", "Retweet ID: " + id);
			// Uses the same one-row offset as taps. The status is final so the dialog and the
			// worker thread below can use it.
			final StatusModel status = statuses.get(position - 1);
			int menu_id;
			// The favorite state picks which menu resource is shown, so the favorite item can
			// offer either adding or removing.
			if (status.isFavorited()) {
				menu_id = R.menu.micro_blog_menu_zero_unfavorite;
			} else {
				menu_id = R.menu.micro_blog_menu_zero_favorite;
			}

			new AlertDialog.Builder(WeiboActivity.this).setItems(menu_id,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Logger.debug("sam", "You Select " + which);

							// which is the chosen item's index in the menu resource. 0 reposts, 1
							// comments, 2 toggles favorite, 5 opens the write screen.
							switch (which) {
								case 0:
									WeiboLauncher.startRepost(WeiboActivity.this, status);
									break;
								case 1:
									WeiboLauncher.startComment(WeiboActivity.this, status);
									break;
								case 2:
									if (NetworkUtils.isNetworkAvailable(WeiboActivity.this)) {
										// The API call runs on a plain thread, off the UI thread.
										// favorited is read now, so the chosen request matches the
										// menu that was shown.
										final WeiboApi api = WeiboApi.getInstance();
										final boolean favorited = status.isFavorited();
										new Thread() {
											@Override
											public void run() {
												super.run();
												// msg stays null if the call throws, which tells the
												// UI step below to do nothing.
												String msg = null;
												StatusModel liked = null;
												try {
													if (!favorited) {
														// id is the value from StatusAdapter.getItemId, the
														// status's own id.
														liked = api.addFavorite(id);
														msg = "收藏成功!";
													} else {
														liked = api.removeFavorite(id);
														msg = "取消收藏成功!";
													}
												} catch (Exception e) {
													Logger.error("sam", e.getMessage(), e);
												}

												final String showMessage = msg;
												final StatusModel changed = liked;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (showMessage != null) {
															// The adapter shares this list, so it is changed on the UI
															// thread; the replaced entry drives the next long press's
															// menu. The row is not redrawn since no change is notified.
															statuses.set(position - 1, changed);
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
								case 5:
									Intent intent = new Intent(WeiboActivity.this, WeiboWriteActivity.class);
									intent.putExtra("STATUS", status);
									intent.putExtra("OPERATION", 1);
									intent.putExtra("FLAG", 2);
									WeiboActivity.this.startActivity(intent);
									break;
							}
						}
					}).show();
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

	/**
	 * Its list reference is the one passed to setStatuses, so after a load it is the activity's
	 * statuses object. getItemId returns each status's id, which the long-press listener receives
	 * as id.
	 */
	class StatusAdapter extends BaseAdapter {

		private Context		context;
		private List<StatusModel>	statuses	= null;

		/**
		 * Caches a row's child views in the row's tag so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {

			TextView		nicknameView;
			TextView		dateView;
			TextView		contentView;
			TextView		originalTextView;	// 原微博正文
			ImageView		picView;
			ImageView		pic2View;			// 原微博正文图片
			LinearLayout	textBlock;
			RelativeLayout	picLayout;

		}

		public StatusAdapter(Context context) {
			this.context = context;
			statuses = new ArrayList<StatusModel>();
		}

		public void setStatuses(List<StatusModel> statuses) {
			this.statuses = statuses;
		}

		@Override
		public int getCount() {
			return statuses.size();
		}

		@Override
		public Object getItem(int position) {
			return statuses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return statuses.get(position).getId();
		}

		/**
		 * Rows are recycled, so each view that depends on the status is set on both branches:
		 * images are cleared, and visibilities are set to shown or gone every time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder = null;

			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.ctwb_my_micro_blog_list_item, null);

				holder = new ViewHolder();
				holder.nicknameView = (TextView) view.findViewById(R.id.id_timeline_nickname);
				holder.dateView = (TextView) view.findViewById(R.id.id_timeline_date);
				holder.contentView = (TextView) view.findViewById(R.id.id_timeline_content);

				holder.picLayout = (RelativeLayout) view.findViewById(R.id.tweet_upload_pic_relation);
				holder.picView = (ImageView) view.findViewById(R.id.tweet_upload_pic);
				holder.textBlock = (LinearLayout) view.findViewById(R.id.src_text_block);
				holder.pic2View = (ImageView) view.findViewById(R.id.tweet_upload_pic2);
				holder.originalTextView = (TextView) view.findViewById(R.id.tweet_oriTxt);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			StatusModel status = statuses.get(position);
			holder.contentView.setText(status.getText());
			holder.nicknameView.setText(status.getUser().getScreenName());
			holder.dateView.setText(AppUtils.formatTimeAgo(status.getCreatedAt()));

			// Clearing first keeps a recycled row from showing the previous status's picture while
			// the new one loads. A null or empty thumbnail URL hides the whole picture area.
			holder.picView.setImageBitmap(null);
			if (status.getThumbnailUrl() == null || status.getThumbnailUrl().length() == 0) {
				holder.picLayout.setVisibility(View.GONE);
			} else {
				// The tag records which URL this view was last asked to show.
				holder.picView.setTag(status.getThumbnailUrl());
				ImageLoader.getInstance().displayImage(status.getThumbnailUrl(), holder.picView);
				holder.picLayout.setVisibility(View.VISIBLE);
			}

			StatusModel retweeted = status.getRetweetedStatus();
			if (retweeted != null) {
				if (retweeted.getUser() != null) {
					// The retweet line is HTML: the screen name in a colored font, then a
					// non-breaking space, then the text, which Html.fromHtml also parses as
					// markup. With no user, the text alone is shown.
					String text = "<font color='#0099cc'>" + retweeted.getUser().getScreenName() + ":&nbsp;</font>" + retweeted.getText();
					holder.originalTextView.setText(Html.fromHtml(text));
				} else if (retweeted.getText() != null) {
					holder.originalTextView.setText(Html.fromHtml(retweeted.getText()));
				}

				Logger.debug("REWEET", " PICTURE: " + retweeted.getImageUrl());

				holder.pic2View.setImageBitmap(null);
				// The retweet's picture shows only when it has a thumbnail URL. The whole original
				// block is hidden when there is no retweet.
				if (StringUtils.isNotEmpty(retweeted.getThumbnailUrl())) {
					holder.pic2View.setTag(retweeted.getThumbnailUrl());
					ImageLoader.getInstance().displayImage(retweeted.getThumbnailUrl(), holder.pic2View);
					holder.pic2View.setVisibility(View.VISIBLE);
				} else {
					holder.pic2View.setVisibility(View.GONE);
				}

				holder.textBlock.setVisibility(View.VISIBLE);
			} else {
				holder.textBlock.setVisibility(View.GONE);
			}

			return view;
		}

	}

	/**
	 * doInBackground runs fetchStatuses on a worker thread, and onPostExecute then runs
	 * showStatuses on the UI thread.
	 */
	private class LoadStatusesTask extends AsyncTask<Void, Void, List<StatusModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void showStatuses(List<StatusModel> result) {
			// AsyncTask's own onPostExecute does nothing, so this call has no effect on the
			// result.
			super.onPostExecute(result);
			// The progress panel is hidden and any pull indicator ended whether or not the load
			// succeeded.
			progressLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();

			// The field is checked rather than result, but both hold the same value since
			// fetchStatuses returns the field. After a failed refresh the field keeps the previous
			// list, so the old rows are shown again with no toast. Only a null field, meaning
			// nothing fetched yet, gives the network toast.
			if (statuses != null) {
				adapter.setStatuses(statuses);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(getString(R.string.network_issue));
			}

		}

		protected List<StatusModel> fetchStatuses(Void... params) {
			try {
				WeiboApi api = WeiboApi.getInstance();
				// Fetches the timeline for the fixed id given here and writes it straight to the
				// activity field from the worker thread. If the call throws, the field keeps
				// whatever it held before.
				statuses = api.getUserTimeline("1234567890");
			} catch (Exception e) {
				Logger.error("sam", e.getMessage(), e);
			}
			return statuses;
		}

		@Override
		protected List<StatusModel> doInBackground(Void... params) {
			return fetchStatuses(params);
		}

		@Override
		protected void onPostExecute(List<StatusModel> result) {
			showStatuses(result);
		}
	}

}
