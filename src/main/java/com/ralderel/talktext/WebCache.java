/*
 * Stores each article as a Java-serialized file named by the hasher's digest of the key, inside a
 * folder named after the current voice's pitch under the cache's web folder. Reads and writes are
 * synchronized on the cache. Each put trims that folder to the capacity by last-modified time, so
 * the files written longest ago go first. A file that cannot be read is deleted and reported as a
 * miss, and clear removes the whole tree, which the next put creates again.
 */
package com.ralderel.talktext;

import android.content.Context;
import android.util.Log;

import com.ralderel.cafecore.hash.Hasher;
import com.ralderel.cafecore.util2.cache.Cache;
import com.ralderel.cafeweb.extractors.ParsedArticle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The web articles already fetched, kept as files in the app's cache folder by page address. Each
 * voice keeps its own articles; at most {@code capacity} are kept per voice, the oldest going first.
 */
public class WebCache implements Cache<String, ParsedArticle>
{
    private static final String TAG = WebCache.class.getSimpleName();

    private final File root;
    private final int capacity;
    private final Hasher hasher = new Hasher("MD5", "UTF-8");
    /**
     * Read on every lookup, so setVoice moves later gets and puts to another folder without
     * touching the files already stored.
     */
    private volatile Cache.Voice voice;

    public WebCache(Context context, Cache.Voice voice, int capacity)
    {
        this.root = new File(context.getCacheDir(), "web");
        this.voice = voice;
        this.capacity = capacity;
    }

    public void setVoice(Cache.Voice voice)
    {
        this.voice = voice;
    }

    private File fileOf(String key)
    {
        return new File(new File(root, Integer.toString(voice.pitch)), hasher.digest(key));
    }

    @Override
    public synchronized ParsedArticle get(String key)
    {
        File file = fileOf(key);
        if (!file.isFile())
        {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
            return (ParsedArticle) in.readObject();
        }
        catch (IOException | ClassNotFoundException | ClassCastException e)
        {
            // A damaged file, or one holding another type, is deleted so that the next put can
            // write it again instead of every get failing on it.
            Log.w(TAG, key, e);
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, ParsedArticle value)
    {
        File file = fileOf(key);
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
        {
            out.writeObject(value);
        }
        catch (IOException e)
        {
            Log.w(TAG, key, e);
            // A partly written file is removed so a later get does not read it; the folder is
            // still trimmed below.
            file.delete();
        }
        trim(folder);
    }

    private void trim(File folder)
    {
        File[] files = folder.listFiles();
        // A capacity of zero or less turns trimming off; a folder that cannot be listed is left as
        // it is.
        if (files == null || capacity <= 0 || files.length <= capacity)
        {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        // Deletes the oldest (length minus capacity) files: with capacity 3 and 5 files, indexes 0
        // and 1 go.
        for (int i = 0; i < files.length - capacity; i++)
        {
            files[i].delete();
        }
    }

    /** Bytes the cached articles take, of every voice. */
    public synchronized long getSize()
    {
        return sizeOf(root);
    }

    private static long sizeOf(File file)
    {
        File[] children = file.listFiles();
        if (children == null)
        {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children)
        {
            size += sizeOf(child);
        }
        return size;
    }

    public synchronized void clear()
    {
        delete(root);
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        file.delete();
    }
}
