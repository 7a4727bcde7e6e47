/*
 * Runs a one-item in-app purchase through a Play Billing client kept on a single shared instance.
 * start stores the item id and handler, builds a fresh client and connects; connect's setup
 * callback uses an opt code to pick the follow-up query. A product-details query leads to
 * launchBillingFlow, which opens the purchase screen. onResume queries owned purchases, and
 * handlePurchase turns each non-pending one into an SPayment and acknowledges it. The static
 * methods a to e pass listener results into the private handlers, and the purchase-path outcomes
 * reach the caller as numeric onComplete codes.
 */
package com.velsadex.slib.ad.business;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.j_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.gallery.l_2;
import com.velsadex.slib.business.SPayment;

import d4.jv;
import d4.p01;

import e.n0_2;
import e.o0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import l4.i_2;
import l4.q_2;

import org.json.JSONArray;

import v1.f_2;
import v1.g_2;
import v1.h;
import v1.k_2;
import v1.m_2;
import v1.n_2;
import v1.o_2;
import v1.p;
import v1.r_2;
import v1.t_2;
import v1.w;

/**
 * Holds the item id, retry count, handler and client as instance fields, so every flow started
 * from any activity shares one client and whichever handler was set last.
 */
public class SGoogleBilling {
    private static final String TAG = "SGoogleBilling";
    public static final boolean DEBUG = false;
    // Logging is disabled in this build
    private static void log(final String text) {
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SGoogleBilling sInstance = null;

    /**
     * mRetryCnt starts at 0, and each disconnect is checked before the count goes up. Disconnects
     * one to six see counts 0 to 5, which do not pass the check. The seventh sees 6, which is
     * greater than 5, so code 102 is reported.
     */
    private static final int RETRY_MAX = 5;

    /**
     * These codes tell connect which query to run after setup returns code 0: owned purchases,
     * product details for the item being bought, or purchase history.
     */
    private static final int OPT_QUERY_PURCHASES_ASYNC = 1;
    private static final int OPT_QUERY_PURCHASES = 2;
    private static final int OPT_QUERY_PURCHASE_HISTORY_ASYNC = 3;

    /**
     * Codes used in this class: 0 means acknowledged (payment set, msg null), and 1 carries the
     * service message as is. 3 means the item id is invalid and 101 means setup failed. 102 means
     * too many disconnects and 100 means the purchases query failed. 103 means no product details
     * came back and 104 means the details query failed. 105 means launch failed and 106 means
     * acknowledgement failed (payment still set). Most failure messages take the form "(code)
     * message".
     */
    public interface EventHandler {
        void onComplete(int code, String msg, SPayment payment);
    }

    /**
     * The shop item to buy, set by start. Its decimal string becomes the product id, so item 42
     * queries product "42".
     */
    private int mItemId;
    /**
     * Reset to 0 only by start. Disconnects during onResume or history connects keep counting from
     * the last value.
     */
    private int mRetryCnt;
    /**
     * Replaced by both start and onResume and may be null. Every call site checks for null before
     * calling it.
     */
    private EventHandler mEventHandler;
    /**
     * Always rebuilt by start. onResume and queryPurchaseHistory build one only when this is still
     * null. It is cast to v1.b_2 everywhere it is used.
     */
    private v1.a_2 mBillingClient;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private SGoogleBilling() {
    }

    public static SGoogleBilling getInstance() {
        if (null == sInstance) {
            sInstance = new SGoogleBilling();
        }
        return sInstance;
    }

    // Entry points used by the billing listeners
    public static void a(SGoogleBilling billing, SPayment payment, h billingResult, String purchaseToken) {
        billing.handlePurchaseResult(payment, billingResult, purchaseToken);
    }

    /**
     * Both b and d lead to onQueryPurchasesResponse, so either listener ends in the same purchase
     * handling.
     */
    public static void b(SGoogleBilling billing, h billingResult, List purchases) {
        billing.onQueryPurchasesResponse(billingResult, purchases);
    }

    /**
     * Forwards product details. Only the first entry of the list is ever bought.
     */
    public static void c(SGoogleBilling billing, SActivityBase activity, h billingResult, ArrayList productDetailsList) {
        billing.onQueryPurchasesResult(activity, billingResult, productDetailsList);
    }

    public static void d(SGoogleBilling billing, h billingResult, List purchases) {
        billing.onQueryPurchasesResponse(billingResult, purchases);
    }

    /**
     * Static because the history path only logs and reads no instance state.
     */
    public static void e(h billingResult, List purchases) {
        logPurchaseHistory(billingResult, purchases);
    }

    /**
     * A null activity returns before any field changes and makes no callback. Otherwise the item
     * id and handler are stored first, so the invalid-id report below goes to the new handler.
     */
    public void start(final SActivityBase activity, final int itemId, final EventHandler handler) {
        if (null == activity) {
            return;
        }
        mItemId = itemId;
        mEventHandler = handler;
        // Zero and negative ids fail here with code 3, before a client is built or the service is
        // contacted.
        if (mItemId <= 0) {
            if (null != mEventHandler) {
                mEventHandler.onComplete(3, "Invalid Shop Item Id!", null);
            }
            return;
        }
        mRetryCnt = 0;
        // Listener variant 2 is used for purchases started here. onResume and history use variants
        // 1 and 3.
        final b_2 listener = new b_2(this, 2);
        mBillingClient = new v1.b_2(true, activity, listener);
        // Connection is asynchronous. queryPurchases runs only once setup reports code 0.
        connect(activity, OPT_QUERY_PURCHASES);
    }

    /**
     * An existing client is reused and queried at once. Otherwise a client is built and the query
     * waits for connect. The handler is replaced even when activity is null.
     */
    public void onResume(final SActivityBase activity, final EventHandler handler) {
        mEventHandler = handler;
        if (mBillingClient == null) {
            final b_2 listener = new b_2(this, 1);
            // Throws only when a client has to be built. With a client already present, a null
            // activity is never checked.
            if (activity == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            mBillingClient = new v1.b_2(true, activity, listener);
            connect(activity, OPT_QUERY_PURCHASES_ASYNC);
        } else {
            queryPurchasesAsync();
        }
    }

    /**
     * Follows the same create-or-reuse pattern as onResume, but its results go only to
     * logPurchaseHistory, so the handler is never called.
     */
    public void queryPurchaseHistory(final SActivityBase activity) {
        if (mBillingClient == null) {
            final b_2 listener = new b_2(this, 3);
            if (activity == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            mBillingClient = new v1.b_2(true, activity, listener);
            connect(activity, OPT_QUERY_PURCHASE_HISTORY_ASYNC);
        } else {
            queryPurchaseHistoryAsync();
        }
    }

    /**
     * Binds the client to the billing service. Outcomes known at once (already connected, already
     * connecting, closed, or no usable service) are passed to the listener on the calling thread
     * at the end. A successful bind returns early without calling the listener here.
     */
    private void connect(final SActivityBase activity, final int opt) {
        if ((null == mBillingClient) || (null == activity)) {
            return;
        }
        final v1.c_2 listener = new v1.c_2() {
            @Override
            public void onBillingSetupFinished(h billingResult) {
                // Only code 0 continues. The opt captured from the caller picks at most one
                // follow-up query per setup.
                if (billingResult.a == 0) {
                    switch (opt) {
                        case OPT_QUERY_PURCHASES_ASYNC: queryPurchasesAsync(); break;
                        case OPT_QUERY_PURCHASES: queryPurchases(activity); break;
                        case OPT_QUERY_PURCHASE_HISTORY_ASYNC: queryPurchaseHistoryAsync(); break;
                    }
                } else if (null != mEventHandler) {
                    // For example, code 3 with debug text "x" gives the message "(3) x".
                    final String msg = "(" + billingResult.a + ") " + billingResult.b;
                    mEventHandler.onComplete(101, msg, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After reporting 102, the code still increments and reconnects. The count is
                // reset only by start.
                if (mRetryCnt > RETRY_MAX) {
                    if (null != mEventHandler) {
                        mEventHandler.onComplete(102, "", null);
                    }
                }
                mRetryCnt++;
                // Reconnects with the same opt, so the follow-up query still runs if a later setup
                // succeeds.
                connect(activity, opt);
            }
        };

        // Start the connection to the billing service
        final v1.b_2 client = (v1.b_2) mBillingClient;
        h result;
        // An existing live connection is not bound again; the stored result goes straight to the
        // listener.
        if (client.a()) {
            i_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
            result = t_2.g;
        } else if (client.a == 1) {
            i_2.f("BillingClient", "Client is already in the process of connecting to billing service.");
            result = t_2.c;
        } else if (client.a == 3) {
            i_2.f("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            result = t_2.h_2;
        } else {
            // Setting state 1 before binding makes overlapping connect calls take the branch above
            // instead of binding twice.
            client.a = 1;
            final n.d broadcastManager = client.d;
            final IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
            final w receiver = (w) broadcastManager.c;
            final Context context = (Context) broadcastManager.b;
            // The receiver for the two purchase actions is registered at most once, guarded by its
            // b flag.
            if (!receiver.b) {
                context.registerReceiver((w) receiver.c.c, filter);
                receiver.b = true;
            }
            i_2.e("BillingClient", "Starting in-app billing setup.");
            client.g = new r_2(client, listener);
            final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            // Only the first service that resolves the bind action is tried. It must belong to
            // com.android.vending and have a class name.
            final List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                final ServiceInfo serviceInfo = services.get(0).serviceInfo;
                if (serviceInfo != null) {
                    final String packageName = serviceInfo.packageName;
                    final String className = serviceInfo.name;
                    final String message;
                    if ("com.android.vending".equals(packageName) && className != null) {
                        final ComponentName component = new ComponentName(packageName, className);
                        final Intent explicitIntent = new Intent(intent);
                        explicitIntent.setComponent(component);
                        // The version string from client.b goes along with the bind request.
                        explicitIntent.putExtra("playBillingLibraryVersion", client.b);
                        // Flag 1 is Context.BIND_AUTO_CREATE. On success the method returns
                        // without calling the listener.
                        if (client.e.bindService(explicitIntent, client.g, 1)) {
                            i_2.e("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        message = "Connection to Billing service is blocked.";
                    } else {
                        message = "The device doesn't have valid Play Store.";
                    }
                    i_2.f("BillingClient", message);
                }
            }
            // Every failed bind path arrives here. State goes back to 0 so a later connect can try
            // again, and the listener gets t_2.b at once.
            client.a = 0;
            i_2.e("BillingClient", "Billing service unavailable on device.");
            result = t_2.b;
        }
        // Runs on the calling thread, so the follow-up query or the 101 report happens before
        // connect returns.
        listener.onBillingSetupFinished(result);
    }

    /**
     * Asks for details of one in-app product, the item being bought. The listener also holds the
     * activity, which launchBillingFlow needs.
     */
    private void queryPurchases(final SActivityBase activity) {
        if ((null == mBillingClient) || (null == activity)) {
            return;
        }
        final ArrayList<n_2> productList = new ArrayList<>();
        log("ItemId: " + mItemId);
        final m_2 product = new m_2();
        // Built by string concatenation, so 42 becomes "42".
        final String productId = product.a = "" + mItemId;
        product.b = "inapp";
        if (productId == null) {
            throw new IllegalArgumentException("Product id must be provided.");
        }
        productList.add(new n_2(product));
        final n0_2 paramsBuilder = new n0_2((Object) null);
        if (productList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        // A request may not mix inapp and subs products. The list here holds a single inapp entry.
        boolean hasInApp = false;
        boolean hasSubs = false;
        for (n_2 item : productList) {
            hasInApp |= item.b.equals("inapp");
            hasSubs |= item.b.equals("subs");
        }
        if (hasInApp && hasSubs) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        paramsBuilder.b = q_2.k(productList);
        final o0_2 params = new o0_2(paramsBuilder);
        final l_2 listener = new l_2(2, this, activity);

        // Query the product details
        final v1.b_2 client = (v1.b_2) mBillingClient;
        final h result;
        // A non-connected client or a client without details support (o false) gets a fixed result
        // and no request.
        if (!client.a()) {
            result = t_2.h_2;
        } else if (!client.o) {
            i_2.f("BillingClient", "Querying product details is not supported.");
            result = t_2.n;
        } else {
            // The task gets a 30000 ms limit. A non-null return means it was queued, and its
            // result is left to the listener.
            if (client.d(new p(client, params, listener, 3), 30000L,
                    new androidx.activity.c_2(17, listener), client.b()) != null) {
                return;
            }
            result = client.c();
        }
        // The fallback result comes with an empty list. Code 0 then reports 103, and any other
        // code reports 104.
        onQueryPurchasesResult(activity, result, new ArrayList<>());
    }

    /**
     * Asks for owned purchases of type inapp. When the request is not queued, the fallback result
     * goes straight to onQueryPurchasesResponse.
     */
    private void queryPurchasesAsync() {
        if (mBillingClient == null) {
            return;
        }
        log("queryPurchaseAsync");
        final b_2 listener = new b_2(this, 0);
        final v1.b_2 client = (v1.b_2) mBillingClient;
        final h result;
        if (!client.a()) {
            result = t_2.h_2;
        } else if (TextUtils.isEmpty("inapp")) {
            i_2.f("BillingClient", "Please provide a valid product type.");
            result = t_2.d;
        } else {
            // Queued with a 30000 ms limit, like the other queries.
            if (client.d(new p(client, "inapp", listener, 1), 30000L,
                    new androidx.activity.c_2(15, listener), client.b()) != null) {
                return;
            }
            result = client.c();
        }
        onQueryPurchasesResponse(result, l4.b_2.e);
    }

    /**
     * Code 0 with a list acknowledges each non-pending purchase separately. Three purchases mean
     * three handlePurchase calls and up to three callbacks; an empty list makes none. Code 0 with
     * a null list falls to the last branch and reports "(0) message" with code 100.
     */
    private void onQueryPurchasesResponse(final h billingResult, final List<Purchase> purchases) {
        log("PurchasesResponse CODE " + billingResult.a);
        if (billingResult.a == 0 && purchases != null) {
            log("PurchasesResponse found " + purchases.size());
            for (Purchase purchase : purchases) {
                log("Purchase state: " + (purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2));
                // Pending purchases are skipped
                if (purchase.c.optInt("purchaseState", 1) != 4) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.a == 1) {
            if (null != mEventHandler) mEventHandler.onComplete(1, billingResult.b, null);
        } else {
            if (null != mEventHandler) {
                final String msg = "(" + billingResult.a + ") " + billingResult.b;
                log("PurchasesResponse ERR " + msg);
                mEventHandler.onComplete(100, msg, null);
            }
        }
    }

    /**
     * Only logs, and log has an empty body, so nothing shows. Code 1 is passed over with no log
     * line.
     */
    private static void logPurchaseHistory(final h billingResult, final List<PurchaseHistoryRecord> purchases) {
        log("History CODE " + billingResult.a);
        if (billingResult.a == 0 && purchases != null) {
            log("History found " + purchases.size());
            for (PurchaseHistoryRecord purchase : purchases) {
                // Reads "token" and falls back to "purchaseToken", the same lookup handlePurchase
                // uses.
                log("Purchase state: " + purchase.c.optString("token", purchase.c.optString("purchaseToken")));
            }
        } else if (billingResult.a != 1) {
            log("History ERR " + billingResult.b);
        }
    }

    private void queryPurchaseHistoryAsync() {
        if (mBillingClient == null) {
            return;
        }
        log("queryPurchaseAsync");
        // The listener is built without a reference to this object, which fits the static history
        // handler e.
        final c_2 listener = new c_2(0);
        final v1.b_2 client = (v1.b_2) mBillingClient;
        final h result;
        if (!client.a()) {
            result = t_2.h_2;
        } else {
            if (client.d(new p(client, "inapp", listener, 2), 30000L,
                    new androidx.activity.c_2(18, listener), client.b()) != null) {
                return;
            }
            result = client.c();
        }
        // The fallback is logged with a null list, so the record loop is skipped and only the code
        // is checked.
        logPurchaseHistory(result, null);
    }

    /**
     * Only the first product detail is bought; later entries are ignored. Code 0 with an empty
     * list reports 103 as "(0) message", and any other code reports 104.
     */
    private void onQueryPurchasesResult(final SActivityBase activity, final h billingResult, final List<k_2> productDetailsList) {
        if (billingResult.a == 0) {
            if (productDetailsList.size() > 0) {
                launchBillingFlow(activity, productDetailsList.get(0));
            } else {
                if (null != mEventHandler) {
                    final String msg = "(0) " + billingResult.b;
                    mEventHandler.onComplete(103, msg, null);
                }
            }
        } else {
            if (null != mEventHandler) {
                final String msg = "(" + billingResult.a + ") " + billingResult.b;
                mEventHandler.onComplete(104, msg, null);
            }
        }
    }

    /**
     * Builds purchase parameters for one product and starts the Play purchase screen. Building can
     * throw when the offer token is missing. If the client is connected and supports the requested
     * features, a buy bundle is fetched within 5000 ms and its BUY_INTENT opens
     * ProxyBillingActivity. Any non-zero final result reports 105.
     */
    private void launchBillingFlow(final SActivityBase activity, final k_2 productDetails) {
        if ((mBillingClient == null) || (null == activity)) {
            return;
        }
        final ArrayList<v1.e_2> hashList = new ArrayList<>();
        final n.d detailsBuilder = new n.d((p01) null);
        detailsBuilder.b = productDetails;
        // The offer token is copied only when productDetails.a() is non-null. The checks below
        // throw if either the details or the token is still null.
        if (productDetails.a() != null) {
            detailsBuilder.c = (String) productDetails.a().d;
        }
        if ((k_2) detailsBuilder.b == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        if ((String) detailsBuilder.c == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
        }
        hashList.add(new v1.e_2(detailsBuilder));

        // Build the billing flow parameters
        final ArrayList<v1.e_2> paramsList = new ArrayList<>(hashList);
        final boolean hasProducts = !paramsList.isEmpty();
        if (!hasProducts) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        final v1.e_2 firstParams = paramsList.get(0);
        for (int loop = 0; loop < paramsList.size(); loop++) {
            final v1.e_2 itemParams = paramsList.get(loop);
            if (itemParams == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            // Entries after the first must share its product type unless they are play_pass_subs.
            // With one entry, this loop only checks for null.
            if (loop != 0 && !itemParams.a.d.equals(firstParams.a.d) && !itemParams.a.d.equals("play_pass_subs")) {
                throw new IllegalArgumentException("All products should have same ProductType.");
            }
        }
        final String packageName = firstParams.a.b.optString("packageName");
        for (v1.e_2 itemParams : paramsList) {
            // Package names must match unless either side is play_pass_subs. A missing packageName
            // reads as "", and "" matches another missing one.
            if (!firstParams.a.d.equals("play_pass_subs") && !itemParams.a.d.equals("play_pass_subs")
                    && !packageName.equals(itemParams.a.b.optString("packageName"))) {
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }
        final g_2 flowParams = new g_2(0);
        // True whenever the first product has a non-empty packageName. It counts as an extra
        // parameter in the check at the support gates below.
        flowParams.d_2 = hasProducts && !paramsList.get(0).a.b.optString("packageName").isEmpty();
        flowParams.b = null;
        flowParams.c = null;
        // TextUtils.isEmpty(null) is true, so both flags evaluate to false and the exclusivity
        // check below cannot throw.
        final boolean hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
        final boolean hasExternalTransaction = !TextUtils.isEmpty(null);
        if (hasOldPurchase && hasExternalTransaction) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        // No replacement is requested: the token is null and the mode is 0, so prorationMode and
        // oldSkuPurchaseToken are never added.
        final f_2 updateParams = new f_2();
        updateParams.b = null;
        updateParams.a = 0;
        flowParams.f = updateParams;
        // This list starts empty, so skuDetailsList below is empty and the product-parameter
        // branch builds the extras.
        flowParams.h = new ArrayList<>();
        flowParams.e = false;
        flowParams.g = q_2.k(paramsList);

        // Launch the billing flow
        final v1.b_2 client = (v1.b_2) mBillingClient;
        h result;
        // Labeled blocks route the exits. break failed sets t_2.h_2 and falls into the report
        // step. break report posts the result through client.c unless the thread is interrupted.
        // break finished skips both. Every path then reaches the 105 check.
        finished:
        {
            report:
            {
                failed:
                {
                    // A disconnected client skips the whole block and ends at the t_2.h_2 result
                    // below.
                    if (client.a()) {
                        final ArrayList skuDetailsList = new ArrayList<>();
                        skuDetailsList.addAll((ArrayList) flowParams.h);
                        final q_2 productParams = (q_2) flowParams.g;
                        final Iterator skuIterator = skuDetailsList.iterator();
                        androidx.activity.b_2.A(skuIterator.hasNext() ? skuIterator.next() : null);
                        final Iterator paramsIterator = productParams.iterator();
                        final v1.e_2 firstItem = (v1.e_2) (paramsIterator.hasNext() ? paramsIterator.next() : null);
                        final k_2 firstDetails = firstItem.a;
                        final String productId = firstDetails.c;
                        final String productType = firstDetails.d;
                        // Each unsupported feature stops the flow with its own result:
                        // subscriptions need h, extra parameters need j, several items need n, and
                        // product details need o.
                        if (productType.equals("subs") && !client.h) {
                            i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                            result = t_2.j;
                            break report;
                        }
                        // Any extra that is set, including d_2 from the package name, requires
                        // client.j.
                        if ((flowParams.b != null || flowParams.c != null || ((f_2) flowParams.f).a != 0
                                || flowParams.d_2 || flowParams.e) && !client.j) {
                            i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                            result = t_2.e;
                            break report;
                        }
                        if (skuDetailsList.size() > 1 && !client.n) {
                            i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                            result = t_2.l;
                            break report;
                        }
                        if (!productParams.isEmpty() && !client.o) {
                            i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                            result = t_2.n;
                            break report;
                        }
                        final Callable callable;
                        // With client.j the call carries an extras bundle. Otherwise a plain p
                        // callable is built from just the id and type.
                        if (client.j) {
                            final boolean pendingSupported = client.k;
                            final boolean pendingEnabled = client.p;
                            final boolean alternativeBilling = client.q;
                            final Bundle extras = new Bundle();
                            extras.putString("playBillingLibraryVersion", client.b);
                            final f_2 subscriptionUpdate = (f_2) flowParams.f;
                            if (subscriptionUpdate.a != 0) {
                                extras.putInt("prorationMode", subscriptionUpdate.a);
                            }
                            if (!TextUtils.isEmpty(flowParams.a())) {
                                extras.putString("accountId", flowParams.a());
                            }
                            if (!TextUtils.isEmpty(flowParams.c)) {
                                extras.putString("obfuscatedProfileId", flowParams.c);
                            }
                            if (flowParams.e) {
                                extras.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extras.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(((f_2) flowParams.f).b)) {
                                extras.putString("oldSkuPurchaseToken", ((f_2) flowParams.f).b);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extras.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extras.putString("originalExternalTransactionId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extras.putString("paymentsPurchaseParams", null);
                            }
                            if (pendingSupported && pendingEnabled) {
                                extras.putBoolean("enablePendingPurchases", true);
                            }
                            if (alternativeBilling) {
                                extras.putBoolean("enableAlternativeBilling", true);
                            }
                            if (!skuDetailsList.isEmpty()) {
                                final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                final Iterator skuDetailsIterator = skuDetailsList.iterator();
                                if (skuDetailsIterator.hasNext()) {
                                    androidx.activity.b_2.A(skuDetailsIterator.next());
                                    throw null;
                                }
                                if (!skuDetailsTokens.isEmpty()) {
                                    extras.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (skuDetailsList.size() > 1) {
                                    final ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                    final ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                    if (1 < skuDetailsList.size()) {
                                        androidx.activity.b_2.A(skuDetailsList.get(1));
                                        throw null;
                                    }
                                    extras.putStringArrayList("additionalSkus", additionalSkus);
                                    extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            } else {
                                final ArrayList<String> additionalSkus = new ArrayList<>(productParams.size() - 1);
                                final ArrayList<String> additionalSkuTypes = new ArrayList<>(productParams.size() - 1);
                                final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                final ArrayList<String> offerTokens = new ArrayList<>();
                                // With one product, offerTokens gets its offer token and
                                // skuDetailsTokens gets f when f is non-empty. The additional
                                // lists stay empty and are left out of the bundle. A second
                                // product would add its id and type to additionalSkus and
                                // additionalSkuTypes.
                                for (int loop = 0; loop < productParams.size(); loop++) {
                                    final v1.e_2 itemParams = (v1.e_2) productParams.get(loop);
                                    final k_2 itemDetails = itemParams.a;
                                    if (!itemDetails.f.isEmpty()) {
                                        skuDetailsTokens.add(itemDetails.f);
                                    }
                                    offerTokens.add(itemParams.b);
                                    if (loop > 0) {
                                        additionalSkus.add(((v1.e_2) productParams.get(loop)).a.c);
                                        additionalSkuTypes.add(((v1.e_2) productParams.get(loop)).a.d);
                                    }
                                }
                                extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                                if (!skuDetailsTokens.isEmpty()) {
                                    extras.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (!additionalSkus.isEmpty()) {
                                    extras.putStringArrayList("additionalSkus", additionalSkus);
                                    extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            }
                            // The product branch always sets SKU_OFFER_ID_TOKEN_LIST, so a client
                            // without l stops here with t_2.m.
                            if (extras.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.l) {
                                result = t_2.m;
                                break report;
                            }
                            final boolean hasSkuPackage;
                            // Also decides hasSkuPackage, which the version choice below uses.
                            if (!TextUtils.isEmpty(firstItem.a.b.optString("packageName"))) {
                                extras.putString("skuPackageName", firstItem.a.b.optString("packageName"));
                                hasSkuPackage = true;
                            } else {
                                hasSkuPackage = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extras.putString("accountName", null);
                            }
                            final Intent activityIntent = activity.getIntent();
                            if (activityIntent == null) {
                                i_2.f("BillingClient", "Activity's intent is null.");
                            } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                final String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                extras.putString("proxyPackage", proxyPackage);
                                try {
                                    extras.putString("proxyPackageVersion",
                                            client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    extras.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // The first true case wins. It is 17 when o is set and product params
                            // exist; otherwise 15 when m is set and a package name was added;
                            // otherwise 9 when k is set; otherwise 6. For example, o false, m true
                            // with a package gives 15.
                            final int apiVersion = client.o && !productParams.isEmpty() ? 17
                                    : client.m && hasSkuPackage ? 15 : client.k ? 9 : 6;
                            callable = new o_2(client, apiVersion, productId, productType, flowParams, extras);
                        } else {
                            callable = new p(client, productId, productType, 0);
                        }
                        // Both scheduling and the wait are bounded by 5000 ms. A timeout or
                        // cancellation gives t_2.i, and any other exception goes through failed to
                        // t_2.h_2.
                        final Future future = client.d(callable, 5000L, null, client.c);
                        try {
                            final Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            final int responseCode = i_2.a(response, "BillingClient");
                            final String debugMessage = i_2.d(response, "BillingClient");
                            // A non-zero code from the bundle becomes the result with its debug
                            // message. It is posted here and then skips the shared post, so it is
                            // sent only once.
                            if (responseCode != 0) {
                                i_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                final f_2 resultBuilder = h.a();
                                resultBuilder.a = responseCode;
                                resultBuilder.b = debugMessage;
                                result = resultBuilder.a();
                                // Thread.interrupted clears the interrupt flag while testing it,
                                // so the post is skipped on an interrupted thread.
                                if (Thread.interrupted()) {
                                    break finished;
                                }
                                client.c.post(new j_2(client, result, 13));
                                break finished;
                            }
                            // The PendingIntent from BUY_INTENT is wrapped for
                            // ProxyBillingActivity. After startActivity, the result is set to
                            // t_2.g.
                            final Intent intent = new Intent(activity, ProxyBillingActivity.class);
                            intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                            activity.startActivity(intent);
                        } catch (TimeoutException | CancellationException e) {
                            i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                            result = t_2.i;
                            break report;
                        } catch (Exception e) {
                            i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                            break failed;
                        }
                        result = t_2.g;
                        break finished;
                    }
                }
                result = t_2.h_2;
            }
            if (!Thread.interrupted()) {
                client.c.post(new j_2(client, result, 13));
            }
        }
        // Only a non-zero code reaches the handler, as 105. For example, code 7 with message "m"
        // gives "(7) m". Code 0 makes no callback from this method.
        if (result.a != 0) {
            if (null != mEventHandler) {
                final String msg = "(" + result.a + ") " + result.b;
                mEventHandler.onComplete(105, msg, null);
            }
        }
    }

    /**
     * Turns one purchase into an SPayment and asks the service to acknowledge its token. The
     * payment goes to the listener, so the outcome can carry it to handlePurchaseResult.
     */
    private void handlePurchase(final Purchase purchase) {
        if ((null == mBillingClient) || (null == purchase)) {
            return;
        }

        final ArrayList<String> products = new ArrayList<>();
        // productIds takes precedence over a single productId. A purchase with neither gives an
        // empty list, and itemId stays 0.
        if (purchase.c.has("productIds")) {
            final JSONArray list = purchase.c.optJSONArray("productIds");
            if (null != list) {
                for (int loop = 0; loop < list.length(); loop++) {
                    products.add(list.optString(loop));
                }
            }
        } else if (purchase.c.has("productId")) {
            products.add(purchase.c.optString("productId"));
        }

        // The first positive numeric product ID is the shop item ID
        int shopItemId = 0;
        // For example, ["abc", "-2", "42", "7"]: "abc" fails to parse and is skipped, -2 is not
        // positive, and 42 is taken and stops the loop, so itemId is 42.
        for (String product: products) {
            try {
                final int id = Integer.parseInt(product);
                log("Found ID: " + id);
                if (id > 0) {
                    shopItemId = id;
                    break;
                }
            } catch (Exception e) {
                log("Invalid product ID: " + product + ", " + e);
            }
        }

        final String orderId = purchase.c.optString("orderId");
        final String token = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
        // The time in milliseconds is divided by 1000 and cast to int, so 1234567 becomes 1234.
        final int purchaseTime = (int)(purchase.c.optLong("purchaseTime") / 1000);
        final SPayment payment = new SPayment();
        payment.itemId = shopItemId;
        payment.paymentType = "ggbil";
        payment.paymentNo = orderId;
        // The token is kept in note, so the caller receives it with the payment.
        payment.note = token;
        payment.paymentTime = purchaseTime;

        // Acknowledge the purchase
        final String purchaseToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        final jv params = new jv(0);
        params.a = purchaseToken;

        final l_2 listener = new l_2(1, SGoogleBilling.this,
                payment);
        final v1.b_2 client = (v1.b_2) mBillingClient;
        final h result;
        if (!client.a()) {
            result = t_2.h_2;
        } else {
            // Queued with a 30000 ms limit. When the client is disconnected or the request is not
            // queued, listener.b gets the fallback result and the token directly.
            if (client.d(new p(client, params, listener, 4), 30000L,
                    new j_2(listener, params, 14), client.b()) != null) {
                return;
            }
            result = client.c();
        }
        listener.b(result, params.a);
    }

    /**
     * Code 0 reports success with the payment and a null message. Any other code reports 106 and
     * still passes the payment, so the caller keeps its paymentNo and token.
     */
    private void handlePurchaseResult(final SPayment payment, final h billingResult, final String msg) {
        if (billingResult.a == 0) {
            log("billing OK: " + msg);
            if (null != mEventHandler) mEventHandler.onComplete(0, null, payment);
        } else {
            if (null != mEventHandler) {
                final String s = "(" + billingResult.a + ") " + billingResult.b;
                mEventHandler.onComplete(106, s, payment);
            }
        }
    }
}
