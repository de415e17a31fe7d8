/*
 * Starts the app as the launcher would, on a fixed 360 by 720 dp xhdpi screen with native
 * graphics, and checks and reports what the first screen shows. The launcher intent is resolved to
 * its activity and, when a text is given, turned into a share. The activity is then built and run.
 * print writes the visible texts and button descriptions, and screenshot saves PNGs. After that
 * the drawer is opened, its menu listed, and the changelog dialog's HTML checked.
 */
package com.ralderel.talktext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralderel.audible.R;
import com.ralderel.cafedroid.AppResources;
import com.ralderel.talktext.ui.NavDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start as Android does it: Robolectric creates the manifest's application, then the
 * activity that the launcher intent resolves to; with -Dtext=... that text is shared to it
 * (ACTION_SEND). Prints what the first screen shows and saves screenshots under target/: the
 * screen, its dialog if one opened, and the screen with the drawer open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartTest
{
    @Test
    public void appStartsAndTheLauncherActivityOpens() throws Exception
    {
        // Robolectric has created the manifest's application class before the test runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the main action with the launcher category inside the app's package finds the
        // activity the manifest marks for the launcher.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals("com.ralderel.talktext.ui.PlayerActivity", launcher.activityInfo.name);
        // An explicit component lets the share intent below keep the same target.
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // a phone whose media volume is up (at 0 the player pauses, as a user's phone does)
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        String text = System.getProperty("text", "");
        if (!text.isEmpty())
        {
            // The share reuses the resolved component and carries the text as EXTRA_TEXT with type
            // text/plain.
            intent = new Intent(Intent.ACTION_SEND).setComponent(intent.getComponent())
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the tasks queued during start-up, such as showing a dialog, before anything is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertNotNull(drawer);
        assertNotNull(activity.findViewById(R.id.player_play));

        System.out.println("== " + activity.getTitle());
        print(activity.findViewById(R.id.mainLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a first start, with nothing shared, offers a tip
        assertTrue(!text.isEmpty() || (dialog != null && dialog.isShowing()));
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
            // A dialog draws in its own window, so it gets its own screenshot from its decor view.
            screenshot(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
        screenshot(activity.getWindow().getDecorView(), "target/start.png");

        // Opening without animation lets the following idle leave the drawer fully open for the
        // screenshot.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== drawer");
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++)
        {
            System.out.println(menu.getItem(i).getTitle());
        }
        screenshot(activity.getWindow().getDecorView(), "target/start-drawer.png");

        // the changelog, from the menu: the assets' markdown rendered as a page
        ((NavDrawerActivity) activity).onNavItemSelected(new RoboMenuItem(R.id.action_changelog));
        WebView page = ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.web_alert_dialog_content);
        // The page's last loaded URL is turned into a path through URI.create; this works only for
        // a file URL, and any other scheme would throw.
        String html = new String(Files.readAllBytes(Paths.get(URI.create(shadowOf(page).getLastLoadedUrl()))), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>What's new</h1>"));
    }

    /**
     * Walks the tree depth first and skips an invisible view together with everything under it. A
     * TextView with text prints its text, and an ImageButton prints its content description in
     * brackets.
     */
    private static void print(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println(((TextView) view).getText());
        }
        else if (view instanceof ImageButton)
        {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View view, String path) throws Exception
    {
        // The bitmap takes the view's laid-out size; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(path);
        // The path is relative to the working directory, and FileOutputStream throws when the
        // target directory is missing.
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
