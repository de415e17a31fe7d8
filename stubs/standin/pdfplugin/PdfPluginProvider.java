/*
 * Stand-in for the PDF plugin app (package com.ralderel.pdfplugin), another app whose content
 * provider (authority com.ralderel.pdfplugin, table PDF2TXT) turns a PDF into text for
 * PdfTextLoader. A run registers it under that authority and installs the package as the host
 * would. Inserts carry a batch "name", a gzipped chunk of the PDF ("pdf.gz", appended in order),
 * "lineSeparator" and "paragraphEnd"; the first query on a batch name (the selection) starts the
 * conversion with PDFBox, and each query answers one row: the page done, the page count and, once
 * done, the gzipped text. A batch that can't be converted or isn't known answers no row.
 */
package standin.pdfplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class PdfPluginProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ralderel.pdfplugin";
    private static final String[] COLUMNS = {"page", "pages", "text.gz"};

    private final Map<String, Batch> batches = new ConcurrentHashMap<>();

    private static class Batch {
        final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        volatile String lineSeparator = "\n";
        volatile String paragraphEnd = "\n\n";
        volatile int page;
        volatile int pages;
        volatile byte[] text;
        volatile boolean failed;
        Thread worker;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString("name");
        Batch batch = batches.computeIfAbsent(name, k -> new Batch());
        synchronized (batch) {
            byte[] chunk = values.getAsByteArray("pdf.gz");
            batch.pdf.write(chunk, 0, chunk.length);
            if (values.containsKey("lineSeparator")) batch.lineSeparator = values.getAsString("lineSeparator");
            if (values.containsKey("paragraphEnd")) batch.paragraphEnd = values.getAsString("paragraphEnd");
        }
        return Uri.withAppendedPath(uri, name);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        final Batch batch = (selection != null) ? batches.get(selection) : null;
        if (batch == null) {
            return cursor;
        }
        synchronized (batch) {
            if (batch.worker == null) {
                batch.worker = new Thread(() -> convert(batch), "pdf2txt");
                batch.worker.start();
            }
        }
        if (batch.failed) {
            batches.remove(selection);
            return cursor;
        }
        byte[] text = batch.text;
        cursor.addRow(new Object[]{batch.page, batch.pages, text});
        if (text != null) {
            batches.remove(selection);
        }
        return cursor;
    }

    private static void convert(Batch batch) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(batch.pdf.toByteArray()));
             PDDocument document = PDDocument.load(in)) {
            PDFTextStripper stripper = new PDFTextStripper();
            // no line separator asked: the lines of a paragraph are joined by a space
            stripper.setLineSeparator(batch.lineSeparator.isEmpty() ? " " : batch.lineSeparator);
            stripper.setParagraphEnd(batch.paragraphEnd);
            batch.pages = document.getNumberOfPages();
            StringBuilder text = new StringBuilder();
            for (int page = 1; page <= batch.pages; page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                text.append(stripper.getText(document));
                batch.page = page;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
                zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            }
            batch.text = out.toByteArray();
        } catch (IOException | RuntimeException ex) {
            batch.failed = true;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return (selection != null && batches.remove(selection) != null) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
