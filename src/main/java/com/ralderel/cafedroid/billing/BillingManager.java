/*
 * Turns the callback-driven BillingClient into queued requests. The public startSetup,
 * queryInventory and queryOwned methods add a request to one of three concurrent queues, set
 * pending and start a loop thread. The loop drains the setup queue, then the query queue, then the
 * owned queue, so owned checks read the inventory the queries left in the shared field. Each queue
 * has its own lock and result listener, which polls the head request and delivers the answer.
 * Purchases carry a payload from encodePayload that verifyPayload later checks, and vouchers give
 * a second way to prove ownership.
 */
package com.ralderel.cafedroid.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.crypto.StringCipher;
import com.ralderel.cafecore.crypto.simple.SimpleVoucherManager;
import com.ralderel.cafecore.util2.IntParser;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Adler32;

/**<p>Simplifies the in-app-billing initialization, query owned and purchase 
 * validation.</p>
 *  
 * <p>Every purchase gets a unique developer payload in the form:</p><pre>
 *    package@sku@checksum@nanotime</pre>
 * 
 * <p>where the checksum and the nano time are mixed with the identifier of 
 * the instance provided in {@link #getInstance(Context, long)}, and the whole 
 * payload is encoded with a base64 {@link StringCipher}.</p>
 * 
 * <p><b>NOTE:</b> We suggest that every application request only one 
 * instance during the full application session using the static {@link 
 * #getInstance(Context, long)}</p> 
 * 
 * <p>Other features of {@link BillingManager} are:</p>
 *    <ol><li>it provides asynchronous methods to start the setup, query 
 *            the inventory and query owned items.</li>
 *        
 *        <li>it queues the calls and runs them after the setup.</li>
 *        
 *        <li>validates the purchase using the developer payload or 
 *            registered vouchers.</li></ol>
 *        
 * <p class="note"><b>USAGE</b>. Call {@link #startSetup(BillingCallbacks.SetupListener)}
 *  followed by {@link #queryInventory(List, BillingCallbacks.QueryListener, boolean)} or
 *  {@link #queryOwned(String, OwnedListener)}.</p>
 */
public class BillingManager {

	private final BillingClient client;
	private final String packageName;
	private final long instanceId;
	private final SharedPreferences preferences;
	private final BillingDaemon daemon;

	/**
	 * Guards creation and replacement of the shared instance.
	 */
	private static final Object instanceLock = new Object();
	static volatile BillingManager instance;

	/** Returns the application {@link BillingManager} using the packageName
	 * of the context and an identifier to differentiate instances. A new
	 * instance replaces the current one when the identifier changes.
	 * 
	 * @param instanceId identifies to differentiate multiple {@link
	 *        BillingManager} instances with the same packageName.
	 *        
	 * @return just ONE instance in your package, not multiples
	 */
	public static BillingManager getInstance(Context context, long instanceId) {
		synchronized (instanceLock) {
			// BillingManager is suppose to be a singleton in each package
			if ((instance == null) || (instance.instanceId != instanceId)) {
				instance = new BillingManager(context, instanceId);
			}
			return instance;
		}
	}

	/**
	 * Creates the billing client, the preferences and the daemon.
	 */
	private BillingManager(Context context, long instanceId) {
		client = new BillingClient(context.getApplicationContext());
		packageName = context.getPackageName();
		this.instanceId = instanceId;
		// One preferences file, shared with the daemon, holds the owned states, the next refresh
		// deadline and the voucher codes.
		preferences = context.getSharedPreferences("EasyBilling", Context.MODE_PRIVATE);
		daemon = new BillingDaemon(this, preferences);
	}

	public static interface OwnedListener {
		void onOwnedResult(
				String sku, 
				boolean owned, 
				Inventory inventory, 
				SimpleVoucherManager.Specs voucherSpecs);
	}

	static class Dispatcher {

		/** Dispatch the specified to the specified handler if not null, or
		 * executes it in current thread if null.
		 */
		void dispatch(Handler h, Runnable r) {
			// With a handler the runnable is posted to that handler's thread and this returns at
			// once; without one the listener runs on the calling thread, which for queued requests
			// is the loop thread.
			if (h != null) {
				h.post(r);
			} else {
				r.run();
			}
		}
		
	}
	
