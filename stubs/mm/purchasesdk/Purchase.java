// Stand-in for the billing SDK's mm.purchasesdk.Purchase. No payment is possible: init reports
// success and every order answers PurchaseCode.ORDER_UNPAID, unless a test has called setPaidForTest(true).
// Callbacks are posted to the main looper, as the SDK answers later and on the UI thread.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	private static final Purchase instance = new Purchase();
	private static boolean paidForTest;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Purchase getInstance() {
		return instance;
	}

	/** Test only: makes later orders answer ORDER_OK (true) or unpaid (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void setTimeout(int connectTimeout, int readTimeout) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(PurchaseCode.INIT_OK);
			}
		});
	}

	public void order(Context context, final String payCode, final OnPurchaseListener listener) {
		final int code = paidForTest ? PurchaseCode.ORDER_OK : PurchaseCode.ORDER_UNPAID;
		handler.post(new Runnable() {
			public void run() {
				android.util.Log.i("Purchase", "order " + payCode + ": " + getReason(code));
				listener.onBillingFinish(code, new HashMap());
			}
		});
	}

	public static String getReason(int code) {
		switch (code) {
		case PurchaseCode.INIT_OK:
			return "初始化成功";
		case PurchaseCode.ORDER_OK:
		case PurchaseCode.AUTH_OK:
			return "订购成功";
		case PurchaseCode.ORDER_UNPAID:
			return "未付费";
		default:
			return "错误码：" + code;
		}
	}
}
