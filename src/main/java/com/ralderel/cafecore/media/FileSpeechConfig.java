/*
 * Settings for speech written to files: where files go and the queue finished files are put on for
 * a consumer.
 */
package com.ralderel.cafecore.media;

import com.ralderel.cafecore.speech.SpeechSettings;

import java.io.File;
import java.util.concurrent.BlockingQueue;

/**
 * Speech written to audio files: the folder they go to and the queue that takes each finished file.
 */
public class FileSpeechConfig extends SpeechSettings
{
    private final File outputDir;
    private final BlockingQueue<File> fileQueue;

    public FileSpeechConfig(File outputDir, BlockingQueue<File> fileQueue)
    {
        this.outputDir = outputDir;
        // The queue is stored as given and shared with whoever consumes from it.
        this.fileQueue = fileQueue;
    }

    public File getOutputDir()
    {
        return outputDir;
    }

    public BlockingQueue<File> getFileQueue()
    {
        return fileQueue;
    }
}
