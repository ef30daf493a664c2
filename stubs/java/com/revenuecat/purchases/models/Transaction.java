// Stand-in for RevenueCat's Transaction: a one-time purchase; the stand-in CustomerInfo lists none.
package com.revenuecat.purchases.models;

import java.util.Date;

public abstract class Transaction {

    public abstract Date getPurchaseDate();
}