	static class SetupRequest extends Dispatcher {

		final BillingCallbacks.SetupListener listener;
		final Handler handler;
		
		SetupRequest(BillingCallbacks.SetupListener listener, Handler handler) {
			super();
			this.listener = listener;
			this.handler  = handler;
		}
		
		public void deliver(final BillingResult result) {
			dispatch(handler, new Runnable() {

				@Override
				public void run() {
					listener.onSetupFinished(result);
				}} );
		}
				
	}
	/**
	 * Requests are answered in FIFO order; each result listener call polls exactly one head
	 * element.
	 */
	private final Queue<SetupRequest> setupQueue = new ConcurrentLinkedQueue<SetupRequest>();

	static class QueryRequest extends Dispatcher {

		final Set<String> skus;
		final BillingCallbacks.QueryListener listener;
		final boolean forceRefresh;
		final Handler handler;
		
		QueryRequest(Set<String> skus, BillingCallbacks.QueryListener listener, boolean forceRefresh, Handler handler) {
			super();
			this.skus            = skus;
			this.listener        = listener;
			this.forceRefresh    = forceRefresh;
			this.handler         = handler;
		}

		public void deliver(final BillingResult result, final Inventory inventory) {
			dispatch(handler, new Runnable() {

				@Override
				public void run() {
					listener.onQueryFinished(result, inventory);
				}});
		}
				
	}
	private final Queue<QueryRequest> queryQueue = new ConcurrentLinkedQueue<QueryRequest>();

	static class OwnedRequest extends Dispatcher {

		final String sku;
		final OwnedListener listener;
		final Handler handler;
		
		OwnedRequest(String sku, OwnedListener listener, Handler handler) {
			super();
			this.sku             = sku;
			this.listener        = listener;
			this.handler         = handler;
		}

		public void deliver(final String sku, final boolean owned, 
				final Inventory inventory, 
				final SimpleVoucherManager.Specs voucherSpecs) {
			dispatch(handler, new Runnable() {
			
				@Override
				public void run() {
					listener.onOwnedResult(sku, owned, inventory, voucherSpecs);
				}});
		}
				
	}
	private final Queue<OwnedRequest> ownedQueue = new ConcurrentLinkedQueue<OwnedRequest>();

	/** Lock of the setup queue, notified when a setup result arrives */
	private final Object setupLock = new Object();
	/**<p>Receives the setup result and delivers it to the first queued 
	 *  {@link SetupRequest}.</p>
	 */
	private final BillingCallbacks.SetupListener setupListener = new BillingCallbacks.SetupListener() {
		@Override
		public void onSetupFinished(BillingResult result) {
		    // Entered either from the client's callback or from the loop thread, which already
		    // holds setupLock; the notifyAll in finally wakes processSetupQueue waiting for this
		    // result.
		    synchronized (setupLock) {
				try {
					boolean success = result.isSuccess();

					if (debug) Log.d(TAG, "onIabSetupFinished=" + success);
					
					SetupRequest request = setupQueue.poll();
					// A request with a null listener, such as the daemon's, is still removed from
					// the queue but gets no delivery.
					if ((request != null) && (request.listener != null)) {
						try {
							request.deliver(result);
						} catch (Exception e) {
							// A listener failure is only logged, so the notify in finally always
							// runs and the loop is not stuck.
							Log.e(TAG, "setupFinished", e);
						}
					}
				} finally {
					setupLock.notifyAll();
				}
			}
		}}; 
			
	/** The SKUs requested so far, every inventory query asks for all of 
	 * them */
	private final Set<String> requestedSkus = new HashSet<String>();

	/** Known SKUs, currently not used */
	private final Set<String> knownSkus = new HashSet<String>();
	
	private volatile boolean ready = true;

