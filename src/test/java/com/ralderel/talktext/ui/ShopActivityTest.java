/*
 * Robolectric tests of the shop screen and of the purchase prompt that the player raises. The
 * first test waits, by polling in awaitEnabled, for the store's answers, reads the prices, runs
 * both payment flows until they come back unpaid and tries a promo code. The second test plays an
 * item with auto-advance on, forces the player's read-time counter past half an hour and checks
 * that the end of the text stops advancing and leads to the shop. The default preferences are
 * wiped after each test.
 */
package com.ralderel.talktext.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralderel.audible.R;
import com.ralderel.talktext.App;
import com.ralderel.talktext.speech.TalkPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest
{
    @After
    public void forgetTheSettings()
    {
        // the next tests start from the default settings
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void pricesFromTheStoreBuyingEndsUnpaidAndPromoCodesAreNotChecked() throws Exception
    {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The pay buttons are checked only after this wait, so the prices shown are the ones from
        // the store's answer.
        awaitEnabled(shop, R.id.purchasePay);
        assertEquals(shop.getString(R.string.premium_subscribe_price, "0,98 €"),
                ((TextView) shop.findViewById(R.id.subscribePrice)).getText().toString());
        assertEquals(shop.getString(R.string.premium_purchase_price, "4,98 €"),
                ((TextView) shop.findViewById(R.id.purchasePrice)).getText().toString());
        assertTrue(shop.findViewById(R.id.subscribePay).isEnabled());

        // the store ends both flows unpaid: the buttons offer them again
        shop.findViewById(R.id.subscribePay).performClick();
        // The button being enabled again shows that the flow has ended.
        awaitEnabled(shop, R.id.subscribePay);
        shop.findViewById(R.id.purchasePay).performClick();
        awaitEnabled(shop, R.id.purchasePay);
        assertEquals(shop.getString(R.string.premium_purchase_pay), ((TextView) shop.findViewById(R.id.purchasePay)).getText().toString());
        assertFalse(App.hasAnyPurchase());

        ((EditText) shop.findViewById(R.id.promoCode)).setText("abc123");
        shop.findViewById(R.id.promoApply).performClick();
        // The code itself is not checked; any code gets the unavailable toast.
        assertEquals(shop.getString(R.string.premium_promo_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void halfAnHourOfUnpaidAutoAdvanceAsksForThePurchase()
    {
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        // A second item in the database gives Advance something to move on to.
        App.database.addItem("Next", "The next text.", false);
        App.player.startPlayback(0, null, null, "Now", "The text now.", 0);
        App.player.setLoopMode(TalkPlayer.LoopMode.Advance);
        car.findViewById(R.id.player_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 31 minutes read, then the text ends as the engine reports it
        ((AtomicLong) ReflectionHelpers.getField(App.player, "totalMillis")).set(TimeUnit.MINUTES.toMillis(31));
        App.player.onSpeechStop();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(App.player.isAutoAdvance());
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(car.getString(R.string.tip_billing_text), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShopActivity.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());
        // App.player is shared, so leaving Advance on would carry into later tests.
        App.player.setLoopMode(TalkPlayer.LoopMode.LoopOff); // as the other tests expect it
    }

    /**
     * Polls up to 50 rounds of 100 ms, about five seconds: the sleep lets work off the main thread
     * go on, the idle delivers what it posted, and the loop stops as soon as the button is
     * enabled; the final assert fails the test on timeout.
     */
    private static void awaitEnabled(ShopActivity shop, int button) throws InterruptedException
    {
        for (int i = 0; i < 50 && !shop.findViewById(button).isEnabled(); i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shop.findViewById(button).isEnabled());
    }
}
