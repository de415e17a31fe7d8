package com.ralderel.talktext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.ralderel.audible.R;
import com.ralderel.talktext.ui.PlayerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.pdfplugin.PdfPluginProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OpenFileTest
{
    private static Uri pdf(String... pages) throws Exception
    {
        // Every call writes the same file name, so a later call replaces the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages.pdf");
        try (PDDocument document = new PDDocument())
        {
            for (String text : pages)
            {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page))
                {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(72, 700);
                    // Each page carries one line of text, and the test looks for each page's
                    // string in the converted text.
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(file);
        }
        return Uri.fromFile(file);
    }

    /** The host installs the plugin app at a version. */
    private static void install(int versionCode)
    {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ralderel.pdfplugin";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Only the package name and versionCode are set; that is enough for the shadow package
        // manager to report the plugin as installed at that version.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String open(Uri uri)
    {
        // The permission is granted before every open because each call builds a new activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        Robolectric.buildActivity(PlayerActivity.class, view).setup();
        // Runs the tasks the activity posted to the main looper, so the source text is read after
        // they have run.
        shadowOf(Looper.getMainLooper()).idle();
        return App.player.getSourceText();
    }

    @Test
    public void aPdfIsReadThroughThePlugin() throws Exception
    {
        // The plugin at version 3, plus its provider registered under its authority, lets this
        // open convert the PDF.
        install(3);
        Robolectric.setupContentProvider(PdfPluginProvider.class, PdfPluginProvider.AUTHORITY);
        String text = open(pdf("Page one text.", "Page two text."));
        // The text is the assertion message, so a failure shows what the conversion produced.
        assertTrue(text, text.contains("Page one text.") && text.contains("Page two text."));

        // a file the plugin can't convert gives no text
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes(StandardCharsets.US_ASCII));
        assertNull(open(Uri.fromFile(broken)));
    }

    @Test
    public void theFileButtonReadsATextFileInItsCharset() throws Exception
    {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.txt");
        String text = "Canci\u00f3n de oto\u00f1o, \u00bfverdad?";
        // The ISO-8859-1 bytes of the accented letters and the inverted question mark are not
        // valid UTF-8, so reading them correctly shows the charset was detected rather than
        // assumed.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The activity starts with no intent, so the picker's answer is the only source of text.
        PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        // the file picker answers with the file
        screen.findViewById(R.id.extra_file).performClick();
        // The click started an activity for a result; its intent is answered with the file's URI,
        // as if the user had picked it.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The text arrives some time after the picker's answer, so this polls up to 250 times at
        // 20 ms, about five seconds, and runs the looper each round.
        for (int i = 0; i < 250 && !text.equals(App.player.getSourceText()); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, App.player.getSourceText());
        assertEquals("song.txt", App.player.getSourceTitle());
    }

    @Test
    public void aMissingPluginIsOfferedFromTheStore() throws Exception
    {
        // No install call comes first, so the plugin package is absent and opening a PDF shows a
        // dialog instead of text.
        open(pdf("Text."));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.need_install_pdfplugin_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button should start a store details view for the plugin's package, which
        // the next started activity shows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.ralderel.pdfplugin"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }
}
