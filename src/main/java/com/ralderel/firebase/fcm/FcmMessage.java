/*
 * Carries one push request's addressing, delivery options, data payload and notification as public
 * final fields, named in the request's snake_case form, with matching getters. The constructor
 * turns a null or empty id array into null and copies a non-empty one. Every other value is stored
 * as given.
 */
package com.ralderel.firebase.fcm;

import java.util.Arrays;
import java.util.HashMap;

// The Java POJO class to be used as request body 
public class FcmMessage {

    public final String to;

    public final String[] registration_ids;

    public final String condition;

    public final String collapse_key;

    public final String priority;

    public final Boolean delay_while_idle;

    public final Integer time_to_live;

    public final String restricted_package_name;

    public final Boolean dry_run;

    public final HashMap<String, Object> data;

    public final Notification notification;
    
    public FcmMessage(
            String to, 
            String[] registrationIds, 
            String condition, 
            String collapseKey, 
            String priority, 
            Boolean delayWhileIdle, 
            Integer timeToLive, 
            String restrictedPackageName, Boolean dryRun, 
            HashMap<String, Object> data, 
            Notification notification) {
        this.to = to;
        // Example: new String[0] gives null, so an empty id list is never stored. The clone keeps
        // later changes to the caller's array out of the message.
        this.registration_ids = registrationIds != null && registrationIds.length != 0 ? registrationIds.clone() : null;
        this.condition = condition;
        this.collapse_key = collapseKey;
        this.priority = priority;
        this.delay_while_idle = delayWhileIdle;
        this.time_to_live = timeToLive;
        this.restricted_package_name = restrictedPackageName;
        this.dry_run = dryRun;
        // Stored by reference, so changes to the caller's map, such as FcmBuilder's, show up here.
        this.data = data;
        this.notification = notification;
    }

    public String getTo() {
        return this.to;
    }

    /**
     * Returns the internal array itself, so a caller that writes into it changes this message.
     */
    public String[] getRegistration_ids() {
        return this.registration_ids;
    }

    public String getCondition() {
        return this.condition;
    }

    public String getCollapse_key() {
        return this.collapse_key;
    }

    public String getPriority() {
        return this.priority;
    }

    public Boolean getDelay_while_idle() {
        return this.delay_while_idle;
    }

    public Integer getTime_to_live() {
        return this.time_to_live;
    }

    public String getRestricted_package_name() {
        return this.restricted_package_name;
    }

    public Boolean getDry_run() {
        return this.dry_run;
    }

    /**
     * Returns the stored map itself, or null when no data was given.
     */
    public HashMap<String, Object> getData() {
        return this.data;
    }

    public Notification getNotification() {
        return this.notification;
    }
    
    /**
     * Arrays.toString prints the ids' contents, or "null" when there are none.
     */
    @Override
    public String toString() {
        return "FcmMessage{" 
                + "to=" + to 
                + ", registration_ids=" + Arrays.toString(registration_ids) 
                + ", condition=" + condition 
                + ", collapse_key=" + collapse_key 
                + ", priority=" + priority 
                + ", delay_while_idle=" + delay_while_idle 
                + ", time_to_live=" + time_to_live 
                + ", restricted_package_name=" + restricted_package_name 
                + ", dry_run=" + dry_run 
                + ", data=" + data 
                + ", notification=" + notification + '}';
    }
    
}
