/*
 * Reads and writes bytes under paths inside a "storage" folder in the system temp directory, and
 * separately keeps a signed-in account taken from the current user name. write creates the parent
 * folders before writing. read and list reach the same folder, and delete removes a whole tree
 * depth first. The file methods never look at the account field.
 */
package com.ralderel.cafecore.net.condition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The network conditions an operation runs under; platform code extends it. The storage it reaches
 * is a folder: paths are taken relative to it. Signing in to it is a plain stand-in for an
 * account sign-in: the account is the user the folder belongs to.
 */
public class NetworkConditionBase
{
    /**
     * Resolved once per instance from java.io.tmpdir; write, read, list and delete all join their
     * path to it with new File(folder, path).
     */
    private final File folder = new File(System.getProperty("java.io.tmpdir"), "storage");
    /**
     * Volatile, so a login on one thread is seen by getAccount on another; null means signed out.
     */
    private volatile String account = null;

    /**
     * @return the account signed in
     */
    public String login()
    {
        account = System.getProperty("user.name");
        return account;
    }

    public void logout()
    {
        account = null;
    }

    /**
     * @return the account signed in, null when none is
     */
    public String getAccount()
    {
        return account;
    }

    /**
     * Stores data under a path of the storage, replacing what was there.
     */
    public void write(String path, byte[] data) throws IOException
    {
        File file = new File(folder, path);
        File parent = file.getParentFile();
        // getParentFile is at least folder here, so it is never null; mkdirs runs only when the
        // parent is not already a directory.
        if (!parent.isDirectory() && !parent.mkdirs())
        {
            throw new IOException("can't make " + parent);
        }
        // FileOutputStream truncates an existing file, which is what makes write a replacement
        // rather than an append.
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(data);
        }
    }

    public byte[] read(String path) throws IOException
    {
        return Files.readAllBytes(new File(folder, path).toPath());
    }

    /**
     * @return the names of the entries in a folder of the storage, none when it doesn't exist
     */
    public String[] list(String path)
    {
        String[] names = new File(folder, path).list();
        // File.list gives null when the path is not a folder or cannot be read; the empty array
        // spares callers a null check.
        return names != null ? names : new String[0];
    }

    /**
     * Removes a path of the storage with all it holds.
     */
    public void delete(String path) throws IOException
    {
        delete(new File(folder, path));
    }

    /**
     * Children go first because File.delete only removes an empty folder.
     */
    private static void delete(File file) throws IOException
    {
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        // A path that does not exist is not an error, so deleting a missing path does nothing.
        if (file.exists() && !file.delete())
        {
            throw new IOException("can't remove " + file);
        }
    }
}
