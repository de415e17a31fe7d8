// Stand-in for the Play Store's in-app billing service interface (IInAppBillingService, billing
// API 3), which no registry serves: the Bundle calls that cafedroid's BillingHelper makes.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Declares only four calls; the billing API 3 service also has consumePurchase and others.
 */
public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;
}
