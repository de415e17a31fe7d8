package com.ralderel.cafecore.net.condition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The network conditions an operation runs under; platform code extends it. The storage it reaches
 * is a folder: paths are taken relative to it.
 */
public class NetworkConditionBase
{
    private final File folder = new File(System.getProperty("java.io.tmpdir"), "storage");

    /**
     * Stores data under a path of the storage, replacing what was there.
     */
    public void write(String path, byte[] data) throws IOException
    {
        File file = new File(folder, path);
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs())
        {
            throw new IOException("can't make " + parent);
        }
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(data);
        }
    }
}
