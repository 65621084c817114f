/*
 * Activity for composing a Weibo post, repost or comment, optionally with a photo from the camera
 * or gallery. onCreate picks the mode from the intent. A share intent sets operation 4 and
 * prefills text and a local file, while extras from WeiboLauncher or WeiboWebViewActivity set
 * operation 1 or 3 with a status id. The send button runs SendWeiboTask if a session exists, or
 * else falls back to the inherited SSO authorize flow. A chosen image is kept both as a File for
 * upload and as a small preview Bitmap, and both survive recreation through the saved instance
 * state.
 */
package com.mirito.wxweather.ui.member.weibo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.app.AppConfig;
import com.applib.core.util.AppContextHolder;
import com.common.lib.log.Logger;
import com.common.lib.ui.ToastUtil;
import com.weiboapi.client.WeiboApi;
import com.weiboapi.client.data.SessionManager;
import com.weiboapi.client.data.StatusModel;
import com.mirito.wxweather.R;
import com.mirito.wxweather.util.SampledBitmapDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class WeiboWriteActivity extends WeiboAuthActivity {

	private final String tag = getClass().getSimpleName();

	private TextView limitText;

	private EditText editText;

	private ProgressDialog progressDialog;

	private ImageView insertPicButton;
	private ImageView insertLocalPicButton;
	private ImageView picPreview;

	/**
	 * Request codes that tell gallery and camera results apart in onActivityResult.
	 */
	private int pickRequestCode = 100;
	private int captureRequestCode = 101;

	/**
	 * -1 and 4 post a new status, 1 reposts statusId and 3 comments on it.
	 */
	private int operation = -1;

	/**
	 * Target of a repost or comment. When reposting a retweet, it holds the retweeted id rather
	 * than the wrapper's id.
	 */
	private long statusId = -1;

	private File imageFile = null;
	private File tempFile = null;

	private Bitmap bitmap = null;

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the characters left out of 140, so 150 characters shows -10 in red; the send
			// path still cuts text at 135.
			int textLength = editText.getText().length();
			int limitCount = 140 - textLength;
			limitText.setText(String.valueOf(limitCount));
			if (limitCount < 0) {
				limitText.setTextColor(Color.RED);
			} else {
				limitText.setTextColor(Color.BLACK);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_insert_pic:
				captureImage();
				break;
			case R.id.ib_insert_localpic:
				pickImage();
				break;
			}

		}
	};

	private void setupHeader() {
		((TextView) findViewById(R.id.id_weibo_new_text))
				.setText(getString(R.string.weibo_write_title));
		((ImageButton) findViewById(R.id.id_weibo_new_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((ImageButton) findViewById(R.id.id_weibo_new_write))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SessionManager.isLoggedIn(WeiboWriteActivity.this)) {
							String text = editText.getText().toString();
							new SendWeiboTask().execute(text);
						} else {
							authorize();
						}
					}
				});
	}

	/**
	 * 发送微博的异步任务类
	 * 
	 */
	private class SendWeiboTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			WeiboApi api = WeiboApi.getInstance();

			String text = params[0];
			// Text longer than 135 characters is cut to 135 before sending. Text that
			// AppContextHolder.isEmpty rejects returns the empty-message string without any API
			// call.
			if (text != null && text.length() > 135) {
				text = text.substring(0, 135);
			} else if (AppContextHolder.isEmpty(text)) {
				return getString(R.string.weibo_empty);
			}

			String weiboId = String.valueOf(statusId);

			String result = "";
			try {
				if (operation != -1
						&& operation != 4) {
					if (operation == 1) {
						api.repost(text, weiboId);
					}

					else if (operation == 3) {
						api.comment(text, weiboId);
					}
				} else {
					if (text != null && text.length() > 135) {
						text = text.substring(0, 135)
								+ "@示例账号";
					} else {
						text = text + "@示例账号";
					}
					if (imageFile == null) {
						api.postStatus(text);
					} else {
						api.postStatusWithImage(text, imageFile);
					}
				}
				result = getString(R.string.weibo_sent);
			} catch (Exception e) {
				result = getString(R.string.weibo_send_failed);
				Logger.log(tag, e.getMessage(), e);

				// Takes the outermost {...} from the exception message and, if it parses as JSON
				// with an error field, adds that text on a new line. Any failure here leaves the
				// generic message.
				try {
					String error = e.getMessage().substring(
							e.getMessage().indexOf("{"),
							e.getMessage().lastIndexOf("}") + 1);
					JSONObject object = new JSONObject(error);

					if (object.has("error")) {
						result += "\n";
						result += object.getString("error");
					}
				} catch (Exception e2) {
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			ToastUtil.show(result);
			// Success is detected by comparing the result with the sent string, so only a
			// completed send closes the screen.
			if (result.equals(getString(R.string.weibo_sent))) {
				finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
	}

	private void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, pickRequestCode);
	}

	private void captureImage() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File imageDir = new File(AppConfig.getImageDir());
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			// The camera writes to a fixed temp.png in the app image directory, so each capture
			// overwrites the previous one.
			tempFile = new File(AppConfig.getImageDir() + "temp.png");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, captureRequestCode);
		} catch (Exception e) {
			Logger.log(tag, e.getMessage(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(tag, requestCode + "--------------onActivityResult--------------" + resultCode);
		if (resultCode == RESULT_OK) {
			if (requestCode == captureRequestCode) {
				Uri selectedImage = Uri.fromFile(tempFile);
				// For a capture, the file passed as EXTRA_OUTPUT is used rather than anything in
				// the returned intent.
				imageFile = tempFile;
			} else if (requestCode == pickRequestCode) {
				Uri selectedImage = data.getData();

				if (selectedImage != null) {
					try {
						// Resolves the content URI to a file path through the MediaStore DATA
						// column, because the upload needs a File.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(selectedImage,
								filePathColumn, null, null, null);
						int columnIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String picturePath = cursor.getString(columnIndex);
						Logger.debug(tag, "File Path:" + picturePath);
						imageFile = new File(picturePath);
					} catch (Exception e) {
						Logger.log(tag, e.getMessage(), e);
					}
				}
			}

			try {
				if (imageFile != null) {
					FileInputStream inputStream = new FileInputStream(imageFile);

					// Decodes a preview sized to 50dp rather than the full image, for example 150
					// pixels on a screen with density 3.
					int targetSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
					
					bitmap = SampledBitmapDecoder.decodeSampledBitmap(inputStream, targetSize, targetSize);
				}
			} catch (FileNotFoundException e) {
				Logger.log(tag, e.getMessage(), e);
			}
			// If no decode ran this time, bitmap keeps its earlier value, so the previous preview
			// stays shown.
			if (bitmap != null) {
				picPreview.setImageBitmap(bitmap);
				picPreview.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_write);
		hideTitleBar();
		setupHeader();
		limitText = (TextView) findViewById(R.id.tv_text_limit);
		editText = (EditText) findViewById(R.id.et_mblog);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.weibo_sending));
		insertPicButton = (ImageView) findViewById(R.id.ib_insert_pic);
		insertLocalPicButton = (ImageView) findViewById(R.id.ib_insert_localpic);

		picPreview = (ImageView) findViewById(R.id.iv_insertpic);

		editText.addTextChangedListener(textWatcher);
		insertPicButton.setOnClickListener(clickListener);
		insertLocalPicButton.setOnClickListener(clickListener);
		picPreview.setOnClickListener(clickListener);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		// A share intent becomes operation 4. It prefills the shared text and attaches a file:
		// stream unless that file lies inside the app's own data directory.
		if (action != null && action.equals(Intent.ACTION_SEND)
				&& bundle != null) {
			operation = 4;

			String text = bundle.getString(Intent.EXTRA_TEXT);
			editText.setText(text);

			Uri stream = bundle.getParcelable(Intent.EXTRA_STREAM);
			String filePath = stream != null && "file".equals(stream.getScheme()) ? stream.getPath() : null;
			if (filePath != null) {
				File sharedFile = new File(filePath);
				if (!isInAppDataDir(sharedFile)) {
					imageFile = sharedFile;
				}
			}
		} else if (bundle != null) {
			operation = bundle.getInt("OPERATION");
			if (operation == 3) {
				statusId = bundle.getLong("STATUS_ID");
			} else if (operation == 1) {
				StatusModel status = (StatusModel) bundle
						.getSerializable("STATUS");
				// Reposting a status that is itself a retweet targets the retweeted status; both
				// branches prefill the text.
				if (status.getRetweetId() != -1) {
					editText.setText(status.getText());
					statusId = status.getRetweetId();
				} else {
					editText.setText(status.getText());
					statusId = status.getId();
				}
			}
		}

	}

	/**
	 * Canonical paths resolve symlinks and .. segments before the prefix test. The separator
	 * suffix keeps a sibling directory whose name merely starts with the data directory's name
	 * from matching. If the paths cannot be resolved, the file counts as inside and is not
	 * attached.
	 */
	private boolean isInAppDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			Logger.log(tag, e.getMessage(), e);
			return true;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the paths and preview stored by onSaveInstanceState; picPreview is already
		// assigned, because onCreate runs before this.
		String path = savedInstanceState.getString("tempfile");
		String imagePath = savedInstanceState.getString("filepath");
		bitmap = savedInstanceState.getParcelable("bitmap");
		if (path != null) {
			tempFile = new File(path);
		}
		if (imagePath != null) {
			imageFile = new File(imagePath);
		}
		if (bitmap != null) {
			picPreview.setImageBitmap(bitmap);
			picPreview.setVisibility(View.VISIBLE);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (tempFile != null) {
			outState.putString("tempfile", tempFile.getPath());
		}

		if (imageFile != null) {
			outState.putString("filepath", imageFile.getPath());
		}

		if (bitmap != null) {
			outState.putParcelable("bitmap", bitmap);
		}
		super.onSaveInstanceState(outState);
	}

}