	private final BillingResult setupSuccessResult = new BillingResult(0, "Setup successful.");
	private final BillingResult inventorySuccessResult = new BillingResult(0, "Inventory refresh successful.");
	private final BillingResult inventoryFailureResult = new BillingResult(6, "Inventory refresh failure.");

	/** Lock of the query queue, notified when a query result is delivered */
	private final Object queryLock = new Object();
	/**<p>Receives the query result, keeps the inventory when the query 
	 *  succeeded and delivers it to the first queued {@link QueryRequest}.</p>
	 */
	private final BillingCallbacks.QueryListener queryListener = new BillingCallbacks.QueryListener() {
		@Override
		public void onQueryFinished(BillingResult result, Inventory inventory) {
		    synchronized (queryLock) {
		    	try {
			    	final boolean success = result.isSuccess();

					if (debug) Log.d(TAG, "queryFinished.success=" + success);
									
					// A failed query or a null inventory leaves the stored inventory untouched
					// here.
					if ((success) && (BillingManager.this.inventory != inventory) && (inventory != null)) {
						BillingManager.this.inventory = inventory;
					}
					
					QueryRequest request = queryQueue.poll();
					receiveQueryRequests(result, request);
		    	} finally {
		    		queryLock.notifyAll();
		    	}
		    }
		}

		private void receiveQueryRequests(
				BillingResult result,
				QueryRequest request) {
			if ((request != null) && (request.listener != null)) {
				try {
					// Delivers the inventory field, which was updated just above when the query
					// succeeded.
					request.deliver(result, inventory);
				} catch (Exception e) {
					Log.e(TAG, "queryFinished.catch", e);
				}
			}
		}
	}; 
	
	/** Contains the last query result */
	private volatile Inventory inventory = null;

	/** Lock of the owned queue, notified when an owned result is delivered */
	private final Object ownedLock = new Object();
	/**<p>Checks if the SKU of the first queued {@link OwnedRequest} is owned,
	 *  first with the purchase in the inventory and then with the vouchers,
	 *  and delivers the result.</p>
	 */
	private final BillingCallbacks.QueryListener ownedListener = new BillingCallbacks.QueryListener() {
		@Override
		public void onQueryFinished(BillingResult result, Inventory unusedInventory) {
		    synchronized (ownedLock) {
		    	try {
					if (debug) Log.d(TAG, "ownedFinished");

					// processOwnedQueue calls this once per queued request, and each call removes
					// one.
					OwnedRequest request = ownedQueue.poll();
					if (request != null) {
						try {
							// Check the cache
							final String sku = request.sku; 
							final Purchase p;
							// A null SKU, or no inventory yet, skips the purchase lookup, so
							// ownership can only come from a voucher.
							if ((sku == null) || (inventory == null)) {
								p = null;
							} else {
								p = inventory.getPurchase(request.sku);
							}
							// A purchase counts only if its developer payload verifies against
							// this instance's package name and instanceId.
							boolean owned = (p != null) && isPurchaseValid(p);

							if (debug) Log.d(TAG, "ownedFinished." 
									+ IntParser.coalesce(request.sku, "null") + "=" + owned);
							
							// If the purchase is not verified try with the voucher
							final SimpleVoucherManager.Specs voucherSpecs;
							// Vouchers are tried only after the purchase check failed and only
							// when setupVouchers succeeded.
							if (!owned && (vouchers != null)) {
								voucherSpecs = verifyVoucher(request.sku);
								owned = (voucherSpecs != null);

								if (debug) Log.d(TAG, "ownedFinished.voucher." 
										+ IntParser.coalesce(request.sku, "null") + "=" + owned);
							} else {
								voucherSpecs = null;
							}

							request.deliver(request.sku, owned, inventory, 
									voucherSpecs);
						} catch (Exception e) {
							Log.e(TAG, "ownedFinished.catch", e);
						}
					}
		    	} finally {
		    		ownedLock.notifyAll();
		    	}
		    }
		}
	};

	/**
	 * Set by every public request and by a failed pass, and cleared at the start of each pass, so
	 * a request added during a pass causes another pass.
	 */
	private volatile boolean pending = false;
	
