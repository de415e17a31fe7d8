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

    public static String[] getInvitationIds(int resultCode, Intent result) {
        final String[] ids = resultCode == Activity.RESULT_OK && result != null
                ? result.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
        return ids != null ? ids : new String[0];
    }
}
