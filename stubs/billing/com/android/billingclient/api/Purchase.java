// Stand-in for Play Billing, which is not served here: only the members that DailyNote calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String product;
    private final int state;
    private final String token;

    /** Made by tests, handed to BillingClient.setNextPurchaseForTest. */
    public Purchase(String product, int state, String token) {
        this.product = product;
        this.state = state;
        this.token = token;
    }

    public int getPurchaseState() {
        return state;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return token;
    }
}
