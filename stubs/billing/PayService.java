package billing;

import android.app.Activity;

/**
 * Stand-in for the billing service, which can't be had here: every payment answers unpaid. Only a
 * test's own call to answerPaid may make it answer paid.
 */
public class PayService {

    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean paid;

    public static void answerPaid(boolean paid) {
        PayService.paid = paid;
    }

    /**
     * Asks to be paid priceFen (hundredths of a yuan) for product; the answer reaches callback.
     */
    public static void pay(Activity activity, String product, int priceFen, Callback callback) {
        callback.onResult(paid);
    }
}
