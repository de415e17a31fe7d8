/*
 * Runs BillingManager against the PlayStoreBilling test store under Robolectric. Each test creates
 * an RSA key pair and stores the public half in the manifest metadata the way the manager reads
 * it. Purchases are signed with the private half and carry a payload tied to the product and the
 * instance id. The helpers turn the manager's callbacks into return values with a latch. The
 * manager must be set up before it is queried. A purchase counts as owned only when its signature
 * and payload check out, or when a valid voucher is present.
 */
package com.ralderel.cafedroid.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBilling;
import com.ralderel.cafecore.crypto.StringCipher;
import com.ralderel.cafecore.crypto.simple.SimpleVoucherManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private static final String SKU = "purchase_forever_498";
    private static final String SUB = "subscribe_year_098";

    /**
     * These fields are rebuilt for every test by setUp.
     */
    private Context context;
    private String pkg;
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        pkg = context.getPackageName();
        // The private key signs the recorded purchases, and only the public key goes into the
        // metadata.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // the test's own key, stored as the manifest would hold it
        Bundle meta = new Bundle();
        // The public key in base64 is XORed with the package name and encoded again, the form the
        // manager expects under 'iab-pk'.
        meta.putString("iab-pk", StringCipher.getInstance("base64").encode(StringCipher.xor(
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), pkg)));
        // Both the package manager's copy and the context's application info are set, so the key
        // is found through either one.
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = meta;
        context.getApplicationInfo().metaData = meta;
        // The store's purchases survive between tests, so each test starts empty.
        PlayStoreBilling.clearPurchases();
    }

    /** The developer payload that BillingManager gives a purchase of the sku. */
    private String payload(String sku, long instanceId) {
        Adler32 adler = new Adler32();
        adler.update((pkg + "@" + sku + "@" + instanceId).getBytes());
        return StringCipher.getInstance("base64").encode(
                pkg + "@" + sku + "@" + (instanceId ^ adler.getValue()) + "@" + (instanceId ^ 42L));
    }

    private static <T> T await(AtomicReference<T> ref, CountDownLatch latch) throws InterruptedException {
        // Fails the test if the callback has not arrived within 10 seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return ref.get();
    }

    private BillingResult setup(BillingManager manager) throws InterruptedException {
        AtomicReference<BillingResult> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        // The callback may run on another thread; the latch makes the helper wait for it.
        manager.startSetup(r -> { result.set(r); latch.countDown(); });
        return await(result, latch);
    }

    private Inventory query(BillingManager manager) throws InterruptedException {
        AtomicReference<Inventory> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        manager.queryInventory(Arrays.asList(SKU, SUB), (r, inventory) -> {
            assertTrue(r.isSuccess());
            result.set(inventory);
            latch.countDown();
        }, true);
        return await(result, latch);
    }

    private Object[] owned(BillingManager manager, String sku) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        manager.queryOwned(sku, (s, owned, inventory, specs) -> {
            // Keeps the owned flag and the specs, which voucher ownership fills in.
            result.set(new Object[] {owned, specs});
            latch.countDown();
        });
        return await(result, latch);
    }

    @Test
    public void storeAnswersUnpaid() throws Exception {
        // without the manifest's key even a recorded purchase is refused
        PlayStoreBilling.recordPurchase(pkg, SKU, payload(SKU, 11L), keys.getPrivate());
        // Without the key in the metadata, the signed purchase for this instance is not reported.
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = null;
        context.getApplicationInfo().metaData = null;
        BillingManager manager = BillingManager.getInstance(context, 11L);
        assertTrue(setup(manager).isSuccess());
        Inventory inventory = query(manager);
        // The price comes from the store's fixture in its own formatting.
        assertEquals("4,98 €", inventory.getSkuDetails(SKU).getPrice());
        assertNotNull(inventory.getSkuDetails(SUB));
        assertNull(inventory.getPurchase(SKU));
        assertEquals(false, owned(manager, SKU)[0]);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Object[]> flow = new AtomicReference<>();
        manager.launchPurchaseFlow(activity, SKU, 7, (r, purchase) -> flow.set(new Object[] {r, purchase}));
        // flow is read right after the call, so the listener has already been called with the
        // failure.
        assertTrue(((BillingResult) flow.get()[0]).isFailure());
        assertNull(flow.get()[1]);
    }

    @Test
    public void recordedPurchaseIsOwnedWhenSignedAndItsPayloadVerifies() throws Exception {
        PlayStoreBilling.recordPurchase(pkg, SKU, payload(SKU, 12L), keys.getPrivate());
        BillingManager manager = BillingManager.getInstance(context, 12L);
        assertTrue(setup(manager).isSuccess());
        assertNotNull(query(manager).getPurchase(SKU));
        assertEquals(true, owned(manager, SKU)[0]);

        // another instance's payload, another product's, one not base64, one of five parts, another
        // signer: not owned, and answered
        manager = BillingManager.getInstance(context, 13L);
        setup(manager);
        query(manager);
        assertEquals(false, owned(manager, SKU)[0]);
        PlayStoreBilling.clearPurchases();
        // The payload names SKU, but the purchase is for SUB.
        PlayStoreBilling.recordPurchase(pkg, SUB, payload(SKU, 13L), keys.getPrivate());
        query(manager);
        assertEquals(false, owned(manager, SUB)[0]);
        PlayStoreBilling.clearPurchases();
        PlayStoreBilling.recordPurchase(pkg, SKU, "not base64 @@", keys.getPrivate());
        // Five @-separated parts instead of the four the payload has.
        PlayStoreBilling.recordPurchase(pkg, SUB,
                StringCipher.getInstance("base64").encode(pkg + "@" + SUB + "@1@2@3"), keys.getPrivate());
        query(manager);
        assertEquals(false, owned(manager, SKU)[0]);
        assertEquals(false, owned(manager, SUB)[0]);
        PlayStoreBilling.clearPurchases();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PlayStoreBilling.recordPurchase(pkg, SKU, payload(SKU, 13L), generator.generateKeyPair().getPrivate());
        // A purchase signed with another key is dropped from the inventory altogether.
        assertNull(query(manager).getPurchase(SKU));
        assertEquals(false, owned(manager, SKU)[0]);
    }

    @Test
    public void voucherBuiltWithTheTestsKeyMakesTheProductOwned() throws Exception {
        byte[] hmacKey = "test hmac key".getBytes();
        byte[] specsKey = "test specs key!!".getBytes();
        // 86,400,000 ms in a day.
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        SimpleVoucherManager builder = new SimpleVoucherManager(hmacKey, specsKey);
        // This voucher is valid from a day ago to a day ahead, so now falls inside it; the next
        // one ended yesterday.
        String code = builder.build(SKU, new Date(now - day), new Date(now + day)).code;
        String expired = builder.build(SUB, new Date(now - 3 * day), new Date(now - day)).code;

        BillingManager manager = BillingManager.getInstance(context, 14L);
        // The voucher keys are given before setup.
        assertTrue(manager.setupVouchers(hmacKey, specsKey));
        setup(manager);
        assertEquals(false, owned(manager, SKU)[0]);
        // Both codes are accepted, even the expired one.
        assertTrue(manager.addVouchers(code, expired));
        assertTrue(manager.hasVoucher(code));
        Object[] result = owned(manager, SKU);
        assertEquals(true, result[0]);
        // The specs tell which product the voucher grants.
        assertEquals(SKU, ((SimpleVoucherManager.Specs) result[1]).sku);
        // The expired voucher does not make SUB owned.
        assertEquals(false, owned(manager, SUB)[0]);
    }
}
