/*
 * Shop screen for two products: a yearly subscription and a one-time purchase, plus promo codes
 * checked as vouchers. onCreate binds the views, shows placeholder prices and dates, draws the
 * buttons once, and starts billing setup with inventory and ownership queries. The owned-result
 * listeners store price, date and ownership in volatile fields, redraw everything through
 * refreshButtons, and forward every result to App.billingListener. A pay click launches a billing
 * flow. When the flow finishes, its listener re-queries inventory and ownership, so the same
 * listeners redraw the buttons. The promo button hands a code to the billing manager and, on
 * success, re-initializes app billing.
 */
package com.ralderel.talktext.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.crypto.simple.SimpleVoucherManager;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafedroid.billing.BillingCallbacks;
import com.ralderel.cafedroid.billing.BillingManager;
import com.ralderel.cafedroid.billing.BillingResult;
import com.ralderel.cafedroid.billing.Inventory;
import com.ralderel.cafedroid.billing.Purchase;
import com.ralderel.cafedroid.store.billing.SkuDetails;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.talktext.App;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ShopActivity extends BaseActivity
{
    private static final String TAG = ShopActivity.class.getSimpleName();

    private static final Logger2 LOG = Logger2.getLogger(ShopActivity.class);

    /**
     * The subscription id appears first and the one-time purchase second. skuList is a fixed-size
     * list backed by this array and is used for every inventory query.
     */
    private static final String[] skuIds = new String[]{"subscribe_year_098", "purchase_forever_498"};
    public static final List<String> skuList = Arrays.asList(skuIds);

    /**
     * Shared by the static helpers to format purchase times and voucher start dates as
     * year-month-day, in the default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Button subscribeButton, purchaseButton;
    private Button promoApplyButton;
    private TextView subscribeTitle, subscribePriceView;
    private TextView purchaseTitle, purchasePriceView;
    private TextView safeIdLabel;
    private EditText promoCodeInput;
    private View premiumErrorView;
    private volatile BillingManager billing;
    private Handler handler;

    /**
     * loading is set to true only when setup or the inventory query fails, and then shows
     * premiumErrorView. Any owned result sets it back to false. loaded becomes true on the first
     * subscription or purchase ownership result, and the pay buttons stay disabled until then.
     */
    private volatile boolean loading;
    private volatile boolean loaded;
    private volatile boolean subscribed;
    private volatile String subscribePrice;
    private volatile String subscribeDate;
    private volatile boolean purchased;
    private volatile String purchaseCost;
    private volatile String purchaseDate;
    /**
     * True when the subscription SKU is owned through a voucher, in which case it counts as a
     * promo rather than as a subscription. promoLabel holds the voucher start date shown on the
     * promo button.
     */
    private volatile boolean promoApplied;
    private volatile String promoLabel;
    private volatile boolean vouchersReady;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        AppStartTrace.setLauncherActivityOnCreateTime(getClass().getName());

        super.onCreate(savedInstanceState);
        this.setTheme(R.style.ShopTheme);
        this.setContentView(R.layout.shop_activity);

        subscribeTitle = findViewById(R.id.subscribeText);
        purchaseTitle = findViewById(R.id.purchaseText);
        subscribePriceView = findViewById(R.id.subscribePrice);
        purchasePriceView = findViewById(R.id.purchasePrice);
        subscribeButton = findViewById(R.id.subscribePay);
        purchaseButton = findViewById(R.id.purchasePay);
        promoCodeInput = findViewById(R.id.promoCode);
        safeIdLabel = findViewById(R.id.safeIdText);
        promoApplyButton = findViewById(R.id.promoApply);
        premiumErrorView = findViewById(R.id.premiumError);

        // Start with nothing loaded and placeholders shown. The first refreshButtons call
        // therefore draws both pay buttons disabled until an ownership result arrives.
        loading   = false;
        loaded    = false;

        subscribed    = false;
        subscribePrice= "?.??";
        subscribeDate = "????-??-??";

        purchased     = false;
        purchaseCost  = "?.??";
        purchaseDate  = "????-??-??";

        refreshButtons();

        subscribeButton.setOnClickListener(subscribeClick);
        purchaseButton.setOnClickListener(purchaseClick);
        promoApplyButton.setOnClickListener(promoClick);

        handler = new Handler();

        // Create  BillingManager
        billing = BillingManager.getInstance(this, 169679646L);
        // No voucher key ships with the app: then no promo code can be checked, and the shop says so.
        vouchersReady = App.voucherKey != null && billing.setupVouchers(App.voucherKey, App.identity.voucherId);
        // Setup comes first, then the queries. Each call gets the handler created above on this
        // thread, and each listener redraws the screen.
        billing.startSetup(setupListener, handler);
        billing.queryInventory(skuList, queryListener,true, handler);
        billing.queryOwned("subscribe_year_098", subscribeListener, handler);
        billing.queryOwned("purchase_forever_498", purchaseListener, handler);
        // A null SKU asks about all ownership. Its listener only redraws and forwards the result,
        // without changing any state here.
        billing.queryOwned(null, refreshListener, handler);

        // The keyboard starts hidden even though the promo code field exists, and onPostCreate
        // moves focus to the purchase button.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        purchaseButton.requestFocus();
    }

    /**
     * Redraws all three buttons from the volatile state. Owning anything (subscription, purchase
     * or promo) disables both pay buttons. Colour precedence is owned, then enabled (loaded and
     * nothing owned), then disabled. Example: with loaded true and only purchased true, the
     * purchase button shows purchaseDate in the owned colour, and the subscribe button shows the
     * pay text in the disabled colour and cannot be clicked.
     */
    private void refreshButtons()
    {
        boolean ownedAny = subscribed||purchased||promoApplied;

        String subText = getString(R.string.premium_subscribe_text);
        String subPrice = getString( R.string.premium_subscribe_price, subscribePrice);
        String subName = subscribed?subscribeDate:getString(R.string.premium_subscribe_pay);
        int subColor = subscribed
            ? R.color.premiumButtonOwned
            : ( loaded && !ownedAny ? R.color.premiumButtonEnabled : R.color.premiumButtonDisabled );

        subscribeTitle.setText(subText);
        subscribePriceView.setText(subPrice);
        subscribeButton.setText(subName);
        subscribeButton.setBackgroundResource(subColor);
        subscribeButton.setEnabled( loaded && (!ownedAny) );

        String purText = getString(R.string.premium_purchase_text);
        String purPrice = getString(R.string.premium_purchase_price, purchaseCost);
        String purName = purchased?purchaseDate:getString(R.string.premium_purchase_pay);
        int purColor = purchased
            ? R.color.premiumButtonOwned
            : ( loaded && !ownedAny ? R.color.premiumButtonEnabled : R.color.premiumButtonDisabled );

        purchaseTitle.setText(purText);
        purchasePriceView.setText(purPrice);
        purchaseButton.setText(purName);
        purchaseButton.setBackgroundResource(purColor);
        purchaseButton.setEnabled( loaded && (!ownedAny) );

        String applyText = promoApplied?promoLabel:getString(R.string.premium_promo_apply);
        // The promo button turns to the enabled colour once loaded, even when a paid product is
        // owned. Its enabled state is never changed here, so it always stays clickable.
        int applyColor   = promoApplied?R.color.premiumButtonOwned:( loaded ? R.color.premiumButtonEnabled : R.color.premiumButtonDisabled );

        promoApplyButton.setText(applyText);
        promoApplyButton.setBackgroundResource(applyColor);

        // update the safe id
        safeIdLabel.setText( getString(R.string.premium_promo_id) + " " + App.identity.safeId.toUpperCase() );

        // hide or show the error message
        premiumErrorView.setVisibility(loading?View.VISIBLE:View.GONE);
    }

    private final BillingCallbacks.SetupListener setupListener = new BillingCallbacks.SetupListener()
    {
        @Override
        public void onSetupFinished(BillingResult result)
        {
            // A successful setup changes nothing. Only a failure marks the error state, and a
            // later ownership result clears it again.
            if (result.isFailure())
            {
                loading = true;
                loaded = false;
                refreshButtons();
            }
        }
    };

    private final BillingCallbacks.QueryListener queryListener = new BillingCallbacks.QueryListener()
    {
        @Override
        public void onQueryFinished(BillingResult result, Inventory inventory)
        {
            if (result.isFailure())
            {
                loading = true;
                loaded = false;
                refreshButtons();
            }
        }
    };

    /**
     * Returns the "?.??" placeholder when there is no inventory or no details for the SKU.
     */
    private static String priceFor(String sku, Inventory inventory)
    {
        String price = "?.??";
        SkuDetails details = inventory!=null?inventory.getSkuDetails(sku):null;
        if (details!=null)
        {
            price = details.getPrice();
        }
        return price;
    }

    /**
     * Converts the purchase time, in milliseconds, to a date. Returns the placeholder when there
     * is no inventory or no purchase for the SKU.
     */
    private static String dateFor(String sku, Inventory inventory)
    {
        String strDate = "????-??-??";
        Purchase purchase = inventory!=null?inventory.getPurchase(sku):null;
        if (purchase!=null)
        {
            Date date = new Date(purchase.getPurchaseTime());
            strDate = dateFormat.format(date);
        }
        return strDate;
    }


    /**
     * Returns null when there are no voucher specs or no start date in them.
     */
    private static String formatSpecsStart(SimpleVoucherManager.Specs specs)
    {
        String fmtStart = null;
        if (specs!=null && specs.start!=null)
        {
            fmtStart = dateFormat.format(specs.start);
        }
        return fmtStart;
    }

    private final BillingManager.OwnedListener subscribeListener = new BillingManager.OwnedListener()
    {
        @Override
        public void onOwnedResult(String sku, boolean owned, Inventory inventory, SimpleVoucherManager.Specs vouchedSpecs)
        {
            String price = priceFor(sku, inventory);
            String date  = owned?dateFor(sku, inventory):"????-??-??";

            loading = false;
            loaded = true;
            // Ownership is split by voucher. With owned true and non-null specs, subscribed
            // becomes false and promoApplied true, so the subscribe button is disabled rather than
            // shown as owned. With owned false, both are false.
            subscribed = owned&&(vouchedSpecs==null);
            subscribePrice = price;
            subscribeDate = date;

            promoApplied = owned&&(vouchedSpecs!=null);
            promoLabel   = formatSpecsStart(vouchedSpecs);
            refreshButtons();

            // The result is forwarded to the app-wide listener only after the local redraw.
            App.billingListener.onOwnedResult(sku, owned, inventory, vouchedSpecs);
        }
    };

    private final BillingManager.OwnedListener purchaseListener = new BillingManager.OwnedListener()
    {
        @Override
        public void onOwnedResult(String sku, boolean owned, Inventory inventory, SimpleVoucherManager.Specs vouchedSpecs)
        {
            String price = priceFor(sku, inventory);
            String date  = owned?dateFor(sku, inventory):"????-??-??";

            loading = false;
            loaded = true;
            // Ownership of the one-time product is taken as is. The voucher specs are not used
            // locally but are still forwarded.
            purchased = owned;
            purchaseCost = price;
            purchaseDate = date;
            refreshButtons();

            App.billingListener.onOwnedResult(sku, owned, inventory, vouchedSpecs);
        }
    };

    private final BillingManager.OwnedListener refreshListener = new BillingManager.OwnedListener()
    {
        @Override
        public void onOwnedResult(String sku, boolean owned, Inventory inventory, SimpleVoucherManager.Specs vouchedSpecs)
        {
            // Redraws from whatever state the other listeners have already stored.
            refreshButtons();

            App.billingListener.onOwnedResult(sku, owned, inventory, vouchedSpecs);
        }
    };

    private final View.OnClickListener subscribeClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            billing.launchSubscriptionFlow(
                ShopActivity.this, "subscribe_year_098", 98,
                subscribeFlowListener);
            // The button stays disabled until the next refreshButtons, which follows the flow's
            // re-query.
            subscribeButton.setEnabled(false);
            analytics.event("shop", "button", "subscribe").send();
        }
    };

    private final View.OnClickListener purchaseClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            billing.launchPurchaseFlow(
                ShopActivity.this, "purchase_forever_498", 498,
                purchaseFlowListener);
            purchaseButton.setEnabled(false);
            analytics.event("shop", "button", "purchase").send();
        }
    };

    private final View.OnClickListener promoClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Null text becomes empty before trimming and upper-casing. A non-empty code with
            // vouchers not ready shows the toast. A non-empty code with vouchers ready is checked.
            // An empty code does nothing except send the analytics event, which is sent in every
            // case.
            String code = IntParser.coalesce(promoCodeInput.getText(), "", new CharSequence[0]).trim().toUpperCase();
            if (!IntParser.isEmpty((CharSequence) code) && !vouchersReady)
            {
                Toast.makeText(ShopActivity.this, R.string.premium_promo_unavailable, Toast.LENGTH_LONG).show();
            }
            else if (!IntParser.isEmpty((CharSequence) code))
            {
                try
                {
                    // The code counts if it is newly added or already known. On success the app
                    // re-runs billing initialization and the field is cleared. On failure the code
                    // stays in the field with no message. Exceptions are logged, and are sent to
                    // the crash reporter only in debug mode.
                    if (billing.addVouchers(new String[]{code})||billing.hasVoucher(code))
                    {
                        App.initBilling(ShopActivity.this, true);
                        promoCodeInput.setText("");
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "code="+code, e);
                    if (debugMode){Telemetry.getCrashReporter().report(e);}
                }
            }

            analytics.event("shop", "button", "applyPromo").send();
        }
    };

    private final BillingCallbacks.PurchaseListener subscribeFlowListener = new BillingCallbacks.PurchaseListener()
    {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info)
        {
            // refresh the inventory
            billing.queryInventory(ShopActivity.skuList, null, true );
            // refresh the subscription
            billing.queryOwned("subscribe_year_098", ShopActivity.this.subscribeListener, handler);
            // refresh ALL the ownership
            billing.queryOwned(null, ShopActivity.this.refreshListener, handler);

            // Analytics records the SKU with the subscription price string stored at that moment.
            // Nothing is sent when there is no purchase info.
            if (info!=null)
            {
                analytics
                    .purchase(info.getSku(), new String[]{subscribePrice})
                    .send();
            }
        }
    };

    private final BillingCallbacks.PurchaseListener purchaseFlowListener = new BillingCallbacks.PurchaseListener()
    {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info)
        {
            // refresh the inventory
            billing.queryInventory(ShopActivity.skuList, null, true );
            // refresh the purchase
            billing.queryOwned("purchase_forever_498", ShopActivity.this.purchaseListener, handler);
            // refresh ALL the ownership
            billing.queryOwned(null, ShopActivity.this.refreshListener, handler);

            // Records the SKU with the purchase price string stored when the flow finished.
            if (info!=null)
            {
                analytics
                    .purchase(info.getSku(), new String[]{purchaseCost})
                    .send();
            }
        }
    };

    @Override
    protected void onStart()
    {
        AppStartTrace.setLauncherActivityOnStartTime(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (debugMode)
        {
            // Logs every activity result, but only in debug mode.
            Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        }

        // Pass on the activity result to the helper for handling
        if (!billing.handleActivityResult(requestCode, resultCode, data))
        {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume()
    {
        // Records the resume time for the performance start trace before the superclass runs.
        AppStartTrace.setLauncherActivityOnResumeTime(getClass().getName());

        super.onResume();
    }
}
