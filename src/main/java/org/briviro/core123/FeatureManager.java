/*
 * Creates plugin objects by name from the org.briviro.plugin.feature package using reflection,
 * keeps them in one shared static Vector, and passes lifecycle calls and event codes to each in
 * the order they were added. A feature gets onCreate only if addFeature ran before initFeatures. A
 * class that cannot be found or instantiated is logged, is not added and makes addFeature return
 * null.
 */
package org.briviro.core123;

import android.app.Activity;
import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

import org.briviro.plugin.Feature;

/**
 * @class FeatureManager
 * 用于加载和管理插件模块实例
 */
public final class FeatureManager {

    /**
     * 关联标识
     */
    public static final String LOG_TAG = "FeatureManager";
	/**
	 * Shared by all static methods; the same instance may be added twice and then receives every
	 * call twice.
	 */
	private static Vector<Feature> features = new Vector<Feature>();
	
	/**
	 * 添加插件
	 * @param feature 插件名称
	 * @return 添加后的插件实例
	 */
	public static Feature addFeature(String feature) {
		Feature f = null;
		try {
			// Requires a public no-argument constructor; a class that is not a Feature throws
			// ClassCastException, which is not caught.
			f = (Feature)Class.forName("org.briviro.plugin.feature." + feature).newInstance();
			features.add(f);
			Log.i(LOG_TAG, f.getName() + " has added.");
		} catch(IllegalAccessException e) {
			Log.w(LOG_TAG, e.toString());
		} catch(InstantiationException e) {
			Log.w(LOG_TAG, e.toString());
		} catch(ClassNotFoundException e) {
			Log.w(LOG_TAG, e.toString());
		}
		return f;
	}
	
	/**
	 * 移除插件实例
	 * @param feature 插件实例
	 * @return 成功与否
	 */
	public static boolean removeFeature(Feature feature) {
		// Removes the first entry equal to feature and returns false if it is absent.
		return features.remove(feature);
	}
	
	/**
	 * 初始化插件实例
	 * @param a 关联实例
	 */
	public static void initFeatures(Activity a) {
		if(!features.isEmpty()) {
			Iterator<Feature> fi = features.iterator();
			while(fi.hasNext()) {
				Feature f = fi.next();
				f.onCreate(a);
				Log.i(LOG_TAG, f.getName() + " has initilized.");
			}
		}
	}
	
	/**
	 * 停止插件实例
	 */
	protected static void stopFeatures() {
		if(!features.isEmpty()) {
			Iterator<Feature> fi = features.iterator();
			while(fi.hasNext()) {
				Feature f = fi.next();
				f.onStop();
				Log.i(LOG_TAG, f.getName() + " has stopped.");
			}
		}
	}
	
	/**
	 * 启动插件实例
	 */
	protected static void resumeFeatures() {
		if(!features.isEmpty()) {
			Iterator<Feature> fi = features.iterator();
			while(fi.hasNext()) {
				Feature f = fi.next();
				f.onResume();
				Log.i(LOG_TAG, f.getName() + " has resumed.");
			}
		}
	}
	
	/**
	 * 销毁插件实例
	 */
	public static void destoryFeatures() {
		if(!features.isEmpty()) {
			Iterator<Feature> fi = features.iterator();
			while(fi.hasNext()) {
				Feature f = fi.next();
				f.onDestroy();
				Log.i(LOG_TAG, f.getName() + " has destroyed.");
			}
		}
	}

    /**
     * 处理插件实例事件
     * @param eventCode 事件代码
     */
    public static void onEvent(int eventCode) {
        if (!features.isEmpty()) {
            // Each registered feature receives the code, in insertion order.
            for (Feature f : features)
                f.onEvent(eventCode);
        }
    }
}
