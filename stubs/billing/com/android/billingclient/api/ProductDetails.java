// Stand-in for Play Billing, which is not served here: only the members that DailyNote calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    /**
     * Returns the product id, whereas Play Billing gives the product's store title.
     */
    public String getTitle() {
        return productId;
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return Collections.singletonList(new SubscriptionOfferDetails(productId));
    }

    public static class SubscriptionOfferDetails {
        private final String offerId;

        SubscriptionOfferDetails(String productId) {
            offerId = productId + "-offer";
        }

        public String getOfferToken() {
            return "token-" + offerId;
        }

        public String getOfferId() {
            return offerId;
        }
    }
}
