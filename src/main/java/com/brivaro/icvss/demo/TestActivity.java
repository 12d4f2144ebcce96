/*
 * A demo screen that drives a device SDK user session from a list menu: tapping a row runs the SDK
 * call whose ACTION_* value equals the row position. onCreate sets the layout, binds views, loads
 * the username, app key and keyId from preferences, and then obtains the shared user instance. SDK
 * callbacks arrive through the listener methods and are posted to handler. The handler parses each
 * JSON reply by its "method" field and stores the login state, bindId, userId, alarm and ring ids
 * and the add-device request state, which later menu actions read. The actions depend on this
 * order: login, then the device list, then the alarm or ring lists before any thumbnail or delete
 * action. onDestroy logs out and releases the module.
 */
package com.brivaro.icvss.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.brivaro.icvss.utils.ELog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity implements
		AdapterView.OnItemClickListener, ICVSSListener {

	/**
	 * Each ACTION_* value is the index of its row in MENU_ITEMS, because onItemClick switches on
	 * the clicked position, so inserting or reordering menu text requires renumbering these
	 * constants.
	 */
	private static final int ACTION_LOGIN = 0;

	/**
	 * Has the same value 0 as ACTION_LOGIN, and it is the name the switch uses for the login row,
	 * so only one of the two names can label that case.
	 */
	private static final int ACTION_LOGIN_DUPLICATE = 0;
	private static final int ACTION_ADD_DEVICE = 1;
	private static final int ACTION_CONFIRM_ADD_DEVICE = 2;
	private static final int ACTION_GET_DEVICE_LIST = 3;
	private static final int ACTION_GET_DEVICE_INFO = 4;
	private static final int ACTION_SET_DEVICE_NICK = 5;
	private static final int ACTION_VIDEO_CALL = 6;

	private static final int ACTION_ENABLE_PIR = 7;

	private static final int ACTION_DOORBELL_LIGHT = 8;

	private static final int ACTION_DOORBELL_RINGTONE = 9;

	private static final int ACTION_GET_PIR_INFO = 10;

	private static final int ACTION_SET_PIR_INFO = 11;

	private static final int ACTION_GET_ALARM_LIST = 12;

	private static final int ACTION_GET_PVID_THUMB = 13;

	private static final int ACTION_GET_FID_THUMB = 14;

	private static final int ACTION_DELETE_ALARM = 15;

	private static final int ACTION_GET_RING_PICTURE = 16;

	private static final int ACTION_GET_RING_RECORDS = 17;

	private static final int ACTION_DELETE_RING_RECORD = 18;

	private static final int ACTION_UPLOAD_DEVICE_LOG = 19;

	private static final int ACTION_UPGRADE_DEVICE = 20;

	private static final int ACTION_RESTART_DEVICE = 21;

	private static final int ACTION_DELETE_DEVICE = 22;

	private static final int ACTION_CHECK_LOGIN = 23;

	private static final int ACTION_LOGOUT = 24;

	private static final int ACTION_GET_SDK_VERSION = 25;

	/**
	 * The last row, 26, is the only row other than login that can be used before login, so
	 * parameters can be set while offline.
	 */
	private static final int ACTION_OPEN_USER_INFO = 26;

	/**
	 * 本地数据存储文件
	 */
	// 存储 用户名(userId)
	public static final String PREF_USERNAME_KEY = "perferfs_username";
	// 存储 appkey
	public static final String PREF_APPKEY_KEY = "perferfs_appkey";
	/**
	 * Unlike the username and app key, keyId has no default, so a blank value blocks adding a
	 * device.
	 */
	public static final String PREF_KEY_ID_KEY = "perferfs_key_id";

	public static final String LOG_TAG = "TestActivity";
	public static final String DEFAULT_USERNAME = "demo_user";

	public static final String SERVER_ADDRESS = "thirdparty.sdkserver.example:8443";
	
	public static final String TEST_SERVER_ADDRESS = "thirdpartytest.sdkserver.example:8444";
	
	/**
	 * Holds 27 labels, indexes 0 to 26, and must stay aligned with the ACTION_* values above.
	 */
	private static final String[] MENU_ITEMS = new String[] { "登录", "添加设备",
			"确定添加设备", "获取设备列表", "获取设备详情", "修改设备昵称","视频拨打", "打开人体侦测",
			"打开门铃灯", "设置门铃声", "获取PIR详情", "设置PIR参数","获取报警消息列表", 
			"报警缩略图URL", "报警文件URL", "删除报警消息","门铃图片URL", "获取门铃记录", "删除门铃记录", 
			"设备日志上传","通知设备端远程升级", "远程重启", "删除设备", "用户是否在线",
			"退出登录","获取当前SDK版本号","配置参数"};

	public static final String DEFAULT_APPKEY = "sdk_demo";

	private ImageView qrImageView;

	private ListView menuListView;
	private MenuAdapter menuAdapter;

	private UserInfoPrefs prefs;

	private LayoutInflater layoutInflater;

	private EditText deviceNameEdit;

	public TextView statusText;

	private String username;
	private String appKey;
	private String keyId;

	private String wifiSsid;

	/**
	 * Static, so it is shared by every instance of this class. It is assigned in onCreate and set
	 * to null in onDestroy, so any use after destruction finds null.
	 */
	public static ICVSSUserInstance userInstance;

	public static final int MSG_RESPONSE = 0;

	public static final int MSG_DISCONNECT = 1;

	public static final int MSG_SHOW_QRCODE = 3;

	public static final int REQUEST_USER_INFO = 10001;

	/**
	 * Request id from the latest add-device request or result event, handed back when the user
	 * confirms the binding.
	 */
	private String addBdyReqId;

	/**
	 * Set together with userId from the first online entry of a device-list reply and cleared
	 * before each new list request. Actions that need either id check it with isBlank first.
	 */
	private String bindId;

	private String userId;

	/**
	 * The alarm-list parser replaces fids and pvids for each alarm that has a non-empty array, so
	 * after parsing they hold only the ids of the last such alarm.
	 */
	private List<String> fids = null;

	private List<String> pvids = null;

	private List<String> alarmIds = null;

	private List<String> ringFids = null;

	/**
	 * Becomes true only on a login reply with code 4000. Nothing in this class sets it back to
	 * false.
	 */
	private boolean loggedIn;

	public static final String ACTIVITY_RESULT_EXTRA_KEY = "activity_result_extra";
	
	/**
	 * Starts at 4004, which the confirm action reports as no bind request received. A request
	 * event sets it to 4000 and a result event sets it to the server code, where 4407 is reported
	 * as a successful binding.
	 */
	private int addBdyCode = 4004;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view lookups in bindViews depend on this layout being set first.
		setContentView(R.layout.demo_main);
		bindViews();
		initData();
		// Obtained after initData, and it must exist before any menu tap, because every action
		// calls through it.
		userInstance = UserICVSSModule.getInstance(this).getUserInstance();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ELog.v(LOG_TAG, " onDestroy start ");
		//结束当前用户连接状态
		userInstance.brivaroUserLogOut();
		//释放资源，断开连接
		UserICVSSModule.getInstance(this).release();
		// Cleared after release so the static field does not point at a released session.
		userInstance = null;
	}

	private void bindViews() {
		statusText = (TextView) findViewById(R.id.status_text);
		qrImageView = (ImageView) findViewById(R.id.qr_image);
		menuListView = (ListView) findViewById(R.id.menu_list);
	}

	private void initData() {

		layoutInflater = getLayoutInflater();

		// The SSID is read once at init and reused for the add-device dialog label and the QR
		// code, so a network change after startup is not reflected.
		WifiManager wifimanager = (WifiManager) this
				.getSystemService(WIFI_SERVICE);

		wifiSsid = getWifiSsid(wifimanager);

		prefs = new UserInfoPrefs(this);
		username = prefs.getString(PREF_USERNAME_KEY);
		appKey = prefs.getString(PREF_APPKEY_KEY);
		keyId = prefs.getString(PREF_KEY_ID_KEY);
		// A null or empty username or app key falls back to the demo defaults. keyId is left as
		// stored.
		if (username == null || username.equals("")) {
			username = DEFAULT_USERNAME;
		}
		if (appKey == null || appKey.equals("")) {
			appKey = DEFAULT_APPKEY;
		}
		Log.i(LOG_TAG, " ---- preferfsUserName: ----" + username);
		Log.i(LOG_TAG, " ---- preferfsAppkey: ----" + appKey);
		Log.i(LOG_TAG, " ---- preferfsKeyId: ----" + keyId);

		// initData runs again after the settings screen returns, so the adapter and click listener
		// are created only once and later calls just refresh the list.
		if (menuAdapter == null) {
			menuAdapter = new MenuAdapter();
			menuListView.setAdapter(menuAdapter);
			menuListView.setOnItemClickListener(this);
		} else {
			menuAdapter.notifyDataSetChanged();
		}
	}

	public class MenuAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		@Override
		public int getCount() {
			return MENU_ITEMS.length;
		}

		/**
		 * position must be in 0..26, otherwise the array access throws.
		 */
		public String getItemText(int position) {
			return MENU_ITEMS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// A recycled row reuses the ViewHolder stored in its tag, which avoids inflating and
			// looking up the label again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TestActivity.this).inflate(
						R.layout.demo_menu_item, null);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.label.setText(getItemText(position));
			return convertView;
		}

		class ViewHolder {
			public TextView label;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		// Clears any QR code left from an earlier add-device attempt on every tap.
		qrImageView.setImageBitmap(null);
		if (!isNetworkConnected(TestActivity.this)) {
			statusText.setText("无网络连接");
			return;
		}

		//除登陆，其余功能只有登录之后才可使用
		if (position > 0 && loggedIn == false && position != ACTION_OPEN_USER_INFO) {
			Toast.makeText(this, "error, offline", Toast.LENGTH_SHORT).show();
			return;
		}

		// These flags let a case break out early and report a missing id with a single toast after
		// the switch.
		boolean uidIsNull = false;
		boolean bidIsNull = false;
		switch (position) {
		case ACTION_LOGIN_DUPLICATE: // login
			statusText.setText("登录中...");
			userInstance.brivaroLogin(TestActivity.this, getString(R.string.icvss_server_address), username,appKey);
			break;
		case ACTION_ADD_DEVICE:
			// keyId is required because the QR bitmap built in MSG_SHOW_QRCODE encodes it.
			if (null == keyId || keyId.equals("")) {
				statusText.setText("二维码缺失KeyId,请前往“配置参数界面”设置参数");
				return;
			}

			LinearLayout layout = (LinearLayout) layoutInflater.inflate(
					R.layout.demo_add_device, null);

			TextView wifiNameText = (TextView) layout
					.findViewById(R.id.wifi_name);
			wifiNameText.setText("当前WiFi:\t" + wifiSsid);

			// Kept in a field so the dialog's OK listener can read the name typed in this layout.
			deviceNameEdit = (EditText) layout
					.findViewById(R.id.devie_name_input);

			showInputDialog(layout, "添加设备");
			break;
		case ACTION_CONFIRM_ADD_DEVICE:
			ELog.v(LOG_TAG,"addBdyCode: ",  addBdyCode);
			
			// Example: before any request event the code is 4004, so nothing is sent. After a
			// request event it is 4000, so the tap acknowledges addBdyReqId. After a result of
			// 4407 it only reports success.
			if (addBdyCode == 4004) {
				statusText.setText("未收到绑定请求");
				break;
			}
			
			if (addBdyCode == 4407) {
				statusText.setText("设备绑定成功");
				break;
			}
			
			// 可选择性的进行二次确认 btype (1: yes, 0:no)
			userInstance.brivaroAckAddResponse(addBdyReqId, 1);
			break;
		case ACTION_GET_DEVICE_LIST:
			// Cleared before the request so a reply without an online device leaves both ids blank
			// instead of stale.
			bindId = null;
			userId = null;
			userInstance.brivaroGetDeviceList();
			break;
		case ACTION_GET_DEVICE_INFO:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}
			// brivaroGetDeviceInfo 实际传参的变量命名是 uid
			userInstance.brivaroGetDeviceInfo(userId);
			break;
		case ACTION_SET_DEVICE_NICK:

			if (StringUtils.isBlank(bindId)) {
				bidIsNull = true;
				break;
			}

			userInstance.brivaroSetDeviceNick(bindId, "devTest001");
			break;
		case ACTION_VIDEO_CALL:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}

			// The device is passed to the call screen as the "uid" extra. The screen runs its own
			// flow, and its end is signalled by the broadcast sent from the "call" reply handler.
			Intent intent = new Intent(this, VideoCallActivity.class);
			intent.putExtra("uid", userId);
			this.startActivity(intent);

			break;
		case ACTION_ENABLE_PIR:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}

			userInstance.brivaroSetPirEnable(userId, 1);
			break;
		case ACTION_DOORBELL_LIGHT:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}

			userInstance.brivaroSetDoorbellLight(userId, 1);
			break;
		case ACTION_DOORBELL_RINGTONE:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}

			userInstance.brivaroSetDoorbellRingtone(userId, 1);
			break;
		case ACTION_GET_PIR_INFO:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}

			userInstance.brivaroGetDevicePirInfo(userId);
			break;
		case ACTION_SET_PIR_INFO:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}

			userInstance.brivaroSetDevicePirInfo(userId, 5, 1, 3, 5, 3, 0);
			break;
		case ACTION_GET_ALARM_LIST:
			/**
			 * 注：此处 若无alarms，功能使用无效。需通过其他方式生成
			 */
			if (StringUtils.isBlank(bindId)) {
				bidIsNull = true;
				break;
			}

			// time0 ：起始查询时间(单位ms)，time1：结束查询时间。
			long time0 = System.currentTimeMillis() - 86400000;
			long time1 = System.currentTimeMillis();
			// The query window runs from 86,400,000 ms (24 h) before now up to now.
			userInstance.brivaroGetAlarmMessageList(bindId, time0, time1, 10);
			break;
		case ACTION_GET_PVID_THUMB:

			if (StringUtils.isBlank(bindId)) {
				bidIsNull = true;
				break;
			}

			// Uses the first pvid from the last parsed alarm, so this works only after an
			// alarm-list reply has filled pvids.
			if (pvids != null && pvids.size() > 0) {
				ELog.v(LOG_TAG, "pvids.size(): ", pvids.size());

				// Both the pvid row and the fid row call the same thumbnail URL method, differing
				// only in which id list supplies the first entry.
				URL url = userInstance.brivaroGetThumbUrl(pvids.get(0), bindId);
				statusText.setText(url.toString());
			} else {
				Toast.makeText(this, "error, pvids", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case ACTION_GET_FID_THUMB:

			if (StringUtils.isBlank(bindId)) {
				bidIsNull = true;
				break;
			}

			if (fids != null && fids.size() > 0) {
				ELog.v(LOG_TAG, "fids.size(): ", fids.size());
				URL url = userInstance.brivaroGetThumbUrl(fids.get(0), bindId);
				statusText.setText(url.toString());
			} else {
				Toast.makeText(this, "error, fids", Toast.LENGTH_SHORT).show();
				return;
			}

			break;
		case ACTION_DELETE_ALARM:

			if (StringUtils.isBlank(bindId)) {
				bidIsNull = true;
				break;
			}

			// The first id is removed from the local list before the delete request is sent, so
			// repeated taps delete successive alarms whatever the server answers.
			if (alarmIds != null && alarmIds.size() > 0) {
				ELog.e(LOG_TAG, "aids.size: ", alarmIds.size());
				String alarmId = alarmIds.get(0);
				alarmIds.remove(alarmId);
				userInstance.brivaroDelAlarmMessage(bindId,
						new String[] { alarmId }, 0);
			} else {
				Toast.makeText(this, "error, aids", Toast.LENGTH_SHORT).show();
				return;
			}

			break;
		case ACTION_GET_RING_PICTURE:

			if (StringUtils.isBlank(bindId)) {
				bidIsNull = true;
				break;
			}

			// Reads the first ring fid without removing it, while the ring-record delete below
			// removes from the same list, so a delete changes which picture this row shows.
			if (ringFids != null && ringFids.size() > 0) {
				ELog.e(LOG_TAG, "ringFids.size: ", ringFids.size());
				URL url = userInstance.brivaroGetRingPicture(ringFids.get(0),
						bindId);
				statusText.setText(url.toString());
			} else {
				Toast.makeText(this, "error, ringFids", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			break;
		case ACTION_GET_RING_RECORDS:

			if (StringUtils.isBlank(bindId)) {
				bidIsNull = true;
				break;
			}

			// time0 ：起始查询时间(单位ms),time1：结束查询时间。
			long time2 = System.currentTimeMillis() - 86400000;
			long time3 = System.currentTimeMillis();
			// The same 24-hour window as the alarm list.
			userInstance.brivaroGetRingRecordList(bindId, time2, time3, 10);
			break;
		case ACTION_DELETE_RING_RECORD:

			if (StringUtils.isBlank(bindId)) {
				bidIsNull = true;
				break;
			}

			if (ringFids != null && ringFids.size() > 0) {
				ELog.e(LOG_TAG, "ringFids.size: ", ringFids.size());
				String ringFid = ringFids.get(0);
				// As with alarms, the fid leaves the local list before the server confirms the
				// deletion.
				ringFids.remove(ringFid);
				userInstance.brivaroDelRingRecord(bindId, new String[] { ringFid },
						0);
			} else {
				Toast.makeText(this, "error, ringFids", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			break;
		case ACTION_UPLOAD_DEVICE_LOG:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}

			userInstance.brivaroDeviceLogUpload(userId);
			break;
		case ACTION_UPGRADE_DEVICE:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}

			userInstance.brivaroUpgradeDevice(userId);

			break;
		case ACTION_RESTART_DEVICE:

			if (StringUtils.isBlank(userId)) {
				uidIsNull = true;
				break;
			}

			userInstance.brivaroRestartDevice(userId);
			break;

		case ACTION_DELETE_DEVICE:
			if (StringUtils.isBlank(bindId)) {
				bidIsNull = true;
				break;
			}

			userInstance.brivaroDelDevice(bindId);
			break;

		case ACTION_CHECK_LOGIN:
			// Returns synchronously, so the result is shown without waiting for a reply.
			boolean isLogin = userInstance.brivaroIsLogin();
			statusText.setText(String.valueOf(isLogin));
			break;

		case ACTION_LOGOUT:
			statusText.setText("退出登录");
			userInstance.brivaroUserLogOut();
			break;

		case ACTION_GET_SDK_VERSION:
			String version = userInstance.getBrivaroSdkVersion();
			statusText.setText("当前版本：" + version);
			break;
		case ACTION_OPEN_USER_INFO:
			Intent userInfo = new Intent(this, UserInfoManifestActivity.class);
			// The settings screen reports back through onActivityResult, which reloads the
			// preferences when its boolean extra is true.
			startActivityForResult(userInfo, REQUEST_USER_INFO);
			break;

		default:
			break;
		}

		// Checked after the switch, so one toast covers every case that needed an id it did not
		// have.
		if (uidIsNull) {
			Toast.makeText(this, "error, uid is null", Toast.LENGTH_SHORT)
					.show();
		}

		if (bidIsNull) {
			Toast.makeText(this, "error, bid is null", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Created on the thread that constructs the activity, so every view update from SDK callbacks
	 * runs on that thread's looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESPONSE:

				JSONObject response = (JSONObject) msg.obj;
				statusText.setText(response.toString());
				// optString returns an empty string for a missing key, so the method.equals checks
				// below never call a method on null.
				String method = response.optString("method");

				// ==================login ====================================
				if ("login".equals(method)) {
					int code = response.optInt("code");
					ELog.e(LOG_TAG, "code: ", code);
					if (code == 4000) {
						loggedIn = true;
					}
					break;
				}

				// ==================bdylist ====================================
				if (method.equals("bdylist")) {

					// Only the first online device is used. Any further entries are ignored.
					JSONArray onlines = response.optJSONArray("onlines");

					JSONObject online = onlines.optJSONObject(0);
					if (null != online) {
						// The null fallback keeps a missing key as null, which isBlank treats as
						// absent.
						bindId = online.optString("bid", null);
						userId = online.optString("uid", null);
						if (bindId != null && userId != null) {
							ELog.e(LOG_TAG, "uid: ", userId, "\t bid: ",
									bindId);
						}
					}
					break;
				}

				// ==================almlist====================================
				if ("almlist".equals(method)) {
					JSONArray alarms = response.optJSONArray("alarms");
					if (null != alarms && alarms.length() > 0) {
						final int len = alarms.length();
						// A new alarmIds list is created only when the reply has alarms. Example:
						// alarms [{fid:[a,b]},{fid:[c]}] leave fids as [c], and alarmIds gets one
						// entry per alarm, including null for a missing "aid".
						alarmIds = new ArrayList<String>();
						for (int i = 0; i < len; i++) {
							JSONObject alarm = alarms.optJSONObject(i);
							if (null != alarm) {
								String aid = alarm.optString("aid", null);
								alarmIds.add(aid);
								JSONArray fidArray = alarm.optJSONArray("fid");
								if (null != fidArray && fidArray.length() > 0) {
									fids = new ArrayList<String>();
									final int fidsize = fidArray.length();
									for (int j = 0; j < fidsize; j++) {
										try {
											fids.add(fidArray.getString(j));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								JSONArray pvidArray = alarm
										.optJSONArray("pvid");
								if (null != pvidArray && pvidArray.length() > 0) {
									pvids = new ArrayList<String>();
									final int fidsize = pvidArray.length();
									for (int k = 0; k < fidsize; k++) {
										try {
											pvids.add(pvidArray.getString(k));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}

						if (alarmIds != null) {
							for (int aidx = 0; aidx < alarmIds.size(); aidx++) {
								ELog.i(LOG_TAG, alarmIds.get(aidx));
							}
						}

						if (fids != null) {
							for (int fidx = 0; fidx < fids.size(); fidx++) {
								ELog.i(LOG_TAG, fids.get(fidx));
							}
						}

						if (pvids != null) {
							for (int j = 0; j < pvids.size(); j++) {
								ELog.i(LOG_TAG, "pvids: ", pvids.get(j));
							}
						}

					} else {
						ELog.w(LOG_TAG, "not found alarms");
					}

					break;
				}

				if ("ringlist".equals(method)) { // rings (fids)
					JSONArray rings = response.optJSONArray("rings");

					if (null != rings && rings.length() > 0) {
						final int len = rings.length();
						// Sized to the ring count. A ring without "fid" adds null, and null
						// entries later fail the URL or delete call.
						ringFids = new ArrayList<String>(len);

						ELog.e(LOG_TAG, "len:", len);
						ELog.e(LOG_TAG, rings.toString());

						for (int i = 0; i < len; i++) {
							JSONObject ring = rings.optJSONObject(i);
							if (null != ring) {
								String ringFid = ring.optString("fid", null);
								ringFids.add(ringFid);
							}
						}

						if (ringFids != null) {
							for (int rfidx = 0; rfidx < ringFids.size(); rfidx++) {
								ELog.i(LOG_TAG, "ringFids: ",
										ringFids.get(rfidx));
							}
						}
					} else {
						ELog.w(LOG_TAG, "not found rings");
					}
					break;
				}

				// Setting 4000 moves the confirm action from reporting no request to sending the
				// acknowledgement. The QR code is cleared because the device has already been
				// scanned.
				if (method.equals("on_addbdy_req")) {
					addBdyCode = 4000;
					qrImageView.setImageBitmap(null);
					addBdyReqId = response.optString("reqid", null);

					break;
				}

				// Keeps the reply's code, so the next confirm tap reports 4407 as success and
				// sends an acknowledgement for any other code except 4004.
				if (method.equals("on_addbdy_result")) {

					addBdyReqId = response.optString("reqid", null);
					addBdyCode = response.optInt("code");
					break;
				}

				if ("call".equals(method)) {

					String state = null;
					try {
						// If "sid" is missing, the exception skips reading "state", so no
						// broadcast is sent.
						response.getString("sid");
						state = response.getString("state");
						response.optString("to");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (null != state && state.equals("close")) {
						// When the call state is "close", an "onCallResult" broadcast carries code
						// 4000 to any registered receiver.
						Intent intents = new Intent("onCallResult");
						intents.putExtra("code", 4000);
						sendBroadcast(intents); // 发送视频呼叫广播
					}
				}
				// Methods matched by none of the branches fall through to here after the status
				// text has shown the raw reply.
				break;
			case MSG_DISCONNECT:

				String disConnMsg = (String) msg.obj;
				statusText.setText(disConnMsg);

				break;

			case MSG_SHOW_QRCODE:

				String qrCodeText = (String) msg.obj;
				statusText.setText("请扫描二维码");

				// Combines the SSID, the device name typed in the dialog, keyId and the username
				// into the QR bitmap shown to the device camera.
				Bitmap bitmap = userInstance.brivaroCreateQrcode(wifiSsid,
						qrCodeText, keyId, username, 5, 230);

				qrImageView.setImageBitmap(bitmap);
				break;
			}
		}
	};

	@Override
	public void onMeaasgeResponse(JSONObject msg) {
		// Replies are not handled here but posted to handler, so parsing and view changes happen
		// on the handler's thread, in arrival order.
		Message msgs = new Message();
		msgs.obj = msg;
		msgs.what = MSG_RESPONSE;
		handler.sendMessage(msgs);
	}

	@Override
	public void onDisconnect(int errorId) {
		// The same fixed text is shown whatever errorId is reported.
		Message msg = new Message();
		msg.what = MSG_DISCONNECT;
		msg.obj = "与服务器断开连接";
		handler.sendMessage(msg);
	}

	@Override
	public void onPingPong(int errorId) {
		ELog.i(LOG_TAG, " onPingPong..Code: ", errorId);
	}

	/**
	 * Returns true if either Wi-Fi or mobile data reports CONNECTED.
	 */
	public boolean isNetworkConnected(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo.State wifi = mWifi.getState();
		boolean isConnect = false;
		// Wifi
		if (NetworkInfo.State.CONNECTED == wifi) {
			isConnect = true;
		}
		// mobile

		NetworkInfo mMobile = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Without mobile network info, the mobile state copies the Wi-Fi state, so the result then
		// depends on Wi-Fi alone.
		NetworkInfo.State mobile = wifi;
		if (null != mMobile) {
			mobile = mMobile.getState();
		}

		if (NetworkInfo.State.CONNECTED == mobile) {
			isConnect = true;
		}
		return isConnect;

	}

	private void showInputDialog(View view, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		if (view != null) {
			builder.setView(view);
		}

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Instead of drawing the QR code here, the click listener posts MSG_SHOW_QRCODE,
				// so QR creation follows the same handler path as SDK events.
				String qrCodeText = deviceNameEdit.getText().toString();
				Message msg = new Message();
				msg.what = MSG_SHOW_QRCODE;
				msg.obj = qrCodeText;
				handler.sendMessage(msg);

				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}

	public String getWifiSsid(WifiManager wifimanager) {
		String ret = null;
		WifiInfo wifiInfo = wifimanager.getConnectionInfo();
		if (wifiInfo != null) {
			ret = wifiInfo.getSSID();
			// Android returns the SSID in double quotes when it can be read as UTF-8, for example
			// "\"HomeNet\"" becomes HomeNet after stripping.
			if (ret != null && ret.indexOf("\"") != -1) {
				ret = ret.replaceAll("\"", "");
			}
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(LOG_TAG, " ---- onActivityResult start ---- ");
		// requestCode and resultCode are not checked. Any result carrying the extra set to true
		// reloads the preferences and the menu.
		if (null != data) {
			boolean bo = data
					.getBooleanExtra(ACTIVITY_RESULT_EXTRA_KEY, false);
			Log.v(LOG_TAG, " ---- onActivityResult bo: ---- " + bo);
			if (bo) {
				initData();
			}
		}
	}
}
