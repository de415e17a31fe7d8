/*
 * Receives the result of a speech-recognition activity, stores the recognized strings, clears
 * busy, and hands the list to SpeechManager.onResults.
 */
package com.ralderel.cafedroid.speech;

import android.app.Activity;
import android.speech.RecognizerIntent;

import com.ralderel.cafecore.logging.Logger2;

import java.util.ArrayList;
import java.util.Locale;

public class RecognitionHandler
    {
    private static final Logger2 LOG = Logger2.getLogger(RecognitionHandler.class);

    final SpeechManager manager;
    final Activity activity;
    final Locale locale;

    ArrayList<String> results = null;
    volatile boolean busy = false;

    RecognitionHandler(SpeechManager manager, Activity activity, Locale locale)
        {
        this.manager = manager;
        this.activity = activity;
        this.locale = locale;
        }

    void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
        {
        // Any result code other than RESULT_OK gives null, so a cancelled or failed recognition
        // still reaches the manager, as a null list.
        if (resultCode != Activity.RESULT_OK) results = null;
        else results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        busy = false;

        manager.onResults(results);
        }
    }
