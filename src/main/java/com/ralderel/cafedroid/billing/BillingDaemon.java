/*
 * Drives BillingManager from a daemon Timer. start2 stores the SKUs, listener and interval, then
 * schedules a task whose every tick starts a new thread running the refresh runnable. The runnable
 * does nothing unless the settings changed or the saved deadline has passed. Otherwise it queues a
 * setup, one inventory query and the owned queries, then saves a new deadline. Owned answers
 * return through resultListener, which copies them into preferences before passing them to the
 * caller's listener. The running flag keeps ticks from overlapping, and lock guards the settings
 * and the deadline.
 */
package com.ralderel.cafedroid.billing;

import android.content.SharedPreferences;
import android.util.Log;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.crypto.simple.SimpleVoucherManager;
import com.ralderel.cafecore.util2.LongStore;
import com.ralderel.cafedroid.util.LongPreferenceStore;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**<p>Periodically refreshes the inventory and the owned state of a list of
 *  SKUs through the {@link BillingManager}, stores every owned state in the
 *  preferences as <code>daemon.&lt;sku&gt;</code> and forwards the results to
 *  a listener.</p>
 *  
 * <p>The time of the next refresh is kept in the preferences, so a refresh
 *    only happens when it expired or the settings changed.</p>
 */
public class BillingDaemon {

	private final BillingManager manager;
	private final SharedPreferences preferences;
	private final Object lock = new Object();
	
	/**
	 * Replaced by start2; the runnable reads it without the lock, so each run uses the last list
	 * assigned.
	 */
	private volatile List<String> skus = null;
	/**
	 * Set by start2 when the settings change and cleared by the next run, which then ignores the
	 * saved deadline.
	 */
	private volatile boolean reschedule = false;
	/**
	 * Checked between queued requests so a run can end early; start2 resets it to false.
	 */
	private volatile boolean stopped = false;
	private volatile BillingManager.OwnedListener listener = null;
	/**
	 * Zero means the deadline has not been loaded yet; isTimeoutExpired then fills it from
	 * preferences.
	 */
	private volatile long nextTimeoutNanos = 0L;

	private volatile long intervalNanos;
	
	/** Timer that fires the daemon runs */
	private final Timer timer = new Timer(BillingDaemon.class.getSimpleName(), true);
	private volatile TimerTask timerTask = null;

	/**
	 * True while a refresh runs on any of the threads the timer starts.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);
	
	/**<p>Runs the refresh when the settings changed or the refresh interval
	 *  expired: setup, inventory query and one owned query per SKU, then
	 *  stores the time of the next refresh.</p>
	 */
	private final Runnable runnable = new Runnable() {
	    
		@Override
	    public void run() {

		    // block multiple calls to the run method, hang if we are running
	    	if (!running.compareAndSet(false, true)) return;
	    	
	    	try {
				// An early return still goes through the finally block, so running is always
				// cleared.
				if (!reschedule && !isTimeoutExpired()) return;
				
				reschedule = false;
		
				if (debug) Log.v(TAG, "daemon.run()");
		
				// connect to the Play store
				manager.startSetup(null);
			
				if (stopped) return;
				
				// query the complete inventory at once
				manager.queryInventory(skus, null, true);
				
				for (String sku : skus) {
					if (stopped) return;
					manager.queryOwned(sku, resultListener);				
				}
		
				if (stopped) return;

				// A null SKU finds no purchase, so its answer depends only on vouchers, and
				// resultListener stores no preference for it.
				manager.queryOwned(null, resultListener);
				
				// The calls above only queue requests in the manager, so the deadline is saved
				// right after queuing, not when the results arrive.
				saveNextTimeout();
	    	} finally {
	    		running.set(false);
	    	}
	    }
	};
	
