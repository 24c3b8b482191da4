/*
 * Opens the dialog on a started activity, with a listener on each of its three buttons that
 * records a tap name. The first case checks that the five text views carry the app's string
 * resources and that the refuse button is gone when not asked for. The second checks that taps
 * spaced 600 ms apart all reach their listeners, while a second tap made at once is dropped.
 */
package com.lanrenia.summer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.bellemex.foodandroid.AppActivity;
import com.bellemex.foodandroid.AppActivityTest;
import com.bellemex.foodandroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewDialogTest {
    /**
     * Filled in tap order by the listeners, then compared with the expected sequence.
     */
    private final List<String> taps = new ArrayList<String>();

    private ReviewDialog show(AppActivity activity, boolean showRefuse) {
        ReviewDialog dialog = new ReviewDialog(activity);
        dialog.setOnReviewOnClickListener(() -> taps.add("review"));
        dialog.setOnWaitOnClickListener(() -> taps.add("wait"));
        dialog.setOnRefuseOnClickListener(() -> taps.add("refuse"));
        // false hides the refuse button as GONE; true leaves it visible.
        dialog.setNoneVisibily(showRefuse);
        dialog.show();
        return dialog;
    }

    private static TextView text(ReviewDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void showsTheTextsAndHidesRefuse() {
        AppActivity activity = AppActivityTest.start();
        ReviewDialog dialog = show(activity, false);
        int[] ids = {R.id.dialog_title, R.id.dialog_message, R.id.dialog_review, R.id.dialog_wait, R.id.dialog_refuse};
        int[] texts = {R.string.TXWY_REVIEW_DIALOG_TITLE, R.string.TXWY_REVIEW_DIALOG_MESSAGE,
                R.string.TXWY_REVIEW_DIALOG_REVIEW, R.string.TXWY_REVIEW_DIALOG_WAIT, R.string.TXWY_REVIEW_DIALOG_REFUSE};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(activity.getString(texts[i]), text(dialog, ids[i]).getText().toString());
        }
        assertEquals(View.GONE, text(dialog, R.id.dialog_refuse).getVisibility());
    }

    @Test
    public void eachTapReachesItsListenerAndARepeatedTapIsDropped() {
        AppActivity activity = AppActivityTest.start();
        ReviewDialog dialog = show(activity, true);
        assertEquals(View.VISIBLE, text(dialog, R.id.dialog_refuse).getVisibility());
        int[] buttons = {R.id.dialog_review, R.id.dialog_wait, R.id.dialog_refuse};
        for (int id : buttons) {
            // Idling 600 ms advances the Robolectric clock, so each button's first tap is not
            // dropped because of the previous button's taps.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
            text(dialog, id).performClick();
            // An immediate second tap, made with no time passing, must not reach the listener.
            text(dialog, id).performClick();
        }
        // One entry per button shows that each first tap counted and each repeat was dropped.
        assertEquals(Arrays.asList("review", "wait", "refuse"), taps);
    }
}
