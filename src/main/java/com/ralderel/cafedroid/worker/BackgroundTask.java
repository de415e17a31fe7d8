/*
 * Reads an int scenario from the intent and runs the subclass's onScenario for it on a new thread,
 * holding only the application context.
 */
package com.ralderel.cafedroid.worker;

import android.content.Context;
import android.content.Intent;

public abstract class BackgroundTask {
    protected final Context appContext;
    protected final int scenario;
    
    public BackgroundTask(Context context, Intent intent) {
        this.appContext = context.getApplicationContext();
        scenario = intent.getIntExtra("scenario",0);
    }

    public void start() {
        startAsync(scenario);
    }

    /**
     * Each call starts its own thread, so repeated calls run onScenario in parallel.
     */
    public void startAsync(final int scenario) {
        new Thread(new Runnable() { // start thread
            @Override
            public void run() {
                onScenario(scenario);
            }
        }).start();    
    }

    public abstract void onScenario(int scenario);

}
