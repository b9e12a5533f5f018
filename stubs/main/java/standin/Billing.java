package standin;

/**
 * Stand-in for the store's in-app billing, which cannot run here. Every purchase answers unpaid;
 * only a test's own call to setPaidForTest makes it answer paid.
 */
public final class Billing {

    public interface PurchaseListener {
        void onPurchaseResult(int requestCode, String productId, boolean paid);
    }

    private static boolean paid = false;

    private Billing() {
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static void purchase(int requestCode, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(requestCode, productId, paid);
    }
}
