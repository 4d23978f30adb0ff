/*
 * Stand-in for Google Play Billing: the in-app billing service (version 3) that the Play Store
 * app provides to apps, IInAppBillingService in this package. That service, its Play Store
 * host and its purchase screen are not rebuilt here; this class answers the two calls that
 * BillingHelper makes, in the service's own Bundle format:
 * - getPurchases: the items this user owns. The premium item ("premium") is owned only after a
 *   test's own call to setPremiumOwnedForTest(true); the app never sets it.
 * - getBuyIntent: this store has no purchase screen and takes no payment, so every purchase is
 *   answered unpaid (USER_CANCELED, no BUY_INTENT), or ITEM_ALREADY_OWNED when it is owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingStore {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";

    private static final String PREMIUM_SKU = "premium";

    private static boolean premiumOwned = false;

    /**
     * Only tests call this: it makes the store report the premium item as owned (or not).
     */
    public static void setPremiumOwnedForTest(boolean owned) {
        premiumOwned = owned;
    }

    /**
     * The items of the given type that the user owns, under INAPP_PURCHASE_ITEM_LIST.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> ownedSkus = new ArrayList<>();
        if (premiumOwned) {
            ownedSkus.add(PREMIUM_SKU);
        }
        Bundle ownedItems = new Bundle();
        ownedItems.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Unlike the Play service, no purchase data or signature lists are returned, and
        // apiVersion, type and continuationToken are ignored.
        ownedItems.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, ownedSkus);
        return ownedItems;
    }

    /**
     * Answers a purchase request. Nothing is ever sold here, so no BUY_INTENT is returned.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle buyIntentBundle = new Bundle();
        if (premiumOwned && PREMIUM_SKU.equals(sku)) {
            buyIntentBundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
        } else {
            buyIntentBundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        }
        return buyIntentBundle;
    }
}
