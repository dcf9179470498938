/*
 * Robolectric tests for the rating prompt shown at launch: each test seeds the rater preferences
 * with a launch count and a first-launch time, starts the app through AppDriver, and reads back
 * the latest dialog and the stored flags. Together they pin down the rule: a prompt appears only
 * when the seeded count plus this launch reaches four and at least three days have passed. The
 * positive and negative buttons set dontshowagain, while the neutral one moves date_firstlaunch to
 * now.
 */
package app.fuse.rate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xyz.fendetix.avrfusecalculator.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    /**
     * Milliseconds in a day, used to backdate date_firstlaunch; for days = 3 it subtracts
     * 259,200,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("avr_fuse_apprater", 0);
    }

    /** Launches after the given launches, the first of them the given days ago; returns the prompt, if any. */
    private static AlertDialog launchAfter(long launches, long days) throws Exception {
        // Written with commit so the values are stored before the launch reads them; the launch
        // then adds one, so launches = 3 becomes a count of 4.
        rater().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - days * DAY).commit();
        AppDriver.launch();
        // Advances the main looper's clock by 500 ms so that work posted with a delay up to then
        // runs before the latest dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not a showing AlertDialog, which the negative
        // tests assert.
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    private static void press(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void fourthLaunchAfterThreeDaysPromptsAndRateNowOpensStore() throws Exception {
        AlertDialog prompt = launchAfter(3, 3);
        assertNotNull(prompt);
        assertFalse(shadowOf(prompt).isCancelable());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(rater().getBoolean("dontshowagain", false));
        // A further launch after dontshowagain leaves the count at 4, so counting stops once the
        // prompt is turned off.
        AppDriver.launch();
        assertEquals(4, rater().getLong("launch_count", 0));
    }

    @Test
    public void rateNowWithNoStoreStillStopsThePrompt() throws Exception {
        // With activity checks on, starting an intent that nothing resolves fails, as with no
        // store app installed; the flag must still be set.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(launchAfter(3, 3), DialogInterface.BUTTON_POSITIVE);
        assertTrue(rater().getBoolean("dontshowagain", false));
    }

    @Test
    public void noThanksStopsAndLaterRestartsTheDays() throws Exception {
        press(launchAfter(5, 10), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(rater().getBoolean("dontshowagain", false));
        // The neutral button leaves the prompt enabled but resets date_firstlaunch to within the
        // last day.
        assertTrue(rater().getLong("date_firstlaunch", 0) > System.currentTimeMillis() - DAY);
        press(launchAfter(9, 4), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rater().getBoolean("dontshowagain", false));
    }

    @Test
    public void fewerThanFourLaunchesOrUnderThreeDaysShowNoPrompt() throws Exception {
        // Launches 2 gives a count of 3 despite 30 days; launches 3 gives 4 but only 2 days have
        // passed.
        assertNull(launchAfter(2, 30));
        assertNull(launchAfter(3, 2));
    }
}
