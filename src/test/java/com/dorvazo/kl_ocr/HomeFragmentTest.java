/*
 * Checks HomeFragment's buttons inside MainActivity: which picker request each opens, the daily
 * free-use limit with its member prompt, and how BuyActivity's payment answer changes that limit.
 * The payment answer comes from PayService.answerPaid, and the free uses live in the local_check
 * preferences that LocalCheckUtils reads.
 */
package com.dorvazo.kl_ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvazo.kl_ocr.activity.BuyActivity;
import com.dorvazo.kl_ocr.activity.MainActivity;
import com.dorvazo.kl_ocr.utils.LocalCheckUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import billing.PayService;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity activity;

    @After
    public void unpaid() {
        // Each test starts from an unpaid answer, whatever the one before set.
        PayService.answerPaid(false);
    }

    /** Clicks a home button and returns the picker it opened, if any. */
    private ShadowActivity.IntentForResult click(int id) throws ReflectiveOperationException {
        TestRecords.forgetLastPickerCall();
        activity.findViewById(id).performClick();
        // Lets work posted by the click run before its started activity is read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Each button opens the picker with its own request code; without permission sqxx asks. */
    @Test
    public void buttonsOpenThePickerWithTheirCodes() throws Exception {
        activity = TestRecords.startWithPermission();
        // In request-code order: button i opens the picker with 1001 + i.
        int[] buttons = {R.id.yswz, R.id.sxwz, R.id.id_card, R.id.yhk, R.id.szsb};
        for (int i = 0; i < buttons.length; i++) {
            ShadowActivity.IntentForResult picker = click(buttons[i]);
            assertEquals(1001 + i, picker.requestCode);
            assertTrue(picker.intent.getComponent().getClassName().contains("PictureSelector"));
        }

        MainActivity.hasP = false;
        // Without hasP the button asks for the storage permission instead of opening the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(R.id.szsb).intent.getAction());
    }

    /** Five uses a day are free; the sixth shows the member prompt, whose OK opens BuyActivity. */
    @Test
    public void sixthUseOfADayShowsThePrompt() throws Exception {
        activity = TestRecords.startWithPermission();
        // Each of the five free uses of today opens the picker.
        for (int i = 0; i < 5; i++) {
            assertEquals(1005, click(R.id.szsb).requestCode);
        }
        // The sixth use opens nothing and shows the prompt.
        assertNull(click(R.id.szsb));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("每天可以识别5次"));
        // OK closes the prompt and starts BuyActivity.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(prompt.isShowing());
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());

        // a new day starts the count again
        activity.getSharedPreferences("local_check", Activity.MODE_PRIVATE).edit().putString("day", "2000-01-01").commit();
        assertEquals(1005, click(R.id.szsb).requestCode);
    }

    /** The billing stand-in answers unpaid and the user stays a non-member; a paid answer makes a member. */
    @Test
    public void onlyAPaidAnswerMakesAMember() throws Exception {
        activity = TestRecords.startWithPermission();
        for (int i = 0; i < 5; i++) {
            // Spends today's five free uses without going through the buttons.
            LocalCheckUtils.checkTimes(activity);
        }
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        buy.findViewById(R.id.buy).performClick();
        assertEquals("支付未完成，仍为非会员", ShadowToast.getTextOfLatestToast());
        // Unpaid, BuyActivity stays open and the sixth use is still refused.
        assertFalse(buy.isFinishing());
        assertNull(click(R.id.szsb));

        PayService.answerPaid(true);
        buy.findViewById(R.id.buy).performClick();
        // Paid, it finishes with RESULT_OK.
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        LocalCheckUtils.is_hy = 0; // as after a restart: membership comes back from the preferences
        // A sixth use now passes, which only the stored membership allows.
        assertEquals(1005, click(R.id.szsb).requestCode);
    }
}
