// Stand-in for the billing SDK's mm.purchasesdk.PurchaseCode: result codes.
package mm.purchasesdk;

public final class PurchaseCode {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int AUTH_OK = 104;
	/** The stand-in's answer to every order: not paid. */
	public static final int ORDER_UNPAID = 401;

	private PurchaseCode() {
	}
}