	/**
	 * Allows only one loop thread; the extra threads that startLoop creates return at once.
	 */
	private final AtomicBoolean looping = new AtomicBoolean(false);
	
	@SuppressWarnings("synthetic-access")
	private final Runnable loopRunnable = new Runnable() {
	
		// Counts failed passes and limits the loop to 32 of them.
		private volatile int loopCounter = 0;
		
		@Override
		public void run() {
			// block multiples loops
			if (!looping.compareAndSet(false, true)) return;
			try {
				
				// The sleep before each pass is the square of the failure count in milliseconds: 0
				// ms at first, 1 ms after one failure, 9 ms after three, and up to 961 ms after
				// 31.
				while (pending && (loopCounter < 32)) {
					pending = false;
					try {
						// waits longer after every failure
						Thread.sleep(
								loopCounter * loopCounter,
								0);
						
						// The order matters: setup first so the client is ready, queries next so
						// the inventory field is current, and owned checks last because they read
						// it.
						processSetupQueue();
						
						processQueryQueue();
						
						processOwnedQueue();
						
						// keep processing the queue until all queues were empty or timeout
					} catch (InterruptedException e) {
						// An interrupt while waiting for setup ends the loop; the finally block
						// starts a new one if work is still pending.
						break;
					} catch (Exception e) {
						// Any other exception counts as a failure and forces another pass after a
						// longer sleep.
						loopCounter++;
						pending = true;
						Log.e(TAG, "loop", e);
					}
				} // while in loop
				
			} finally {
				looping.set(false);
				// a request queued after the last check would wait for the next call
				if (pending && (loopCounter < 32)) startLoop();
			}
		}

		private void processOwnedQueue() {
			if (debug) Log.d(TAG, "loopOwned");
			synchronized (ownedLock) {
				while (!ownedQueue.isEmpty()) {
					if (debug) Log.d(TAG, "flow.owned");
					// owned result use the query result
					ownedListener.onQueryFinished(inventorySuccessResult, inventory);
				} // while processing the owned queue
			}
		}


		private void processQueryQueue() {
			if (debug) Log.d(TAG, "loopQuery");
			synchronized (queryLock) {
				while (!queryQueue.isEmpty()) {
					if (debug) Log.d(TAG, "loopQuery.while");
					// Peek rather than poll: queryListener removes the head once the result is
					// known, so the request stays queued while the client is called.
					final QueryRequest query = queryQueue.peek();
					final Set<String> skus = (query != null)? query.skus : null;
					boolean changed = false;
						
					// append the requested SKUs to the list
					if (skus != null) {
						// addAll is true only when a SKU is new; for example, {a,b} and then {a}
						// fetch once, and the second request reuses the stored inventory.
						changed = requestedSkus.addAll(skus);
					}
					
			    	BillingResult result = inventorySuccessResult;
					if (changed || (query.forceRefresh) || (inventory == null)) {
						if (debug) Log.d(TAG, "call.queryInventory");
						try {
							// Asks for every SKU seen so far, with details, so the stored
							// inventory covers all earlier requests.
							inventory = client.queryInventory2(
									true, new ArrayList<String>(requestedSkus));
					    } catch (BillingException e) {
							// Clearing the inventory makes owned checks find no purchase and makes
							// the next query request fetch again.
							inventory = null;
					    	result = inventoryFailureResult;
							// log and continue with the failure result
							Log.e(TAG, "call.queryInventory", e);
						}
					}
					
					queryListener.onQueryFinished(result, inventory);
					
				} // while we have elements in the query queue
			}
		}

		private void processSetupQueue()
				throws InterruptedException {
			if (debug) Log.d(TAG, "loopSetup");
			synchronized (setupLock) {
				while (!setupQueue.isEmpty()) {
					if (debug) Log.d(TAG, "loopSetup.while");
					// check setup is required
					if (!client.isSetupComplete()) {
						if (debug) Log.d(TAG, "call.startSetup");
						// The wait below releases setupLock, so the client's callback can enter
						// setupListener, poll the request and notify; each round of this loop
						// answers one request.
						client.startSetup2(setupListener);
						// Wait for the result
						setupLock.wait();
					} else {
						// Setup is already complete, so the request is answered at once with a
						// success result and the client is not called.
						if (debug) Log.d(TAG, "fake.startSetup");
						// The setup is ready, notify
						setupListener.onSetupFinished(setupSuccessResult);
					}
				} // while setup queue not empty
			} // synchronized(setupLock)
		}
	};
	
