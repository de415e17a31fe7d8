/*
 * Adds a navigation drawer, toolbar menu handling, a changelog dialog and a voice-install prompt
 * on top of TalkActivity. Drawer and toolbar selections both go through onNavItemSelected, which
 * maps each item id to an App action plus an analytics event and passes unknown ids to the
 * superclass. The changelog is rendered from a Markdown asset into a temporary HTML file, and that
 * file's URL is handed to the changelog helper. The resulting dialog is kept so onDestroy can
 * dismiss it. handleInviteResult records sent invitations in settings and subscribes push topics
 * for them.
 */
package com.ralderel.talktext.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.telemetry.PushProvider;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.cafedroid.ui.util.ChangelogHelper;
import com.ralderel.talktext.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public abstract class NavDrawerActivity
    extends TalkActivity
    implements NavigationView.OnNavigationItemSelectedListener,
        Toolbar.OnMenuItemClickListener {

  private static final String TAG = "b";

  private static final Logger2 LOG = Logger2.getLogger(NavDrawerActivity.class);

  protected volatile boolean changelogChecked = false;
  protected volatile boolean ready = false;
  protected volatile boolean resumedOnce = false;

  private volatile AlertDialog changelogDialog;

  /**
   * Returns true only when a dialog was displayed. Example: force false, changelog enabled,
   * changelogChecked false, but the helper says not to show, so it returns false. changelogChecked
   * is read here but never set, so callers must manage it.
   */
  protected boolean showChangelogDialog(boolean force) {
    boolean result = false;

    // This shows when forced, or when the changelog is not disabled and has not been checked yet.
    // After that, the helper still decides unless the call is forced.
    if (force
        || (!settings.getOptions().changelogDisabled
        && !changelogChecked)) {

      ChangelogHelper changelogHelper = ChangelogHelper.getInstance(this);

      if (force
          || changelogHelper.isShowChangelog()) {

        // Null when the asset could not be read or the temp file could not be written; it is
        // passed on unchanged.
        String changelogUrl = buildChangelogUrl();
        changelogDialog = changelogHelper.displayChangelog(this,
            changelogUrl, R.string.app_name, R.drawable.ic_mini_new);

        result = true;
      }
    }

    return result;
  }

  /**
   * Parses the Markdown asset named by the changelog_md string with commonmark, wraps the rendered
   * HTML in html and body tags, and writes it to a new temp file in the default temp directory.
   * Returns that file's file: URL. Each call creates a new temp file, and any IOException is
   * logged and yields null.
   */
  private String buildChangelogUrl() {
    String result = null;

    try {
      InputStream in = getAssets().open(getString(R.string.changelog_md));
      InputStreamReader reader = new InputStreamReader(in);

      Parser parser = Parser.builder().build();
      Node document = parser.parseReader(reader);
      reader.close();

      HtmlRenderer renderer = HtmlRenderer.builder().build();
      String html = "<html>\n<body>\n" + renderer.render(document) + "\n</body>\n</html>\n";

      File file = File.createTempFile("talk-text-changelog", ".html");
      FileOutputStream out = new FileOutputStream(file);
      // Encodes with the platform default charset.
      byte[] bytes = html.getBytes();
      out.write(bytes);
      out.close();

      result = file.toURI().toURL().toString();
    } catch (IOException e) {
      Log.e(TAG, "buildChangelogUrl()", e);
    }

    return result;
  }

  @Override
  protected void onDestroy() {
    // Dismisses a changelog dialog that is still showing so it does not outlive the activity
    // window it is attached to.
    if (changelogDialog != null) {
      if (changelogDialog.isShowing()) {
        changelogDialog.dismiss();
      }
    }

    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open drawer and only otherwise performs the normal back action; the
    // layout must contain drawer_layout.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Builds a yes/no dialog that cannot be cancelled, and only the positive button starts the voice
   * install. Showing is posted to the main handler so it happens on the UI thread, and it is
   * skipped if the activity is already finishing when the post runs.
   */
  @Override
  public final void onSpeechNeedInstall() {
    final String title = this.getString(R.string.need_install_title);
    final String message = this.getString(R.string.need_install_text);

    final DialogInterface.OnClickListener dialogClickListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                speechController.installVoice();
                break;
            }
            analytics.event("player", "install", "button", "positive").send();
          }
        };

    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message)
        .setTitle(title)
        .setCancelable(false)
        .setPositiveButton(R.string.yes, dialogClickListener)
        .setNegativeButton(R.string.no, dialogClickListener);

    this.mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!NavDrawerActivity.this.isFinishing())
          builder.create().show();
      }
    });
  }

  /**
   * Drawer clicks and toolbar menu clicks share one dispatch; both entry points are final, so
   * subclasses change behaviour by overriding onNavItemSelected.
   */
  @Override
  public final boolean onNavigationItemSelected(final MenuItem item) {
    return onNavItemSelected(item);
  }

  @Override
  public final boolean onMenuItemClick(final MenuItem item) {
    return onNavItemSelected(item);
  }

  /**
   * Returns true for every id listed here. Any other id goes to the superclass's
   * onNavItemSelected, and its result is returned.
   */
  @Override
  public boolean onNavItemSelected(MenuItem item) {
    boolean handled = true;
    // Handle navigation view item clicks here.
    int id = item.getItemId();

    if (id == R.id.nav_settings) {
      App.showSettings(this, null);
      analytics.event("player", "nav", "settings").send();
    } else if (id == R.id.nav_store) {
      App.showShop(this);
      analytics.event("player", "nav", "store").send();
    } else if (id == R.id.nav_invite) {
      App.sendInvitation(this);
      analytics.event("player", "nav", "invite").send();
    } else if (id == R.id.nav_youtube) {
      App.showYoutubePlaylist(this);
      analytics.event("player", "nav", "youtube").send();
    } else if (id == R.id.nav_love) {
      App.showInGooglePlay(this);
      analytics.event("player", "nav", "love").send();
    } else if (id == R.id.nav_community_users) {
      App.openPlusCommunity(this);
      analytics.event("player", "nav", "community", "users").send();
    } else if (id == R.id.nav_community_testers) {
      App.openCommunity(this);
      analytics.event("player", "nav", "community", "testers").send();
    } else if (id == R.id.nav_email_feedback) {
      App.sendFeedbackEmail(this);
      analytics.event("player", "nav", "email", "feedback").send();
    } else if (id == R.id.nav_translate) {
      App.openTranslationProject(this);
      analytics.event("player", "nav", "community", "translate").send();
    } else if (id == R.id.nav_backup) {
      App.showBackup(this);
      analytics.event("player", "nav", "backup").send();
    } else if (id == R.id.action_share_link) {
      App.shareLastText(this);
      analytics.event("player", "nav", "share").send();
    } else if (id == R.id.action_send_content) {
      App.shareText(this, this.mainHandler);
      analytics.event("player", "nav", "send").send();
    } else if (id == R.id.action_goto) {
      // Uses the platform's managed-dialog mechanism with id 1; no analytics event is sent for
      // this item.
      showDialog(1);
    } else if (id == R.id.action_getweb) {
      this.speechController.fetchArticle(true);
      analytics.event("player", "action", "getweb").send();
    } else if (id == R.id.action_changelog) {
      this.showChangelogDialog(true);
      analytics.event("player", "action", "changelog").send();
    } else {
      handled = super.onNavItemSelected(item);
    }

    return handled;
  }

  /**
   * On RESULT_OK it reads the sent invitation ids from the result intent and saves each one with
   * the current time in settings. It then subscribes to a push topic made of "referrer_" and the
   * id's first two characters, so id "ab12" gives "referrer_ab". Any other result code is only
   * logged. Each id or result code goes to both logcat and standard error.
   */
  protected final void handleInviteResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      // Check how many invitations were sent and log.
      String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
      // The push provider is fetched only when there is at least one id; with zero ids the loop
      // never runs, so the null is never used.
      PushProvider pusher = (ids.length > 0) ? Telemetry.getPushProvider() : null;
      for (String id : ids) {
        Log.d(TAG, "onInviteResult: sent invitation " + id);
        System.err.println("onInviteResult: sent invitation " + id);
        settings.saveInvitation(id, org.joda.time.DateTime.now());
        pusher.subscribe("referrer_" + id.substring(0, 2));
      }
    } else {
      Log.w(TAG, "onInviteResult: sent invitation = " + resultCode);
      System.err.println("onInviteResult: sent invitation " + resultCode);
    }
  }
}
