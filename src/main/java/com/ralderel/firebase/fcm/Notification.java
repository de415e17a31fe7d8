/*
 * Holds a push notification's title, body and icon, fixed at construction and read through
 * getters.
 */
package com.ralderel.firebase.fcm;

public class Notification {

    final String body;

    final String title;
    
    final String icon;

    /**
     * The second argument becomes body.
     */
    public Notification(String title, String message, String icon) {
        this.body = message;
        this.title = title;
        this.icon = icon;
    }

    public String getTitle(){
        return title;
    }
    
    public String getBody() {
        return body;
    }

    public String getIcon() {
        return icon;
    }
    
    
}
