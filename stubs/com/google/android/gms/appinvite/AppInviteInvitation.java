package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Play services' App Invites (not served here): the ids of the invitations
 * sent, read from the result of the invitation screen.
 */
public final class AppInviteInvitation {
    private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    /** The intent that opens the invitation screen with a title and a message. */
    public static final class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }

    public static String[] getInvitationIds(int resultCode, Intent result) {
        final String[] ids = resultCode == Activity.RESULT_OK && result != null
                ? result.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
        return ids != null ? ids : new String[0];
    }
}