	private void startLoop() {
		new Thread(loopRunnable).start();
	}
	
	public void startSetup(BillingCallbacks.SetupListener listener) {
		startSetup(listener, null);
	}
	
	@SuppressWarnings({ "synthetic-access", "static-method" })
	public void startSetup(BillingCallbacks.SetupListener listener,
			Handler handler) {
		if (debug) Log.d(TAG, "startSetup");
		// The request is queued before pending is set and the loop is started, so a running loop
		// either handles it in this pass or runs another pass.
		setupQueue.add(new SetupRequest(listener, handler));
		pending = true;
		startLoop();
	}
	
	public void queryInventory(List<String> skus, BillingCallbacks.QueryListener queryListener, 
			boolean forceRefresh) {
		queryInventory(skus, queryListener, forceRefresh, null);
	}
	
	@SuppressWarnings({ "synthetic-access", "static-method" })
	public void queryInventory(List<String> skus, BillingCallbacks.QueryListener queryListener, 
			boolean forceRefresh, Handler handler) {
		if (debug) Log.d(TAG, "startQuery");
		// Copying into a set keeps later changes to the caller's list out of the request and
		// removes duplicate SKUs.
		queryQueue.add(new QueryRequest(new HashSet<String>(skus), queryListener, forceRefresh, handler));
		pending = true;
		startLoop();
	}
	
	public void queryOwned(String sku, OwnedListener ownedListener) {
		queryOwned(sku, ownedListener, null);
	}
	
	@SuppressWarnings({ "synthetic-access", "static-method" })
	public void queryOwned(String sku, OwnedListener ownedListener, Handler handler) {
		if (debug) Log.d(TAG, "startOwned");
		// A null sku is accepted; it is answered from vouchers only.
		ownedQueue.add(new OwnedRequest(sku, ownedListener, handler));
		pending = true;
		startLoop();
	}
	
	public void launchPurchaseFlow(Activity activity, String sku,
			int requestCode, BillingCallbacks.PurchaseListener listener) {
		// build the developer payload
		String payload = encodePayload(sku);
		// isPurchaseValid later checks this payload through verifyPayload, against the purchase's
		// developer payload.
		client.launchPurchaseFlow2(activity, sku, requestCode, listener, payload);
	}
	
	public void launchSubscriptionFlow(Activity activity, String sku,
			int requestCode, BillingCallbacks.PurchaseListener listener) {
		// build the developer payload
		String payload = encodePayload(sku);
		client.launchSubscriptionFlow(activity, sku, requestCode, listener, payload);
	}
	
	private boolean isPurchaseValid(Purchase p) {
		return  p != null && 
		        verifyPayload(p.getSku(), p.getDeveloperPayload());
	}
	
	private static final StringCipher cipher = StringCipher.getInstance("base64");
	
	// Adler32 checksum of the given text
	private long computeChecksum(String payload) {
		final Adler32 checksum = new Adler32();
		checksum.update(payload.getBytes());
		return checksum.getValue();
	}
	
	private String buildPayload(String sku) {
		// start with the purchase identification (to verify it while processing
		// the purchase completed event
		final String prefix = packageName + "@" + sku + "@";
		
		// build payload check value, but obfuscated fully with the instance id
		final String payload = packageName + "@" + sku + "@" + 
		    (instanceId ^ computeChecksum(prefix + instanceId)) + "@" +
			(instanceId ^ System.nanoTime());
		
		return payload;
	}
	
	/**<p>Builds the developer payload for the <code>sku</code> and encodes it
	 * with the base64 cipher. The nano time makes every payload different.</p>
	 */
	private String encodePayload(String sku) {
		String payload = buildPayload(sku);
		payload = cipher.encode(payload);
		return payload;
	}
	
