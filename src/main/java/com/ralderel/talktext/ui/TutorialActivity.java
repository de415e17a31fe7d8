/*
 * Runs a guided tour of the player screen: it loads the player layout and then shows a chain of
 * full-screen hints, each one pointing at a player control or at the screen as a whole. Each step
 * is a listener kept in the steps list in tour order, and stepIndex records which one is showing.
 * Every hint is built with onStepDone as its close listener, so touching the screen to dismiss a
 * hint runs the next step, and closing the last hint finishes the activity. The steps need
 * hintCase and touchPrompt, which onCreate sets. onPostCreate then fills the list and starts step
 * 0 after a short delay.
 */
package com.ralderel.talktext.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.joanfuentes.hintcase.HintCase.OnClosedListener;
import com.joanfuentes.hintcaseassets.extracontentholders.SimpleButtonContentHolder.OnClickButtonListener;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.hintcase.HintcaseBuilder;
import com.ralderel.cafedroid.hintcase.HintcaseConfig;
import com.ralderel.cafedroid.hintcase.HintcaseLauncher;
import com.ralderel.cafedroid.hintcase.HintcaseTheme;
import com.ralderel.cafedroid.hintcase.HintcaseThemeBuilder;
import com.ralderel.cafedroid.ui.util.KeyboardUtils;
import com.ralderel.talktext.speech.TalkPlayer;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity
{
    private static final String TAG = "TutorialActivity";
    private static final Logger2 LOG = Logger2.getLogger(TutorialActivity.class);

    /**
     * Created in onCreate. Every step shows its hint through this launcher, so it must exist
     * before the first step runs from onPostCreate.
     */
    private volatile HintcaseLauncher hintCase;
    /**
     * Index into steps of the hint now showing. It starts at 0 to match the first step started in
     * onPostCreate, and onStepDone moves it forward by one each time a hint closes.
     */
    private volatile int stepIndex = 0;
    /**
     * Filled once in onPostCreate. The order of the list is the order of the tour, and stepIndex
     * is always read against its size.
     */
    private final ArrayList<OnClickButtonListener> steps = new ArrayList<OnClickButtonListener>();
    /**
     * Read once in onCreate and passed as the format argument of every hint body, so each hint
     * carries the same continue prompt.
     */
    private volatile String touchPrompt;

    /**
     * First stop of the tour: highlights the play button. Closing it by touch calls onStepDone,
     * which moves on to the pause step.
     */
    private final OnClickButtonListener playHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerPlay = (ImageButton) findViewById(R.id.player_play);

            // Every step builds its hint the same way: title and body resources, centred text,
            // closing on any touch, and onStepDone as the close listener, so dismissing the hint
            // is the only thing that advances the tour.
            HintcaseConfig config = new HintcaseBuilder(playerPlay, false)
                .setTitle(R.string.tutorial_hint_player_play_title)
                .setBody(R.string.tutorial_hint_player_play_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener pauseHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerPlay = (ImageButton) findViewById(R.id.player_play);
            ImageButton playerPause = (ImageButton) findViewById(R.id.player_pause);

            // Play is hidden and pause is shown so there is a visible pause button to highlight.
            // These visibility changes are never undone, so later steps see the layout in this
            // state.
            playerPlay.setVisibility(View.GONE);
            playerPause.setVisibility(View.VISIBLE);

            HintcaseConfig config = new HintcaseBuilder(playerPause, false)
                .setTitle(R.string.tutorial_hint_player_pause_title)
                .setBody(R.string.tutorial_hint_player_pause_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener resumeHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerPause = (ImageButton) findViewById(R.id.player_pause);
            ImageButton playerResume = (ImageButton) findViewById(R.id.player_resume);

            // Swaps pause for resume in the same way. From here on, both play and pause stay
            // hidden for the rest of the tour.
            playerPause.setVisibility(View.GONE);
            playerResume.setVisibility(View.VISIBLE);

            HintcaseConfig config = new HintcaseBuilder(playerResume, false)
                .setTitle(R.string.tutorial_hint_player_resume_title)
                .setBody(R.string.tutorial_hint_player_resume_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener stopHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerStop = (ImageButton) findViewById(R.id.player_stop);

            HintcaseConfig config = new HintcaseBuilder(playerStop, false)
                .setTitle(R.string.tutorial_hint_player_stop_title)
                .setBody(R.string.tutorial_hint_player_stop_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener nextHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerNext = (ImageButton) findViewById(R.id.player_next);

            HintcaseConfig config = new HintcaseBuilder(playerNext, false)
                .setTitle(R.string.tutorial_hint_player_next_title)
                .setBody(R.string.tutorial_hint_player_next_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener prevHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerPrev = (ImageButton) findViewById(R.id.player_prev);

            HintcaseConfig config = new HintcaseBuilder(playerPrev, false)
                .setTitle(R.string.tutorial_hint_player_prev_title)
                .setBody(R.string.tutorial_hint_player_prev_body, touchPrompt).setGravity(Gravity.CENTER)
                .setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener loopOffHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerLoop = (ImageButton) findViewById(R.id.player_loop);
            // This and the next four steps only change the loop button's icon and content
            // description to the resources of one LoopMode, so the button looks as it would in
            // that mode. No player call is made.
            playerLoop.setImageResource(TalkPlayer.LoopMode.LoopOff.iconRes);
            playerLoop.setContentDescription(getString(TalkPlayer.LoopMode.LoopOff.labelRes));

            HintcaseConfig config = new HintcaseBuilder(playerLoop, false)
                .setTitle(R.string.tutorial_hint_player_loop_off_title)
                .setBody(R.string.tutorial_hint_player_loop_off_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener loopOnHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerLoop = (ImageButton) findViewById(R.id.player_loop);
            playerLoop.setImageResource(TalkPlayer.LoopMode.LoopOn.iconRes);
            playerLoop.setContentDescription(getString(TalkPlayer.LoopMode.LoopOn.labelRes));

            HintcaseConfig config = new HintcaseBuilder(playerLoop, false)
                .setTitle(R.string.tutorial_hint_player_loop_on_title)
                .setBody(R.string.tutorial_hint_player_loop_on_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener loopOneHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerLoop = (ImageButton) findViewById(R.id.player_loop);
            playerLoop.setImageResource(TalkPlayer.LoopMode.LoopOne.iconRes);
            playerLoop.setContentDescription(getString(TalkPlayer.LoopMode.LoopOne.labelRes));

            HintcaseConfig config = new HintcaseBuilder(playerLoop, false)
                .setTitle(R.string.tutorial_hint_player_loop_one_title)
                .setBody(R.string.tutorial_hint_player_loop_one_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener advanceHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerLoop = (ImageButton) findViewById(R.id.player_loop);
            playerLoop.setImageResource(TalkPlayer.LoopMode.Advance.iconRes);
            playerLoop.setContentDescription(getString(TalkPlayer.LoopMode.Advance.labelRes));

            HintcaseConfig config = new HintcaseBuilder(playerLoop, false)
                .setTitle(R.string.tutorial_hint_player_loop_advance_title)
                .setBody(R.string.tutorial_hint_player_loop_advance_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener shuffleHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            ImageButton playerLoop = (ImageButton) findViewById(R.id.player_loop);
            playerLoop.setImageResource(TalkPlayer.LoopMode.Shuffle.iconRes);
            playerLoop.setContentDescription(getString(TalkPlayer.LoopMode.Shuffle.labelRes));

            HintcaseConfig config = new HintcaseBuilder(playerLoop, false)
                .setTitle(R.string.tutorial_hint_player_loop_rand_title)
                .setBody(R.string.tutorial_hint_player_loop_rand_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    private final OnClickButtonListener endHintStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            // The closing hint gets the activity instead of a single button, so it is not tied to
            // one control. Its close still goes through onStepDone, which finds no further step
            // and finishes the activity.
            HintcaseConfig config = new HintcaseBuilder(TutorialActivity.this, false)
                .setTitle(R.string.tutorial_hint_the_end_title)
                .setBody(R.string.tutorial_hint_the_end_body, touchPrompt).setGravity(Gravity.CENTER)
                .setListener(onStepDone)
                .setCloseOnTouch(true)
                .setBackgroundAlpha(234)
                .build();

            hintCase.show(config);
        }
    };

    /**
     * Steps back one hint. The decrement happens before the check, so from index 0 it becomes -1
     * and the activity finishes instead of reading steps.get(-1).
     */
    private final OnClickButtonListener previousStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            if (--stepIndex >= 0)
            {
                steps.get(stepIndex).onClick();
            }
            else
            {
                finish();
            }
        }
    };

    /**
     * Same forward move as onStepDone, written as a button listener. At the last index, 11, the
     * increment gives 12, which equals the size of steps, so the activity finishes.
     */
    private final OnClickButtonListener nextStep = new OnClickButtonListener()
    {
        @Override
        public void onClick()
        {
            if (++stepIndex < steps.size())
            {
                steps.get(stepIndex).onClick();
            }
            else
            {
                finish();
            }
        }
    };

    /**
     * Runs the next step from inside the close callback. For example, closing the stop hint at
     * index 3 makes the index 4 and shows the next-track hint. Closing the end hint at index 11
     * makes the index 12, which is not below 12, so finish() is called.
     */
    private OnClosedListener onStepDone = new OnClosedListener()
    {
        @Override
        public void onClosed()
        {
            if (++stepIndex < steps.size())
            {
                steps.get(stepIndex).onClick();
            }
            else
            {
                finish();
            }
        }
    };

    public OnClosedListener noopListener = new OnClosedListener()
    {
        @Override
        public void onClosed()
        {
            // do nothing
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Records this activity's create time for the Firebase Performance app start trace before
        // super.onCreate runs. onStart and onResume below do the same for their own stages.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.talktext.ui.TutorialActivity");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_activity);
        setTitle(R.string.activity_player);

        // Replaces the shared HintcaseTheme instance with a copy of the current one that changes
        // only the title and content styles, so the change also applies to hints shown anywhere
        // after this point.
        HintcaseTheme.setInstance(new HintcaseThemeBuilder(HintcaseTheme.getInstance())
            .setTitleStyle(R.style.hintcaseTitle_App)
            .setContentStyle(R.style.hintcaseContent_App)
            .build());

        // Must be set before any step runs, because every step passes it as the body argument.
        touchPrompt = getString(R.string.touch_the_screen_to_continue);

        // Overriding show means that each hint, whichever step shows it, also sends an analytics
        // event carrying that hint's title text, so the logging is done in one place.
        hintCase = new HintcaseLauncher(this)
        {
            @Override
            public void show(HintcaseConfig config)
            {
                super.show(config);

                analytics.event("tutorial", "hint", "show", config.getTitle().toString())
                    .send();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.player_action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // The list is filled here, after onCreate has set hintCase and touchPrompt. The order of
        // these adds is the order of the tour.
        super.onPostCreate(savedInstanceState);

        steps.add(playHintStep);
        steps.add(pauseHintStep);
        steps.add(resumeHintStep);
        steps.add(stopHintStep);
        steps.add(nextHintStep);
        steps.add(prevHintStep);
        steps.add(loopOffHintStep);
        steps.add(loopOnHintStep);
        steps.add(loopOneHintStep);
        steps.add(advanceHintStep);
        steps.add(shuffleHintStep);
        steps.add(endHintStep);

        // The first step runs 333 ms later on the main handler instead of at once, and the soft
        // keyboard is toggled just before it. Calling steps.get(0) starts the chain while
        // stepIndex is still 0.
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                KeyboardUtils.toggleSoftKeyboard(TutorialActivity.this);
                steps.get(0).onClick();
            }
        }, 333);
    }

    @Override
    protected void onResume()
    {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralderel.talktext.ui.TutorialActivity");
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralderel.talktext.ui.TutorialActivity");
        super.onStart();
    }
}
