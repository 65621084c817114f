/*
 * Signs a user in with a phone number and a code requested from the server. SendCodeTask calls
 * WeatherApi.getValidationCode and disables the send button while the request runs; on success it
 * starts a 120-second countdown that shows the seconds left and then re-enables the button.
 * LoginTask sends the phone number and code through WeatherApi.userLogin. On success it stores a
 * User holding the phone number and the uuid returned in the result's info, saves it with
 * CacheStore, returns it under the "user" extra with RESULT_OK, and finishes. Both tasks show a
 * LoadingDialog during their request.
 */
package com.mirito.wxweather.ui.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.common.lib.ui.ToastUtil;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.User;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.mirito.wxweather.util.AppUtils;
import com.mirito.wxweather.view.LoadingDialog;

public class LoginActivity extends BaseTitleActivity implements View.OnClickListener {

	private EditText phoneInput;
	private EditText authCodeInput;
	private Button sendCodeButton;

	/**
	 * Created on the first successful code request and reused for later ones; cancelled in
	 * onDestroy.
	 */
	private CountDownTimer countDownTimer = null;
	private InputMethodManager inputMethodManager;

	/**
	 * true re-enables the button with a retry label. false only disables and recolours it, leaving
	 * the text for the countdown to overwrite.
	 */
	private void setSendCodeState(boolean canSend) {
		if (canSend) {
			sendCodeButton.setEnabled(true);
			sendCodeButton.setText("重新获取");
			sendCodeButton.setTextColor(getResources().getColor(R.color.blue1));
		} else {
			sendCodeButton.setEnabled(false);
			sendCodeButton
					.setTextColor(getResources().getColor(R.color.white));
		}
	}

	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.et_phone);
		authCodeInput = (EditText) findViewById(R.id.et_auth_code);
		sendCodeButton = (Button) findViewById(R.id.btn_send_auth_code);
		sendCodeButton.setOnClickListener(this);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	private void sendAuthCode() {

		String phoneNum = phoneInput.getText().toString();
		// Only the length is checked, and unlike login the text is not trimmed first, so
		// surrounding spaces count toward the 11 characters.
		if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
			ToastUtil.show(this, R.string.invalid_phone_num);
			return;
		}
		new SendCodeTask(phoneNum).execute();
	}

	private void login() {
		String phoneNum = phoneInput.getText().toString().trim();
		String authCode = authCodeInput.getText().toString().trim();
		// Both inputs were trimmed above, so a code made only of spaces is rejected as empty.
		if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
			ToastUtil.show(this, R.string.invalid_phone_num);
			return;
		}
		if (TextUtils.isEmpty(authCode)) {
			ToastUtil.show(this, R.string.need_valid_auth_code);
			return;
		}
		new LoginTask(phoneNum, authCode).execute();

	}

	class LoginTask extends
			AsyncTask<Void, Void, WxResult<String>> {

		String authCode;
		String phoneNum;
		LoadingDialog dialog;

		public LoginTask(String phoneNum, String authCode) {
			this.authCode = authCode;
			this.phoneNum = phoneNum;
			// The dialog is built when the task is constructed, on the UI thread in login().
			dialog = new LoadingDialog(LoginActivity.this);
		}

		protected WxResult<String> requestLogin(Void... params) {
			return WeatherApi.userLogin(phoneNum, authCode);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected WxResult<String> doInBackground(Void... params) {
			return requestLogin(params);
		}

		@Override
		protected void onPostExecute(WxResult<String> result) {
			handleLoginResult(result);
		}

		protected void handleLoginResult(WxResult<String> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				if (result.isResultOk()) {
					User user = new User();
					user.setPhoneNum(phoneNum);
					// The server's info string becomes the user's uuid, which other screens read
					// back from CacheStore.
					user.setUuid(result.getInfo());
					ToastUtil.show("登录成功");
					CacheStore.saveUser(user);
					// The launching Intent is reused as result data, and MemberActivity reads the
					// "user" extra from it.
					Intent data = getIntent();
					data.putExtra("user", user);
					setResult(RESULT_OK, data);
					finish();
				} else {
					ToastUtil.show(result.getMessage());
				}
			} else {
				AppUtils.checkNetwork();
			}
		}

	}

	class SendCodeTask extends
			AsyncTask<Void, Void, WxResult> {

		String phoneNum;
		LoadingDialog dialog;

		public SendCodeTask(String phoneNum) {
			this.phoneNum = phoneNum;
			dialog = new LoadingDialog(LoginActivity.this);
		}

		protected WxResult requestAuthCode(Void... params) {
			return WeatherApi.getValidationCode(phoneNum);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
			// The button is disabled before the request starts, so further taps cannot send
			// another request while this one runs.
			setSendCodeState(false);
		}

		@Override
		protected WxResult doInBackground(Void... params) {
			return requestAuthCode(params);
		}

		@Override
		protected void onPostExecute(WxResult result) {
			handleSendResult(result);
		}

		protected void handleSendResult(WxResult result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				if (result.isResultOk()) {
					ToastUtil.show(LoginActivity.this, "验证码获取成功");
					startCountDown();
				} else {
					// On a server-side failure the button becomes usable again at once. No
					// countdown is started.
					setSendCodeState(true);
					if (!TextUtils.isEmpty(result.getMessage())) {
						ToastUtil.show(LoginActivity.this, result.getMessage());
					}
				}
			} else {
				setSendCodeState(true);
				AppUtils.checkNetwork();
			}

		}

	}

	private void startCountDown() {
		if (countDownTimer == null) {
			// 120 * 1000 = 120000 ms in total, with onTick firing about every 1000 ms.
			countDownTimer = new CountDownTimer(120 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The remaining milliseconds are rounded to whole seconds. For example, 119600
					// ms gives 119.6, which rounds to 120.
					String timeText = String.valueOf(Math
							.round((float) millisUntilFinished / 1000));
					sendCodeButton.setText(timeText);
				}

				@Override
				public void onFinish() {
					// The text is cleared first, and setSendCodeState(true) then replaces it with
					// the retry label.
					sendCodeButton.setText("");
					setSendCodeState(true);
				}
			};
		}

		// When the timer is reused, start begins the 120-second span again from its full length.
		countDownTimer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_auth_code:
			sendAuthCode();
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitleText("用户授权");
		initViews();

		// Kept for onTouchEvent, which hides the keyboard on touches outside the inputs.
		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			// Stops further onTick and onFinish calls on sendCodeButton once the activity is gone.
			countDownTimer.cancel();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach the activity's onTouchEvent, and only the
		// initial press is acted on.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// The event is still passed to the base class, so hiding the keyboard does not consume it.
		return super.onTouchEvent(event);
	}

}
