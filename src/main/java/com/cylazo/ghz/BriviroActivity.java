package com.cylazo.ghz;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalvik.system.VMRuntime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

import org.briviro.core123.DeviceManager;
import org.briviro.core123.FeatureManager;
import org.briviro.core123.JavaApplicationManager;
import org.briviro.core123.OptionMenuManager;
import org.briviro.core123.VirtualDeviceManager;
import org.briviro.plugin.device.MIDPDevice;
import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.OptionMenuItem;
import org.briviro.util.PlatformRequestListener;

import unnamed._7723;

public class BriviroActivity extends Activity implements
		AndroidActivityProxy, PlatformRequestListener {
	/**
	 * Shared runtime singleton; initJAM registers this activity and listener on it, and the
	 * lifecycle callbacks forward pause and resume to it.
	 */
	private JavaApplicationManager jam = JavaApplicationManager.getInstance();
	/**
	 * Edit boxes added through registerEditText, without duplicates; changeContentView(View) hides
	 * the soft keyboard for each one before swapping the view.
	 */
	private java.util.ArrayList<EditText> editTexts = new java.util.ArrayList<EditText>();
	/**
	 * Ids returned by getId of the two option items that initActivity adds.
	 */
	public static final int OPTIONMENU_ABOUT = 64160, OPTIONMENU_EXIT = 64161;
	/**
	 * safeExit cancels both this id (255) and the one below it (254).
	 */
	public static final int RUNNING_NOTIFICATION_ID = 0xff;
	public static final String LOG_TAG = "Briviro";
	/**
	 * 12 * 1024 * 1024 = 12,582,912 bytes, passed with the 0.75 utilization to VMRuntime in
	 * initActivity.
	 */
	private static final int MIN_HEAP_SIZE = 12 * 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	/**
	 * Set in onCreate and read by the static IsHaveInternet, the showTipText toast and the dialog
	 * callbacks; it is null until the first onCreate.
	 */
	public static BriviroActivity instance;

	/**
	 * Record store name; createJ sets it to the app label before any rms_player_* call, which all
	 * open the store under this name.
	 */
	String str_jilu;
	/**
	 * Only value the record store keeps; true by default and whenever the store is recreated, and
	 * createJ sets it false and writes it.
	 */
	boolean is_dyc = true;
	/**
	 * showExit and showSMS open only while this is false and set it after show(); every button of
	 * the exit, SMS and save dialogs clears it again.
	 */
	public boolean isShownExit = false;
	public Typeface mFace;
	public Typeface mFace2;
	public Typeface mFace3;

	// ======================创建快捷方式
	public void addShortcut(Context context) {
		// Broadcasts only when hasShortcut finds no launcher row with the app's title; the
		// component is package + "." + local class name, e.g. com.cylazo.ghz.BriviroActivity.
		boolean isCreate = hasShortcut(context);
		if (!isCreate) {
			// 添加Action属性，表示调用的是系统的安装快捷方式的Action
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式名称
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context
					.getString(R.string.app_name));
			shortcutintent.putExtra("duplicate", false); // 不允许重复创建
			ComponentName comp = new ComponentName(context.getPackageName(),
					context.getPackageName() + "." + getLocalClassName());
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					new Intent(Intent.ACTION_MAIN).setComponent(comp));
			Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
					.fromContext(context, R.drawable.icon);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			context.sendBroadcast(shortcutintent);
		}
	}

	// 当前Activity中是否已经存在该快捷方式
	public boolean hasShortcut(Context context) {
		// Queries the launcher favorites provider for rows titled with the trimmed app name; a
		// null cursor counts as no shortcut, and finally closes the cursor on both return paths.
		String url = "content://com.android.launcher.settings/favorites?notify=true";
		Uri CONTENT_URI = Uri.parse(url);
		Cursor c = context.getContentResolver().query(CONTENT_URI,
				new String[] { "title", "iconResource" },
				"title=?",
				new String[] { context.getString(R.string.app_name).trim() },
				null);
		try {
			if (c != null && c.getCount() > 0) {
				return true;
			}
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public void changeContentView(int layoutId) {
		// Posted to the UI thread so runtime threads can call this; the swap happens later, not
		// before this method returns.
		runOnUiThread(new Runnable() {

			public void run() {
				BriviroActivity.this.setContentView(layoutId);
			}

		});
	}

	@Override
	public void changeContentView(View view) {
		// 切换之前需要将焦点从编辑框中去掉
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		for (EditText editText : editTexts) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		}
		// The keyboard is hidden on the calling thread first; setContentView and requestFocus then
		// run on the UI thread so the new view takes input focus.
		runOnUiThread(new Runnable() {

			public void run() {
				BriviroActivity.this.setContentView(view);
				view.requestFocus();
			}

		});
	}

	public AlertDialog.Builder builder1;

	/**
	 * Builds a non-cancelable dialog picked by type: 0 shows one OK button; 1 asks OK/Cancel, and
	 * OK posts what=2 to MyHandler, so handleMessage calls creatIsSave(2) to open the delete
	 * prompt; 2 deletes the save on OK. Any other type shows a dialog with no content or buttons.
	 */
	public void creatIsSave(int type) {
		builder1 = new AlertDialog.Builder(this);
		LinearLayout parentlayout = new LinearLayout(this);
		parentlayout.setOrientation(LinearLayout.VERTICAL);

		if (type == 0) {
			TextView dialogmessage = new TextView(this);
			dialogmessage.setGravity(Gravity.CENTER);
			dialogmessage.setTextSize(20);
			dialogmessage.setText(R.string.dialog_button_parent_layout);
			parentlayout.addView(dialogmessage);
			builder1.setView(parentlayout);
			builder1.setCancelable(false);
			builder1.setPositiveButton(R.string.exit_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (id == DialogInterface.BUTTON_POSITIVE) {
								dialog.dismiss();
								CCanvas.canvas.isDrawOnce = false;
								isShownExit = false;
							}
						}

					});
		} else if (type == 1) {
			TextView diaName = new TextView(this);
			diaName.setGravity(Gravity.CENTER);
			diaName.setTextSize(20);
			diaName.setText(R.string.dialog_content);
			builder1.setCustomTitle(diaName);
			TextView dialogmessage = new TextView(this);
			dialogmessage.setGravity(Gravity.CENTER);
			dialogmessage.setTextSize(20);
			dialogmessage.setText(R.string.dialog_parent_layout);
			parentlayout.addView(dialogmessage);
			builder1.setView(parentlayout);
			builder1.setCancelable(false);
			builder1.setPositiveButton(R.string.exit_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (id == DialogInterface.BUTTON_POSITIVE) {
								dialog.dismiss();
								Message.obtain(instance.MyHandler, 2)
										.sendToTarget();
								CCanvas.canvas.isDrawOnce = false;
								isShownExit = false;
							}
						}

					});
			builder1.setNegativeButton(R.string.exit_cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isShownExit = false;
						}
					});
		} else if (type == 2) {
			TextView dialogmessage = new TextView(this);
			dialogmessage.setGravity(Gravity.CENTER);
			dialogmessage.setTextSize(20);
			dialogmessage.setText(R.string.dialog_message);
			parentlayout.addView(dialogmessage);
			builder1.setView(parentlayout);
			builder1.setCancelable(false);
			builder1.setPositiveButton(R.string.exit_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (id == DialogInterface.BUTTON_POSITIVE) {
								dialog.dismiss();
								// 删除指定存档
								CCanvas.canvas.NewInitSaveInfo(CCanvas.canvas.deleteSaveRIndex);
								CCanvas.canvas.isDrawOnce = false;
								isShownExit = false;

							}
						}

					});
			builder1.setNegativeButton(R.string.exit_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							isShownExit = false;
						}
					});
		}
		builder1.create().show();
	}

	/**
	 * Created with the activity, so it runs on the main thread; msg.what is passed straight to
	 * creatIsSave as the dialog type.
	 */
	Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			creatIsSave(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads the store (which recreates it with is_dyc true if it is missing or has other than one
	 * record), then overwrites is_dyc with false and writes it, so after this call the store
	 * always holds false when the write succeeds; the shortcut broadcast is sent each time,
	 * without the hasShortcut check.
	 */
	public void createJ() {
		str_jilu = getString(R.string.app_name);
		rms_player_read();
		is_dyc = false;
		rms_player_write();

		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 获取快捷键的图标
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.icon);
		Intent intent = new Intent(this, BriviroActivity.class);
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		// 快捷键的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);

	}

	@SuppressWarnings("deprecation")
	public void displayBriefMemory() {
		// availMem >> 10 gives KiB, e.g. 2,097,152 bytes logs as 2048k; threshold is logged in
		// bytes without shifting.
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		Log.i("我的", "系统剩余内存:" + (info.availMem >> 10) + "k");
		Log.i("我的", "系统是否处于低内存运行：" + info.lowMemory);
		Log.i("我的", "当系统剩余内存低于" + info.threshold + "时就看成低内存运行");
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	@Override
	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	@Override
	public LocationManager getLocationManager() {
		return (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	public String getManifestMetaValue(String key) {
		String ret = null;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Returns null when the key has no meta-data entry or the package lookup throws
			// NameNotFoundException, which is only logged.
			ret = appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(LOG_TAG, e.getMessage());
		}
		return ret;
	}

	@Override
	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}

	@Override
	public void initActivity() {
		// Heap settings come first, then window flags; requestWindowFeature must run before any
		// content view is set, which onCreate ensures by calling this before a MIDlet is launched.
		VMRuntime.getRuntime().setMinimumHeapSize(MIN_HEAP_SIZE);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// OptionMenuManager is used statically, so this check keeps a recreated activity from
		// adding the exit and about items a second time.
		if (OptionMenuManager.isEmpty()) {
			OptionMenuManager.addOptionMenuItem(new OptionMenuItem() {
				public void onSelect() {
					showExit();
				}

				public int getId() {
					return OPTIONMENU_EXIT;
				}

				public int getStringId() {
					return R.string.exit_briviro;
				}
			});
			OptionMenuManager.addOptionMenuItem(new OptionMenuItem() {
				public void onSelect() {
					showAbout();
				}

				public int getId() {
					return OPTIONMENU_ABOUT;
				}

				public int getStringId() {
					return R.string.about;
				}
			});
		}

	}

	@Override
	public void initJAM() {
		// The activity and request listener are bound before initRMS so RMS setup runs with the
		// activity already registered.
		jam.setBriviroActivity(this);
		Log.i(LOG_TAG, "Bind Activity success.");
		jam.setPlatformRequestListener(this);

		jam.initRMS(this);
		Log.i(LOG_TAG, "RMS initilized complete.");

	}

	/**
	 * Walks running processes and calls killProcess on every one that is not this pid and whose
	 * importance number is above IMPORTANCE_SERVICE, i.e. less important than a service.
	 */
	public void killBackgroundProcess() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		
		int cur = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo proc : procs) {
			
			if (proc.pid!= cur && proc.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				android.os.Process.killProcess(proc.pid);
				Log.d(LOG_TAG, "Kill background process:" + proc.processName + " pid:" + proc.pid);
			}
		}
	}

	@Override
	public void makeToast(int messageId, int duration) {
		Toast.makeText(this, messageId, duration).show();
	}

	@Override
	public void onAttachedToWindow() {
		// Resume is reported here and again in onResume, and pause in onDetachedFromWindow and
		// onPause, so the runtime can receive each notification twice.
		jam.notifyResumed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(LOG_TAG, "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_7723.toast(this);
		super.onCreate(savedInstanceState);
		// instance is assigned before initJAM so callbacks made during setup can reach it.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		instance = this;
		initJAM();
		initActivity();
		killBackgroundProcess();
		// Features are initialized before any device loads; event 0 fires after the device loads
		// and event 1 after the virtual device.
		FeatureManager.initFeatures(this);
		DeviceManager.loadDevice(this);
		FeatureManager.onEvent(0);
		VirtualDeviceManager.loadVirtualDevice(this);
		FeatureManager.onEvent(1);
		// A launcher is requested only when no MIDlet is current, e.g. on the first start.
		if (jam.getCurrentMIDlet() == null) {
			jam.requestMIDletLauncher();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "OnDestroy.");
	}

	@Override
	public void onDetachedFromWindow() {
		jam.notifyPaused();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and only opens the exit prompt. All other keys go to CCanvas, once it
		// exists, and then to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExit();
			return true;
		} else if (CCanvas.canvas != null) {
			CCanvas.canvas.MykeyPressed(keyCode);

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		// Reuses the same process sweep as onCreate before default handling.
		killBackgroundProcess();
		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Dispatches the item to OptionMenuManager, which calls the matching item's onSelect; the
		// return value comes from super.
		OptionMenuManager.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		jam.notifyPaused();
		super.onPause();
		Log.i(LOG_TAG, "OnPause.");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		OptionMenuManager.onPrepareOptionsMenu(menu);

		// Returning true always shows the menu that OptionMenuManager filled.
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "OnRestart.");
	}

	@Override
	protected void onResume() {
		jam.notifyResumed();
		super.onResume();
		Log.i(LOG_TAG, "OnResume.");

	}

	@Override
	protected void onStart() {
		Log.i(LOG_TAG, "OnStart.");
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "OnStop.");
	}

	@Override
	public boolean platformRequest(String URL) throws ConnectionNotFoundException {
		if (URL.startsWith("http://")) {
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (URL.startsWith("tel:")) {
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else {
			Log.w(LOG_TAG, "Not supported " + URL);
			throw new ConnectionNotFoundException(URL);
		}
		return true;
	}

	@Override
	public void registerEditText(EditText edittext) {
		// contains compares with equals, so registering the same box twice keeps one entry.
		if (!editTexts.contains(edittext)) {
			editTexts.add(edittext);
		}

	}

	/**
	 * writeBoolean writes one byte, so the record is always a single byte: 1 for true, 0 for
	 * false.
	 */
	public final byte[] rms_player_getData() throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(data);
		dos.writeBoolean(is_dyc);

		return data.toByteArray();
	}

	/**
	 * Deleting a store that does not exist throws; that is ignored, then is_dyc is reset to true
	 * and written as a fresh single record.
	 */
	public final void rms_player_new() {
		try {
			RecordStore.deleteRecordStore(str_jilu);
		} catch (Exception e) {
		}
		is_dyc = true;
		rms_player_write();
	}

	/**
	 * Opens without creating; a missing store, a record count other than one or any read error
	 * closes the store and falls back to rms_player_new. RMS record ids start at 1, so
	 * getRecord(1) is the only record.
	 */
	public final void rms_player_read() {
		RecordStore rmsRecords = null;
		try {
			rmsRecords = RecordStore.openRecordStore(str_jilu, false);
			if (rmsRecords == null)
				throw new Exception();
			if (rmsRecords.getNumRecords() != 1)
				throw new Exception();
			rms_player_readData(rmsRecords.getRecord(1));
			rmsRecords.closeRecordStore();
		} catch (Exception e) {
			try {
				if (rmsRecords != null)
					rmsRecords.closeRecordStore();
			} catch (Exception e2) {
			}
			rms_player_new();
		}
	}

	/**
	 * Reads only the first byte; extra bytes are ignored, and an empty record throws EOFException,
	 * which rms_player_read turns into a reset.
	 */
	public final void rms_player_readData(byte data[]) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		is_dyc = dis.readBoolean();
	}

	/**
	 * Opens with create; with exactly one record it overwrites id 1, otherwise it adds a record.
	 * Any failure is swallowed after closing the store.
	 */
	public final void rms_player_write() {
		RecordStore rmsRecords = null;
		try {
			rmsRecords = RecordStore.openRecordStore(str_jilu, true);

			if (rmsRecords.getNumRecords() != 1) {
				byte data[] = rms_player_getData();
				rmsRecords.addRecord(data, 0, data.length);
			} else {
				byte data[] = rms_player_getData();
				rmsRecords.setRecord(1, data, 0, data.length);
			}

			rmsRecords.closeRecordStore();
		} catch (Exception e) {
			try {
				if (rmsRecords != null)
					rmsRecords.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

	@Override
	public void safeExit() {
		// Teardown order: both notifications, features, the device and virtual device loaded in
		// onCreate, the option menu, then finish and System.exit(0).
		getNotificationManager().cancel(RUNNING_NOTIFICATION_ID - 1);
		getNotificationManager().cancel(RUNNING_NOTIFICATION_ID);
		FeatureManager.destoryFeatures();
		// DeviceManager.device and VirtualDeviceManager.virtualDevice must have been loaded by
		// onCreate before this call.
		DeviceManager.device.onDestroy();
		VirtualDeviceManager.virtualDevice.onDestroy();
		OptionMenuManager.recycle();
		System.gc();
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	public void showAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.about);
		builder.setMessage(R.string.about_tri);
		builder.create().show();
	}

	@Override
	public void showDialog(final String title, final View view) {
		// Built on the UI thread; a null title leaves the dialog without a title.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BriviroActivity.this);
				if (title != null) {
					builder.setTitle(title);
				}
				builder.setView(view);
				builder.create().show();
			}
		});
	}

	Handler handler;

	@Override
	public void showExit() {
		if (!isShownExit) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(R.string.exit_string);
			builder.setIcon(R.drawable.icon);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.exit_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (id == DialogInterface.BUTTON_POSITIVE) {
								jam.notifyDestroyed();
								safeExit();
								MIDPDevice.is_pb = false;
								isShownExit = false;
							}
						}

					});
			builder.setNegativeButton(R.string.exit_cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isShownExit = false;
							MIDPDevice.is_pb = false;
						}
					});
			builder.create().show();
			isShownExit = true;
		}
	}

	/**
	 * Uses the same isShownExit guard as showExit, so it does nothing while another guarded dialog
	 * is showing. Both buttons pass CCanvas.smsID as it is when pressed: OK to smsBuy, back to sb.
	 */
	public void showSMS(String str, String tip) {
		System.out.println("进入showSMS()");
		final String consent = str;
		final String msg = tip;
		if (!isShownExit) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(consent);
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.setIcon(R.drawable.icon);

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								dialog.dismiss();
								isShownExit = false;
								MainMIDlet.instance.smsBuy(CCanvas.smsID);
							}
						}

					});
			builder.setNegativeButton("返回",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isShownExit = false;
							MainMIDlet.instance
									.sb(CCanvas.smsID);
						}
					});
			builder.create().show();
			isShownExit = true;
		}
	}

	/**
	 * Starts a thread with its own Looper so creatIsSave can be called from a non-UI thread; the
	 * handler posts one message to itself, and the lines after Looper.loop() run only once that
	 * looper quits.
	 */
	public void ShowIsSave(int type) {
		// 在带Looper的新线程中弹出对话框
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// handler is shared with showSB and showTipText, so the last thread to reach this
				// assignment wins.
				handler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						creatIsSave(type);
					}
				};

				handler.sendEmptyMessage(0);

				Looper.loop();
				handler.getLooper().quit();
				handler = null;
			}
		}).start();

	}

	/**
	 * Each call starts a thread whose Looper keeps running after showExit has been called.
	 */
	public void showSB() {
		handler = null;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						showExit();
					};
				};
				handler.sendEmptyMessage(0);
				Looper.loop();
			}
		}).start();

	}

	// Toast提示
	public void showTipText(String tip) {
		// Each call starts a new Looper thread that shows one short toast through instance and
		// keeps looping afterwards.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						Toast.makeText(instance, tip, Toast.LENGTH_SHORT).show();
					};
				};
				handler.sendEmptyMessage(0);
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Returns false on any exception, including a null instance before onCreate, or when there is
	 * no active network; otherwise it returns isConnected().
	 */
	public static boolean IsHaveInternet()
	{
		boolean connected = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) instance.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null) {
				connected = network.isConnected();
			}
		} catch (Exception e) {
		}
		return connected;
	}
}
