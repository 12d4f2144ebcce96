/*
 * Lets the user edit and save a username, an AppKey and a KeyId. onCreate inflates the layout,
 * binds the three text fields and the submit button, and then fills the fields from UserInfoPrefs.
 * On submit, the fields are read and an empty KeyId is refused with a toast. Otherwise all three
 * values are written under the same preference keys they were loaded from, RESULT_OK is returned
 * with a boolean extra, and the activity finishes.
 */
package com.brivaro.icvss.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblanix.gateway2.R;

/**用户信息配置界面，保存用户名、AppKey 和 KeyId */
public class UserInfoManifestActivity extends Activity implements
		View.OnClickListener {

	public static final String TAG = "UserInfoManifestActivity";

	private UserInfoPrefs mPrefs;
	// 用户名
	private String mUsername;
	// AppKey
	private String mAppkey;
	// KeyId
	private String mKeyId;

	// 材料控件声明
	private EditText mEdtUsername;
	private EditText mEdtAppkey;
	private EditText mEdtKeyId;
	// 按钮控件声明
	private Button mBtnOkSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews, because findViewById looks up the views
		// inside it.
		setContentView(R.layout.demo_user_info);
		// 初始化控件
		initViews();
		// 获取用户相关信息
		getUserInfoPrefs();

	}

	// 准备控件
	private void initViews() {
		mEdtUsername = (EditText) findViewById(R.id.username);
		mEdtAppkey = (EditText) findViewById(R.id.app_key);
		mEdtKeyId = (EditText) findViewById(R.id.feedbackEditText3);
		// 按钮
		mBtnOkSubmit = (Button) findViewById(R.id.feedbackBtn);
		mBtnOkSubmit.setOnClickListener(this);

	}

	/**
	 * Runs after initViews because it writes into the text fields. A key that was never saved
	 * reads back as null and leaves its field as it is.
	 */
	private void getUserInfoPrefs() {
		mPrefs = new UserInfoPrefs(this);
		// 用户名
		mUsername = mPrefs.getString("perferfs_username");
		// appKey
		mAppkey = mPrefs.getString("perferfs_appkey");
		// keyId
		mKeyId = mPrefs.getString("perferfs_key_id");
		if (null != mUsername) {
			mEdtUsername.setText(mUsername);
		}
		if (null != mAppkey) {
			mEdtAppkey.setText(mAppkey);
		}
		if (null != mKeyId) {
			mEdtKeyId.setText(mKeyId);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.feedbackBtn:
			// 对KeyId 判空即可
			mUsername = mEdtUsername.getText().toString();
			mAppkey = mEdtAppkey.getText().toString();
			mKeyId = mEdtKeyId.getText().toString();
			// Only KeyId blocks saving; an empty username or AppKey is stored as an empty string.
			if (mKeyId.equals("") || mKeyId == null) {
				Toast.makeText(this, "KeyId \u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			} else {

				Log.i(TAG, " ---- preferfsUserName: ----" + mUsername);
				// The AppKey itself is kept out of the log: a non-empty key logs as *** and an
				// empty one logs as nothing.
				Log.i(TAG, " ---- preferfsAppkey: ----" + (mAppkey.length() > 0 ? "***" : ""));
				Log.i(TAG, " ---- preferfsKeyId: ----" + mKeyId);

				// 存储数据
				mPrefs.putString("perferfs_username",
						mUsername);
				mPrefs.putString("perferfs_appkey",
						mAppkey);
				mPrefs.putString("perferfs_key_id", mKeyId);

				/* 将配置结果返回给调用的Activity */
				Intent aIntent = new Intent();
				// The calling activity can read this extra from the result intent to learn that
				// the configuration was saved.
				aIntent.putExtra("activity_result_extra", true);
				setResult(Activity.RESULT_OK, aIntent);
				UserInfoManifestActivity.this.finish();

			}

			break;
		default:
			break;
		}

	}
}
