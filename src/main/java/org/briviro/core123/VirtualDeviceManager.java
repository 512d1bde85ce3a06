package org.briviro.core123;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.briviro.plugin.VirtualDevice;
import org.briviro.plugin.VirtualDevice.KeyEventListener;
import org.briviro.plugin.VirtualDevice.Layer;
import org.briviro.plugin.VirtualDevice.MotionEventListener;
import org.briviro.plugin.VirtualDevice.SensorChangeEventListener;
import org.briviro.plugin.VirtualDevice.SimpleGestureEventListener;
import org.briviro.plugin.VirtualDevice.TrackballEventListener;
import org.briviro.util.ResourceUtils;

/**
 * This class keep tracks of all the virtual devices the virtual device listed
 * must be implemented by you. The virtual device is a device which maps the
 * android UI to the mobile phone UI just like QWERTY or touch screen. The
 * virtual device manager helps to initialize and get the correct virtual device
 * according to the resolution of your android screen.
 * 
 */
public final class VirtualDeviceManager implements OnKeyListener, OnTouchListener {
	/**
	 * Flings go to the registered gesture listeners in list order, and only once a virtual device
	 * exists; the first listener to return true consumes the fling and the rest are skipped.
	 */
	private static final class SimpleGestureListener extends SimpleOnGestureListener {
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			if (!simpleGestureEventListeners.isEmpty() && virtualDevice != null) {
				for (final SimpleGestureEventListener listener : simpleGestureEventListeners) {
					if (listener.onFling(e1, e2, velocityX, velocityY)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	public static final String LOG_TAG = "VDManager";

	public static VirtualDevice virtualDevice;

	private final static VirtualDeviceManager instance = new VirtualDeviceManager();

	private static final ArrayList<MotionEvent> MOTION_EVENTS = new ArrayList<MotionEvent>();

	private static final ArrayList<KeyEventListener> keyEventListeners = new ArrayList<KeyEventListener>();
	private static final ArrayList<MotionEventListener> motionEventListeners = new ArrayList<MotionEventListener>();
	private static final ArrayList<TrackballEventListener> trackballEventListeners = new ArrayList<TrackballEventListener>();
	private static final ArrayList<SimpleGestureEventListener> simpleGestureEventListeners = new ArrayList<SimpleGestureEventListener>();

	private static final ArrayList<Layer> layers = new ArrayList<Layer>();

	/**
	 * Add a key event listener. Notice: the last listener could intercept the
	 * event.
	 * 
	 * @param keyEventListener
	 */
	public static final void addKeyEventListener(final KeyEventListener keyEventListener) {
		// Inserting at the front means the most recently added listener is asked first, so it can
		// stop older listeners from seeing the event.
		keyEventListeners.add(0, keyEventListener);
	}

	/**
	 * Add a virtual device layer. Notice: the last layer will be draw on the
	 * top of layers.
	 * 
	 * @param layer
	 */
	public static final void addLayer(final Layer layer) {
		// Layers are appended, and onDraw walks the list in order, so a later layer paints over
		// earlier ones.
		layers.add(layer);
	}

	/**
	 * Add a motion event listener. Notice: the last listener could intercept
	 * the event.
	 * 
	 * @param motionEventListener
	 */
	public static final void addMotionEventListener(final MotionEventListener motionEventListener) {
		motionEventListeners.add(0, motionEventListener);
	}

	public static final void addSensorChangeEventListener(final SensorChangeEventListener sensorChangeEventListener) {
		// sensorManager is assigned only by loadVirtualDevice, and only when a surface view
		// exists, so that must have happened before this call.
		final SensorManager sensorManager = instance.sensorManager;
		// Only the accelerometer is registered, at game rate; the SensorManager holds this
		// registration, not the lists in this class.
		sensorManager.registerListener(sensorChangeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public static final void addSimpleGestureEventListener(final SimpleGestureEventListener simpleGestureEventListener) {
		simpleGestureEventListeners.add(0, simpleGestureEventListener);
	}

	/**
	 * Add a trackball event listener. Notice: the last listener could
	 * intercept the event.
	 * 
	 * @param trackballEventListener
	 */
	public static final void addTrackballEventListener(final TrackballEventListener trackballEventListener) {
		trackballEventListeners.add(0, trackballEventListener);
	}

	/**
	 * Simple class name inside org.briviro.plugin.vd, used when the property file gives no
	 * virtualdevice.class.
	 */
	public static String DEFAULTVD = "DefaultVirtualDevice";

	/**
	 * Detect the virtual device resource file.
	 * 
	 * @param activity
	 * @return the resource id of the property file of the virtual device.
	 */
	private static int detectVirtualDeviceResolution(final Activity activity) {
		// A result of 0 means no property file, and loadVirtualDevice then skips loading one.
		int resId = 0;
		final Display display = activity.getWindowManager().getDefaultDisplay();
		final int screenWidth = display.getWidth();
		final int screenHeight = display.getHeight();
		// Taking min and max makes the match independent of orientation: a 854x480 landscape
		// screen selects the same file as 480x854 portrait.
		final int width = Math.min(screenWidth, screenHeight);
		final int height = Math.max(screenWidth, screenHeight);

		/* The raw resource's name. */
		String rawName = null;

		Log.i(VirtualDeviceManager.LOG_TAG, "Screen full width is " + width + "px and height is " + height + "px.");

		// Only these exact sizes match; any other resolution leaves rawName null and the method
		// returns 0.
		if (width == 480 && height == 854) {
			rawName = "device_fwvga";
		} else if (width == 480 && height == 800) {
			rawName = "device_wvga";
		} else if (width == 360 && height == 640) {
			rawName = "device_nhd";
		} else if (width == 320 && height == 480) {
			rawName = "device_hvga";
		} else if (width == 240 && height == 320) {
			rawName = "device_qvga";
		} else if (width == 480 && height == 640) {
			rawName = "device_vga";
		}

		if (rawName != null) {
			try {
				resId = ResourceUtils.getRawId(rawName);
			} catch (final IOException e) {
				// A missing raw resource is only logged; resId stays 0.
				Log.w(VirtualDeviceManager.LOG_TAG, rawName + " doesn't exist.");
			}
		}
		return resId;
	}

	private View currentView;

	private GestureDetector gestureDetector;

	private SimpleGestureListener simpleGestureListener;

	private SensorManager sensorManager;

	/**
	 * Create the virtual device named in the properties, or the default one,
	 * and then init it with the properties.
	 * 
	 * @param activity
	 * @param properties
	 */
	private static final void initVirtualDevice(final Activity activity, final Properties properties) {
		try {
			// Empty properties (no matching file, or a failed load) fall back to the DEFAULTVD
			// class.
			if (properties.isEmpty() || !properties.containsKey("virtualdevice.class")) {
				// The class is found by package prefix plus simple name and built with
				// newInstance, so it needs an accessible no-argument constructor.
				virtualDevice = (VirtualDevice) Class.forName("org.briviro.plugin.vd." + DEFAULTVD).newInstance();
				Log.i(VirtualDeviceManager.LOG_TAG, "Default VirtualDevice created.");
			} else {
				final String clsName = properties.getProperty("virtualdevice.class");
				virtualDevice = (VirtualDevice) Class.forName("org.briviro.plugin.vd." + clsName).newInstance();
				Log.i(VirtualDeviceManager.LOG_TAG, "VirtualDevice " + clsName + " created.");
			}
			// onCreate receives the same properties even when they are empty.
			virtualDevice.onCreate(properties);
			Log.i(VirtualDeviceManager.LOG_TAG, "VirtualDevice initilized complete .");
		} catch (final NotFoundException e) {
			Log.w(VirtualDeviceManager.LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			Log.w(VirtualDeviceManager.LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (final InstantiationException e) {
			Log.w(VirtualDeviceManager.LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (final ClassNotFoundException e) {
			Log.w(VirtualDeviceManager.LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (final IOException e) {
			Log.w(VirtualDeviceManager.LOG_TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Load the virtual device according to the resolution of the android
	 * screen.
	 * 
	 * @param activity
	 */
	public static VirtualDevice loadVirtualDevice(final Activity activity) {
		final Properties properties = new Properties();
		final int resId = VirtualDeviceManager.detectVirtualDeviceResolution(activity);
		if (activity != null) {
			if (resId != 0) {
				try {
					final InputStream is = activity.getResources().openRawResource(resId);
					// A null stream is routed into the same IOException handling as a failed load.
					if (is == null) {
						throw new IOException();
					}
					properties.load(is);
					is.close();
					Log.d(VirtualDeviceManager.LOG_TAG, "The virtual device property file " + activity.getString(resId) + " loaded.");
				} catch (final IOException e) {
					Log.w(VirtualDeviceManager.LOG_TAG, "The virtual device property file " + activity.getString(resId) + " is not valid.");
				}
			}
		} else {
			Log.w(VirtualDeviceManager.LOG_TAG, "Activity is null.");
		}
		// Runs even without a property file, so the default device is still created.
		VirtualDeviceManager.initVirtualDevice(activity, properties);

		// DeviceManager.device and its surface updater must already be set up before this call.
		instance.currentView = DeviceManager.device.getSurfaceUpdater().getSurfaceView();
		// Without a surface view, no listeners are bound and sensorManager stays null, so the
		// sensor methods cannot be used.
		if (instance.currentView != null) {
			instance.currentView.setOnKeyListener(instance);
			Log.d(VirtualDeviceManager.LOG_TAG, "OnKeyListener is binded .");
			instance.currentView.setOnTouchListener(instance);
			Log.d(VirtualDeviceManager.LOG_TAG, "OnTouchListener is binded .");
			instance.simpleGestureListener = new SimpleGestureListener();
			instance.gestureDetector = new GestureDetector(activity, instance.simpleGestureListener);
			Log.d(VirtualDeviceManager.LOG_TAG, "GestureDetector is binded .");

			instance.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		}
		return virtualDevice;
	}

	/**
	 * Draw every layer of virtual device.
	 * 
	 * @param canvas
	 * @param dirtyRect
	 */
	public static void onDraw(final Canvas canvas, final Rect dirtyRect) {
		// Nothing is drawn until a virtual device exists; layers are drawn in insertion order.
		if (!layers.isEmpty() && virtualDevice != null) {
			for (final Layer layer : layers) {
				layer.onDraw(canvas, dirtyRect);
			}
		}
	}

	/**
	 * Detect the trackball event. The last listener could intercept the event.
	 * 
	 * @param motionEvent
	 * @return if the motion event is intercept.
	 */
	public static boolean onTrackballEvent(final MotionEvent motionEvent) {
		boolean intercept = false;
		if (!trackballEventListeners.isEmpty() && virtualDevice != null) {
			// The most recently added listener is asked first; the first one to return true stops
			// the loop.
			for (final TrackballEventListener listener : trackballEventListeners) {
				if (listener.onTrackballEvent(motionEvent)) {
					intercept = true;
					break;
				}
			}
		}
		return intercept;
	}

	/**
	 * Recycle the virtual device.
	 */
	public static final void recycle() {
		// Only these lists are cleared. Sensor listeners stay registered with the SensorManager,
		// and the view keeps this instance as its key and touch listener.
		layers.clear();
		simpleGestureEventListeners.clear();
		motionEventListeners.clear();
		trackballEventListeners.clear();
		keyEventListeners.clear();
		Log.i(VirtualDeviceManager.LOG_TAG, "VD Manager is recycled.");
	}

	/**
	 * Remove a key event listener.
	 * 
	 * @param keyEventListener
	 * @see VirtualDeviceManager#addKeyEventListener(KeyEventListener)
	 */
	public static final void removeKeyEventListener(final KeyEventListener keyEventListener) {
		// Removes only the first equal entry, so a listener added twice needs two removals.
		keyEventListeners.remove(keyEventListener);
	}

	/**
	 * Remove a virtual device layer.
	 * 
	 * @param layer
	 * @see VirtualDeviceManager#addLayer(Layer)
	 */
	public static final void removeLayer(final Layer layer) {
		layers.remove(layer);
	}

	/**
	 * Remove a motion event listener.
	 * 
	 * @param motionEventListener
	 * @see VirtualDeviceManager#addMotionEventListener(MotionEventListener)
	 */
	public static final void removeMotionEventListener(final MotionEventListener motionEventListener) {
		motionEventListeners.remove(motionEventListener);
	}

	public static final void removeSensorChangeEventListener(final SensorChangeEventListener sensorChangeEventListener) {
		instance.sensorManager.unregisterListener(sensorChangeEventListener);
	}

	public static final void removeSimpleGestureEventListener(final SimpleGestureEventListener simpleGestureEventListener) {
		simpleGestureEventListeners.remove(simpleGestureEventListener);
	}

	/**
	 * Remove a trackball event listener.
	 * 
	 * @param trackballEventListener
	 * @see VirtualDeviceManager#addTrackballEventListener(TrackballEventListener)
	 */
	public static final void removeTrackballEventListener(final TrackballEventListener trackballEventListener) {
		trackballEventListeners.remove(trackballEventListener);
	}

	/**
	 * Set to the virtual device of the target device.
	 * 
	 * @param deviceName
	 *            The default virtual device name is "DefaultVirtualDevice".
	 *            The virtual device names are class names in the
	 *            org.briviro.plugin.vd package.
	 */
	public static void setTargetVirtualDevice(final String deviceName) {
		// Affects only later loadVirtualDevice calls, and only when the property file names no
		// class.
		VirtualDeviceManager.DEFAULTVD = deviceName;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		// Listeners receive only the KeyEvent; keyCode is not passed on. Nothing is dispatched
		// while virtualDevice is null.
		if (!keyEventListeners.isEmpty() && virtualDevice != null) {
			for (final KeyEventListener keyEventListener : keyEventListeners) {
				if (keyEventListener.onKey(event)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Unlike the other dispatchers, touches reach listeners even before a virtual device
		// exists. The gesture detector sees every touch first, so flings reach its listeners.
		final boolean fling = gestureDetector.onTouchEvent(event);
		if (!motionEventListeners.isEmpty()) {
			for (final MotionEventListener motionEventListener : motionEventListeners) {
				if (motionEventListener.onTouch(event)) {
					return true;
				}
			}
		}
		return fling;
	}
}
