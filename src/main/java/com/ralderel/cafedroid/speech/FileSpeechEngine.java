/*
 * Synthesizes each utterance to a wav file in the configured output directory instead of speaking
 * it, and passes finished files to a shared blocking queue for the player. synthesize registers
 * each file in pendingFiles under the lock while collecting is set, and onUtteranceCompleted
 * removes it and queues it if collecting is still set. Files that fail or arrive when not
 * collecting are deleted when the player asks for erasure. start must run before synthesize for
 * any file to be collected, while stop and cancel clear the flag so later completions are not
 * queued.
 */
package com.ralderel.cafedroid.speech;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.media.FileSpeechConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * Extends SpeechEngine that synthesizes to wav files and hands them over for playback
 */
public class FileSpeechEngine extends VoiceSpeechEngine
{
    private final static String logTag = "m";
    private final static Logger2 logger = Logger2.getLogger(FileSpeechEngine.class);

    /**
     * Guards pendingFiles, so the put in synthesize and the remove in onUtteranceCompleted never
     * overlap.
     */
    private final Object lock = new Object();

    private final File outputDir;
    private final BlockingQueue<File> readyFiles;
    /**
     * Volatile because start, stop and cancel write it without the lock while synthesize and
     * onUtteranceCompleted read it.
     */
    private volatile boolean collecting = false;

    /**
     * Maps utterance id to its wav file, from a successful synthesize call until that utterance
     * completes.
     */
    private final HashMap<String, File> pendingFiles = new HashMap<>();

    FileSpeechEngine(SpeechManager engineManager, Activity context,
            Locale locale, FileSpeechConfig params)
    {
        super(engineManager, context, locale, params);

        outputDir = params.getOutputDir();
        readyFiles = params.getFileQueue();
    }

    @Override
    public void cancel()
    {
        // Cleared before super.cancel, so completions arriving during cancellation are not queued.
        collecting = false;

        super.cancel();
    }

    /**
     * Converts the param of type HashMap<String, String> to a bundle for version >= 21
     * @param params input param
     * @return the bundle holding the same entries
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Bundle toBundle(HashMap<String,String> params)
    {
        Bundle result=new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            result.putString(key, value);
        }

        return result;
    }

    @Override
    protected int synthesize(String text, boolean verbose,
            HashMap<String, String> temporalParams, String utteranceId)
    {
        synchronized (lock)
        {
            // The id names the file: id "u7" gives u7.wav in outputDir, so a repeated id reuses
            // the same path and map entry.
            File pcmFile = new File(outputDir, utteranceId + ".wav");

            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // the new way
                result = textToSpeech.synthesizeToFile(text, toBundle(temporalParams), pcmFile, utteranceId);
            }
            else
            {
                // the deprecated way
                result = textToSpeech.synthesizeToFile(text, temporalParams, pcmFile.getAbsolutePath());
            }

            // Only a successful synthesis while collecting is tracked; any other result leaves no
            // entry for onUtteranceCompleted to find.
            if (result==TextToSpeech.SUCCESS && collecting)
            {
                pendingFiles.put(utteranceId, pcmFile);
            }
            else if (player.shouldEraseFiles())
            {
                // the file won't be picked up by onUtteranceCompleted, discard it
                pcmFile.delete();
            }

            return result;
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId)
    {
        super.onUtteranceCompleted(utteranceId);

        synchronized (lock)
        {
            // remove data
            File pcmFile = pendingFiles.remove(utteranceId);

            if (pcmFile != null)
            {
                try
                {
                    // Re-checked here because stop or cancel may have cleared the flag after
                    // synthesize stored the entry; such a file is then neither queued nor deleted.
                    if (collecting)
                    {
                        // BlockingQueue.put waits while the queue is full; an interruption or
                        // other failure is only logged and the file is dropped from tracking.
                        readyFiles.put(pcmFile);
                    }
                }
                catch (Exception e)
                {
                    Log.e(logTag, pcmFile.toString(), e);
                }
            }
            lock.notifyAll();
        }
    }

    @Override
    public void start()
    {
        // The flag and the player are set up before super.start, so files from the first
        // utterances are already collected and consumed.
        collecting = true;
        player.start();

        super.start();
    }

    @Override
    public void stop()
    {
        collecting = false;
        player.stop();
        try
        {
            // The timeout grows with queued files: three waiting files give 1234 * 3 + 12345 =
            // 16047; an interruption is logged and stop carries on.
            player.awaitFinish(1234 * readyFiles.size() + 12345);
        }
        catch (InterruptedException e)
        {
            Log.e(logTag, "onSpeechStop", e);
        }

        super.stop();
    }

    @Override
    protected int estimateLength(long lenS, boolean verbose,
            HashMap<String, String> temporalParams, String utteranceId)
    {
        // we cannot calculate the length, so := 1
        return 1;
    }
}
