package com.braravan.app.aptet.stubs;

/**
 * Stand-in for the app store's billing service, which can't be had here. It takes no payment:
 * every purchase answers unpaid, unless a test has called setPaidForTests(true) itself.
 */
public final class Billing {

    public interface PurchaseListener {
        void onPurchase(boolean paid);
    }

    private static boolean paid;

    private Billing() {
    }

    /**
     * For tests only: whether later purchases answer paid.
     */
    public static void setPaidForTests(boolean paid) {
        Billing.paid = paid;
    }

    public static void purchase(String product, PurchaseListener listener) {
        listener.onPurchase(paid);
    }
}