	/**<p>Stores the owned state of every SKU and forwards it to the 
	 * listener given in {@link #start2(List, BillingManager.OwnedListener, int, int, boolean)}.</p>
	 */
	private final BillingManager.OwnedListener resultListener = new BillingManager.OwnedListener() {

		@Override
		public void onOwnedResult(String sku, boolean owned,
				Inventory inventory, SimpleVoucherManager.Specs voucherSpecs) {
			
			if (sku != null) {
				String key = "daemon." + sku;
				// Writes only when the stored value differs, so an unchanged state costs no apply.
				if (owned != preferences.getBoolean(key, false)) {
					preferences.edit().putBoolean(key, owned).apply();
				}
			}
			
			// forward the information to the listener
			listener.onOwnedResult(sku, owned, inventory, voucherSpecs);
		}
	};
	
	
	BillingDaemon(BillingManager manager, SharedPreferences preferences) {
		this.manager     = manager;
		this.preferences = preferences;
	}
	
	/**<p>Change the settings or start the daemon with new ones.</p>
	 *     
	 * @param skus 
	 * @param listener
	 * @param refreshMillis milliseconds between two refreshes
	 * @param timeoutMillis period of the timer that checks if a refresh is due
	 * @param forceRefresh forces a refresh even if the settings didn't change
	 */
	void start2(List<String> skus, 
			BillingManager.OwnedListener listener,
			int refreshMillis, 
			int timeoutMillis,
			boolean forceRefresh) {
		
		if (debug) Log.d(TAG, "startDaemon");
		
		// For example, 60000 ms gives 60,000,000,000 ns; the long literal makes the product a
		// long, so large intervals do not overflow int.
		long intervalNanos = refreshMillis * 1000000L;
		
		synchronized (lock) {
			// Cancels the old task and purges it from the timer queue, so each start leaves
			// exactly one periodic task.
			if (timerTask != null) {
				timerTask.cancel();
				timer.purge();
				timerTask = null;
			}
			
			stopped = false;

			// new settings always reschedule
			if (forceRefresh || (BillingDaemon.this.skus != skus) || 
					(this.intervalNanos != intervalNanos) || 
					(BillingDaemon.this.listener != listener)) {
				// skus and listener are compared by reference, so a new list holding the same
				// SKUs, or a new listener, also counts as a change and forces a refresh on the
				// first tick.
				BillingDaemon.this.skus = skus;
				this.intervalNanos = intervalNanos;
				BillingDaemon.this.listener = listener;
				reschedule = true;
			}

			// A delay of 0 runs the first check at once; the check then repeats every
			// timeoutMillis, which Timer requires to be positive.
			timer.schedule(
					timerTask = createTask(), 0, timeoutMillis);
		}
	}

	/** Creates a new task, this has to be run while sync(lock) is active */
	private TimerTask createTask() {
		return new TimerTask() {

			@Override
			public void run() {
				// Each tick runs the refresh on its own thread, so a slow run never delays the
				// timer; overlapping threads exit through the running flag.
				new Thread(runnable).start();
			}};
	}

	private boolean isTimeoutExpired() {
		synchronized (lock) {
			final LongStore preferenceStore = new LongPreferenceStore(
					preferences, 
					"daemon.NEXT_TIMEOUT_UPTIME");
			// Loaded once per instance; later checks compare against the in-memory value that
			// saveNextTimeout updates.
			if (nextTimeoutNanos == 0) {
				// The stored deadline, which reads as 0 when absent, passes through adjust of a
				// store keyed daemon.NEXT_TIMEOUT_UPTIME before it is compared with
				// System.nanoTime().
				nextTimeoutNanos = preferenceStore.adjust(
						preferences.getLong("daemon.NEXT_TIMEOUT_NANOS", 0));
			} 
			return System.nanoTime() >= nextTimeoutNanos;
		}
	}

	private void saveNextTimeout() {
		synchronized (lock) {
			// For example, a nanoTime of 1,000 with a 60,000,000,000 ns interval gives a deadline
			// of 60,000,001,000, which is kept in memory and stored for later instances.
			nextTimeoutNanos = System.nanoTime() + intervalNanos;
			preferences.edit().putLong("daemon.NEXT_TIMEOUT_NANOS", nextTimeoutNanos).apply();
		}
	}

	private static final boolean debug = BuildFlags.isDebug();

	private static final String TAG = "EasyDaemon";

		
}
