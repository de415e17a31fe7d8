package com.ralderel.talktext.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;

import com.c.a.c_2.a_2;
import com.c.b.b.b_2.b_3;
import com.google.firebase.perf.metrics.AppStartTrace;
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
    /**
     * Tag used with android.util.Log, kept separate from the Logger2 instance below.
     */
    private static final String TAG = "TutorialActivity";
    private static final Logger2 LOG = Logger2.getLogger(TutorialActivity.class);

    /**
     * Created in onCreate, so it exists before any step runs. Every step calls show on it, and
     * each show also sends an analytics event.
     */
    private volatile HintcaseLauncher hintCase;
    /**
     * Index into steps of the hint on screen. It starts at 0 because onPostCreate shows
     * steps.get(0) directly without touching it.
     */
    private volatile int stepIndex = 0;
    /**
     * Filled once in onPostCreate. List order is the order the hints are shown in.
     */
    private final ArrayList<b_3> steps = new ArrayList<b_3>();
    /**
     * Read from resources in onCreate, before the first step runs, and appended to every hint
     * body.
     */
    private volatile String touchPrompt;

    private final b_3 playHintStep = new b_3()
    {
        @Override
        public void a()
        {
            ImageButton playerPlay = (ImageButton) findViewById(R.id.player_play);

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

    /**
     * Hides play and shows pause, so the player bar looks the way it does after playback starts.
     */
    private final b_3 pauseHintStep = new b_3()
    {
        @Override
        public void a()
        {
            ImageButton playerPlay = (ImageButton) findViewById(R.id.player_play);
            ImageButton playerPause = (ImageButton) findViewById(R.id.player_pause);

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

    /**
     * Hides pause and shows resume, carrying on from the state left by pauseHintStep. Both steps
     * only ever show more buttons.
     */
    private final b_3 resumeHintStep = new b_3()
    {
        @Override
        public void a()
        {
            ImageButton playerPause = (ImageButton) findViewById(R.id.player_pause);
            ImageButton playerResume = (ImageButton) findViewById(R.id.player_resume);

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

    private final b_3 stopHintStep = new b_3()
    {
        @Override
        public void a()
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

    private final b_3 nextHintStep = new b_3()
    {
        @Override
        public void a()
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

    private final b_3 prevHintStep = new b_3()
    {
        @Override
        public void a()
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

    /**
     * Each loop step sets the loop button's icon and content description to the mode it explains,
     * so the button matches the hint text.
     */
    private final b_3 loopOffHintStep = new b_3()
    {
        @Override
        public void a()
        {
            ImageButton playerLoop = (ImageButton) findViewById(R.id.player_loop);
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

    private final b_3 loopOnHintStep = new b_3()
    {
        @Override
        public void a()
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

    private final b_3 loopOneHintStep = new b_3()
    {
        @Override
        public void a()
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

    private final b_3 advanceHintStep = new b_3()
    {
        @Override
        public void a()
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

    private final b_3 shuffleHintStep = new b_3()
    {
        @Override
        public void a()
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

    /**
     * Anchored on the activity instead of a single button, because the last hint is about no
     * control in particular.
     */
    private final b_3 endHintStep = new b_3()
    {
        @Override
        public void a()
        {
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
     * Moves back one hint. Going below index 0 closes the tutorial.
     */
    private final b_3 previousStep = new b_3()
    {
        @Override
        public void a()
        {
            if (--stepIndex >= 0)
            {
                steps.get(stepIndex).a();
            }
            else
            {
                finish();
            }
        }
    };

    private final b_3 nextStep = new b_3()
    {
        @Override
        public void a()
        {
            if (++stepIndex < steps.size())
            {
                steps.get(stepIndex).a();
            }
            else
            {
                finish();
            }
        }
    };

    /**
     * Called when a hint closes, and the hint closes on any touch. With the 12 steps added in
     * onPostCreate, closing endHintStep at index 11 makes stepIndex 12. That is not below size 12,
     * so the activity finishes.
     */
    private a_2 onStepDone = new a_2()
    {
        @Override
        public void a()
        {
            if (++stepIndex < steps.size())
            {
                steps.get(stepIndex).a();
            }
            else
            {
                finish();
            }
        }
    };

    public a_2 noopListener = new a_2()
    {
        @Override
        public void a()
        {
            // do nothing
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Records the create time for Firebase start tracing before the base class does its own
        // setup.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.talktext.ui.TutorialActivity");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_activity);
        setTitle(R.string.activity_player);

        // Built from the current shared theme, so only the title and content styles change and
        // every other hint setting is kept.
        HintcaseTheme.setInstance(new HintcaseThemeBuilder(HintcaseTheme.getInstance())
            .setTitleStyle(R.style.hintcaseTitle_App)
            .setContentStyle(R.style.hintcaseContent_App)
            .build());

        touchPrompt = getString(R.string.touch_the_screen_to_continue);

        // Wraps show so each hint that is shown is also reported to analytics by its title. Every
        // step goes through this override.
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

    /**
     * Steps are added here and not in onCreate, so all field initializers and the layout set in
     * onCreate are already in place.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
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

        // The first hint runs 333 ms later on the main handler, after steps is filled. The
        // keyboard toggle comes right before it.
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                KeyboardUtils.toggleSoftKeyboard(TutorialActivity.this);
                steps.get(0).a();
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
