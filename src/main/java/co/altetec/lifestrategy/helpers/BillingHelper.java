package co.altetec.lifestrategy.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.InAppBillingStore;

import java.util.ArrayList;

/**
 * Talks to the store (in-app billing, version 3) about the single premium item: asks whether it
 * is owned, starts its purchase and reads the purchase result. Answers go to a PurchaseListener.
 */
public class BillingHelper {

    private static final int BILLING_API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String PREMIUM_SKU = "premium";
    /**
     * Request code for the purchase screen. handleActivityResult claims only results carrying it.
     */
    private static final int PURCHASE_REQUEST_CODE = 10481;

    private Activity activity;
    private PurchaseListener listener;
    private InAppBillingStore store;

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Connects to the store and asks whether the premium item is owned. The listener hears
     * onPurchaseStateChanged(false, true) if it is, otherwise onPurchaseDeclined().
     * @param listener Receives this answer and the answer of later purchases.
     */
    public void setUp(PurchaseListener listener) {
        // Stored before anything else: purchasePremium and handleActivityResult report to this
        // same listener, so setUp must come first.
        this.listener = listener;
        connect();

        Bundle ownedItems = store.getPurchases(BILLING_API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, null);
        ArrayList<String> ownedSkus = ownedItems.getStringArrayList(InAppBillingStore.INAPP_PURCHASE_ITEM_LIST);

        // Any error response counts as not owned.
        if (ownedItems.getInt(InAppBillingStore.RESPONSE_CODE) == InAppBillingStore.BILLING_RESPONSE_RESULT_OK
                && ownedSkus.contains(PREMIUM_SKU)) {
            // Not a new purchase, so the host shows no "bought" dialog.
            listener.onPurchaseStateChanged(false, true);
        } else {
            listener.onPurchaseDeclined();
        }
    }

    /**
     * Starts the purchase of the premium item. The store's purchase screen answers through the
     * activity's onActivityResult with request code 10481, which must be passed to
     * handleActivityResult. An answer the store gives at once goes straight to the listener.
     * @param activity The activity that receives the purchase result.
     */
    public void purchasePremium(Activity activity) {
        // The host disposes the helper after setUp answers, so the store is connected again.
        connect();

        Bundle buyIntentBundle = store.getBuyIntent(BILLING_API_VERSION, activity.getPackageName(), PREMIUM_SKU, ITEM_TYPE_INAPP, "");
        int response = buyIntentBundle.getInt(InAppBillingStore.RESPONSE_CODE);

        if (response == InAppBillingStore.BILLING_RESPONSE_RESULT_OK) {
            PendingIntent buyIntent = buyIntentBundle.getParcelable(InAppBillingStore.BUY_INTENT);
            try {
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.d("PurchaseFailed", e.toString());
                listener.onPurchaseDeclined();
            }
        } else if (response == InAppBillingStore.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            // Answered while the host is in front, so it can show its dialog at once.
            listener.onPurchaseStateChanged(true, true);
        } else {
            Log.d("PurchaseDeclined", "" + response);
            listener.onPurchaseDeclined();
        }
    }

    /**
     * Reads the result of the purchase screen.
     * @return Whether the result was the purchase's (request code 10481).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }

        // The purchase screen returns no data when it is left with Back.
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(InAppBillingStore.RESPONSE_CODE, InAppBillingStore.BILLING_RESPONSE_RESULT_OK) == InAppBillingStore.BILLING_RESPONSE_RESULT_OK) {
            // Results arrive before the host resumes, when its state may still be saved, so it
            // shows its dialog only once it is active again.
            listener.onPurchaseStateChanged(true, false);
        } else {
            listener.onPurchaseDeclined();
        }
        return true;
    }

    /**
     * Lets go of the store. Safe to call more than once; purchasePremium connects again.
     */
    public void dispose() {
        store = null;
    }

    /**
     * Creates a store only when none is held, so repeated calls reuse it until dispose.
     */
    private void connect() {
        if (store == null) {
            store = new InAppBillingStore();
        }
    }

    /**
     * purchasing is true for a purchase made through purchasePremium and false for one found by
     * setUp. active is false only for results from handleActivityResult, where the host waits
     * until it resumes before showing its dialog.
     */
    public interface PurchaseListener {
        void onPurchaseStateChanged(Boolean purchasing, Boolean active);
        void onPurchaseDeclined();
    }
}
