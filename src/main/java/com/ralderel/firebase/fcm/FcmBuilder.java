/*
 * Collects the fields of a push message step by step and turns them into an FcmMessage in build.
 * Most setters return the builder for chaining. condition and dryRun return nothing, so they must
 * be called as separate statements. Fields left unset stay null in the message.
 */
package com.ralderel.firebase.fcm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * call FcmMessage fcm = new FcmBuilder().registrationIds(id1, id2).collapseKey("k1").build();
 */
public class FcmBuilder {
    private static final String[] EMPTY_IDS = new String[]{};

    /**
     * Set by both to and topic, so whichever of those calls comes last wins.
     */
    private volatile String to;
    
    private volatile String condition;
    
    private volatile String collapseKey;
    
    private volatile String priority;
    
    private volatile Boolean delayWhileIdle;
    
    private volatile Integer timeToLive;
    
    private volatile String restrictedPackageName;
    
    private volatile Boolean dryRun;

    private volatile Notification notification;

    /**
     * A set, so a repeated id is kept once and the order of ids isn't kept.
     */
    volatile private HashSet<String> registrationIds = new HashSet<>();

    private final HashMap<String, Object> data = new HashMap<>();

    public FcmBuilder() {
    }

    public FcmBuilder to(String to) {
        this.to = to;
        return this;
    }

    public FcmBuilder topic(String topic) {
        // For example, topic("news") stores "/topics/news" in the same to field.
        this.to = "/topics/"+topic;
        return this;
    }

    public FcmBuilder registrationIds(String... registrationIds) {
        this.registrationIds.addAll(Arrays.asList(registrationIds));
        return this;
    }

    public void condition(String condition) {
        this.condition = condition;
    }

    public FcmBuilder collapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
        return this;
    }

    public FcmBuilder priority(String priority) {
        this.priority = priority;
        return this;
    }

    public FcmBuilder delayWhileIdle(boolean delayWhileIdle) {
        this.delayWhileIdle = delayWhileIdle;
        return this;
    }

    public FcmBuilder timeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
        return this;
    }

    public FcmBuilder restrictedPackageName(String restrictedPackageName) {
        this.restrictedPackageName = restrictedPackageName;
        return this;
    }

    public void dryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /**
     * A later put with the same key replaces the earlier value.
     */
    public FcmBuilder data(String key, Object data) {
        this.data.put(key, data);
        return this;
    }
    
    public FcmBuilder data(Map<String, Object> data) {
        this.data.putAll(data);
        return this;
    }

    public FcmBuilder notification(Notification notification) {
        this.notification = notification;
        return this;
    }    

    public FcmBuilder notification(String title, String body, String icon) {
        this.notification = new Notification(title, body, icon);
        return this;
    }    

    public FcmMessage build() {
        // An empty id set becomes a zero-length array, which FcmMessage turns into null, and an
        // empty data map becomes null. A non-empty map is handed over as the same object, so later
        // data calls on this builder also change messages already built.
        return new FcmMessage(
                to,
                registrationIds.toArray(EMPTY_IDS),
                condition,
                collapseKey,
                priority,
                delayWhileIdle,
                timeToLive,
                restrictedPackageName,
                dryRun,
                data.isEmpty() ? null : data ,
                notification);
    }

}