	/**<p>Verifies the developer payload of a purchase. It decodes the 
	 * <code>payload</code> and compares it part by part with a payload built
	 * for the <code>sku</code>: it must start with the package name, have 
	 * four parts and at least three of them must match.</p>
	 */
	boolean verifyPayload(String sku, String payload) {
		// decode the payload to string: one that is not base64 verifies nothing
		payload = cipher.decode(payload);
		if (payload == null) return false;
		
		// build the expected payload and split it to check correctness
		final String check = buildPayload(sku);
		final String[] split1 = payload.split("@");
		final String[] split2 = check.split("@");
		// Parts beyond the fourth in the decoded payload are ignored, and fewer than four fail the
		// MIN_ITEMS check.
		final int MIN_ITEMS = Math.min(split1.length, split2.length);
		
		int hits = 0;
		for (int i = 0; i < MIN_ITEMS; i++) {
			boolean matches = split1[i].equals(split2[i]);
			hits += matches ? 1 : 0;
		}

		// For example, pkg@gold@9@777 checked against a fresh pkg@gold@9@888 gives 3 hits and
		// passes; a different SKU also changes the checksum and leaves 1 hit.
		final boolean match = (payload.startsWith(packageName)) &&
				(payload.contains("@")) &&
				(MIN_ITEMS == 4) && (hits >= 3);
		
		return match;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return client.handleActivityResult2(requestCode, resultCode, data);
	}

	String getPreference(String key, String defValue) {
		return preferences.getString(key, defValue);
	}
	
	void setPreference(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
	
	private final Object voucherLock = new Object();
	private volatile SimpleVoucherManager vouchers = null;
	
	public boolean setupVouchers(byte[] hmacKey, byte[] specsKey) {
		boolean success;
		synchronized (voucherLock) {
			try {
				// Built before the field is assigned, so a constructor failure never reaches the
				// stored codes.
				SimpleVoucherManager vouchers = new SimpleVoucherManager(hmacKey, specsKey);
				this.vouchers = vouchers;

				// Codes that addVouchers stored as a comma-joined list are loaded into the new
				// manager.
				String[] codes = getPreference("vouchers", "").split(",");
				vouchers.put(codes);

				success = true;
			} catch (NoSuchAlgorithmException e) {
				// The field is cleared, so owned checks skip vouchers until a later setupVouchers
				// call succeeds.
				vouchers = null;
				Log.e(TAG, "setupVouchers", e);				
				success = false;
			}
		}
		return success;
	}
	
	public boolean addVouchers(String...vouchers) {
		synchronized (voucherLock) {
			// addVouchers and hasVoucher use the field directly, so setupVouchers must have
			// succeeded first.
			boolean b = this.vouchers.put(vouchers);
			if (b) {
				String sep = "";
				StringBuilder sb = new StringBuilder();
				// Rewrites the whole stored list from the manager's current codes, in the
				// comma-separated form setupVouchers splits.
				for (SimpleVoucherManager.Specs s : this.vouchers.get()) {
					sb.append(sep).append(s.code);
					sep = ",";
				}
				setPreference("vouchers", sb.toString());
			}
			return b;
		}
	}
	
	public boolean hasVoucher(String code) {
		synchronized (voucherLock) {
			return vouchers.contains(code);
		}
	}

	private SimpleVoucherManager.Specs verifyVoucher(String sku) {
		synchronized (voucherLock) {
			// Checked against the current date, so the answer depends on when the owned query
			// runs.
			return vouchers.verifyOwned(sku, new Date());
		}
		
	}

	public void startDaemon(List<String> skus, OwnedListener listener,
			int refresh, int lookup, boolean forceRefresh) {
		// refresh becomes the daemon's interval between refreshes and lookup becomes its timer
		// period, both in milliseconds.
		daemon.start2(skus, listener, refresh, lookup, forceRefresh);
	}
	
	private static final boolean debug = BuildFlags.isDebug();

	private static final String TAG = "EasyBilling";
	
}
