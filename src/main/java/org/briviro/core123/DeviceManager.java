package org.briviro.core123;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.briviro.plugin.Device;
import org.briviro.util.ResourceUtils;

/**
 * @class DeviceManager
 * 用于初始化和管理本地设备参数
 */
public final class DeviceManager {
	public final static String LOG_TAG = "DeviceManager";
	public static final String MIDP = "MIDPDevice";
	private static String targetDevice;
	
	public static Device device;// 本地设备实例

	/**
	 * 加载本地设备参数
	 * 
	 * @param a 关联实例
	 * @return 加载后的本地设备参数实例
	 */
	public final static Device loadDevice(Activity a) {
		// With no target set, the MIDPDevice class in org.briviro.plugin.device is used, so
		// setTargetDevice only takes effect if called before this.
		if (targetDevice == null) targetDevice = MIDP;
		try {
			// Reflection failures are only logged, and device keeps whatever it held before this
			// call.
			device = (Device) Class.forName("org.briviro.plugin.device." + targetDevice).newInstance();
		} catch (IllegalAccessException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		}

		// A failed read of the raw "device" resource is only logged, and onCreate still receives
		// the possibly empty properties.
		Properties p = new Properties();
		try {
			InputStream in = a.getResources().openRawResource(ResourceUtils.getRawId("device"));
			p.load(in);
			in.close();
		} catch (IOException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		}
		device.onCreate(p);
		return device;

	}
	public final static void setTargetDevice(String target) {
		targetDevice = target;
	}
}
