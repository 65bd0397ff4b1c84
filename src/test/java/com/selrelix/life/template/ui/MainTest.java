/*
 * Tests the form screen Main on the paused Robolectric looper, using idle to advance its clock;
 * startPastLoading builds the activity and waits 4000 ms so loading is over. The tests follow the
 * loading cover and disclaimer, and loading cut short by pause and resume. They also cover the
 * stored don't-show-again flag, the name and birth dialogs, the calculate button's checks and its
 * return, back handling, running with the ad manager cleared, and the banner and native ad
 * callbacks. CalculateTest reuses idle and startPastLoading.
 */
package com.selrelix.life.template.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.selrelix.life.template.Manager.WebelinxAdManager;
import com.selrelix.life.template.R;
import com.selrelix.life.template.helper.DateTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Runs every main-looper task that falls due within millis of simulated time and moves the
     * clock that far.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Main startPastLoading() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle(4000);
        return main;
    }

    @Test
    public void loadingCoversTheFormThenFadesAndShowsTheDisclaimer() {
        // Times are measured from before the build, so each wait below ends at a fixed offset from
        // creation, however long setup took. At 2400 ms after creation the spinner still shows, by
        // 2950 it is gone, and by 4000 the cover is gone and the disclaimer is shown.
        long created = SystemClock.uptimeMillis();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View loading = main.findViewById(R.id.loading_holder);
        View spinner = main.findViewById(R.id.avi);
        View disclaimer = main.findViewById(R.id.disclaimerHolder);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, disclaimer.getVisibility());

        idle(created + 2400 - SystemClock.uptimeMillis());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        idle(created + 2950 - SystemClock.uptimeMillis());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, disclaimer.getVisibility());

        idle(created + 4000 - SystemClock.uptimeMillis());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, disclaimer.getVisibility());
    }

    @Test
    public void pauseAndResumeDuringLoadingEndItThroughTheSecondTimer() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        idle(200);
        // Pausing at 200 ms and then resuming ends loading on a shorter timer. At 200 + 900 = 1100
        // ms the cover still shows, and by 1200 ms, about 1000 ms after the resume, it is gone.
        controller.pause().resume();

        idle(900);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_holder).getVisibility());
        idle(100);
        assertEquals(View.GONE, main.findViewById(R.id.loading_holder).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.disclaimerHolder).getVisibility());
        assertSame(main.pulse, main.imgCalculate.getAnimation());
    }

    @Test
    public void dontShowAgainFlipsTheStoredFlagAndKeepsTheDisclaimerHidden() {
        Main main = startPastLoading();
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences settings = main.getSharedPreferences("Disclaimer", 0);
        View check = main.findViewById(R.id.dontShowAgainBtn);

        main.findViewById(R.id.dontShowAgainBtn_bg).performClick();
        assertTrue(settings.getBoolean("DONT_SHOW_AGAIN", false));
        assertEquals(View.VISIBLE, check.getVisibility());
        main.findViewById(R.id.dontShowAgainBtn_bg).performClick();
        assertFalse(settings.getBoolean("DONT_SHOW_AGAIN", true));
        assertEquals(View.INVISIBLE, check.getVisibility());
        // Three clicks set the flag to true, then false, then true, so it is left set and a
        // freshly started screen keeps its disclaimer hidden.
        main.findViewById(R.id.dontShowAgainBtn_bg).performClick();

        main.findViewById(R.id.closeDisclaimerHolder).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.disclaimerHolder).getVisibility());
        assertEquals(View.GONE, startPastLoading().findViewById(R.id.disclaimerHolder).getVisibility());
    }

    @Test
    public void nameDialogWritesTheTrimmedNameOnOkOnly() {
        Main main = startPastLoading();
        EditText field = main.findViewById(R.id.etxPersonName);

        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText input = dialog.findViewById(R.id.etxPersonNameDialogName);
        // Fifty characters are expected to be cut to 40, so the dialog's input is capped at that
        // length.
        input.setText("x".repeat(50));
        assertEquals(40, input.length());
        input.setText("  Ann  ");
        dialog.findViewById(R.id.imgOkDialogName).performClick();
        // idle(0) runs only the tasks already due, which is enough for work posted by the button.
        idle(0);
        assertEquals("Ann", field.getText().toString());

        field.performClick();
        input.setText("Bob");
        // Cancel must leave the field with the last accepted name.
        dialog.findViewById(R.id.imgCancelDialogName).performClick();
        idle(0);
        assertEquals("Ann", field.getText().toString());
    }

    @Test
    public void birthDialogWritesThePickedDateAndCancelPutsThePickerBack() {
        Main main = startPastLoading();
        EditText field = main.findViewById(R.id.etxPersonBirth);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DateTimePicker picker = dialog.findViewById(R.id.dtpBirthDate);
        // Cancelling after picking a date, with nothing accepted yet, leaves the field empty and
        // puts the picker back to today, so its year is the current one.
        picker.setDate(2000, Calendar.JANUARY, 1);
        dialog.findViewById(R.id.imgCancelDialogBirth).performClick();
        idle(0);
        assertEquals("", field.getText().toString());
        assertEquals(thisYear, picker.getYear());

        field.performClick();
        picker.setDate(1990, Calendar.MARCH, 5);
        // 5 Mar 1990 becomes 6 Mar with the day control, 6 Feb with the month control and 6 Feb
        // 1989 with the year control. It is written with a two-digit day as 06/Feb/1989.
        dialog.findViewById(R.id.date_plus).performClick();
        dialog.findViewById(R.id.month_minus).performClick();
        dialog.findViewById(R.id.year_minus).performClick();
        dialog.findViewById(R.id.imgOkDialogBirth).performClick();
        idle(0);
        assertEquals("06/Feb/1989", field.getText().toString());

        field.performClick();
        // Once a date has been accepted, cancel puts the picker back to that date rather than to
        // today.
        dialog.findViewById(R.id.year_plus).performClick();
        assertEquals("1990", picker.year_display.getText().toString());
        dialog.findViewById(R.id.imgCancelDialogBirth).performClick();
        idle(0);
        assertEquals("6", picker.date_display.getText().toString());
        assertEquals("Feb", picker.month_display.getText().toString());
        assertEquals("1989", picker.year_display.getText().toString());
    }

    @Test
    public void calculateOpensTheResultOnlyWithBothFieldsFilled() {
        Main main = startPastLoading();
        // With both fields empty, the click only shows a toast, and even after a second no
        // activity has been started.
        main.findViewById(R.id.imgCalculate).performClick();
        assertEquals("Please, fill all fields", ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.etxPersonName)).setText("Ann");
        ((EditText) main.findViewById(R.id.etxPersonBirth)).setText("05/Mar/1990");
        main.findViewById(R.id.imgCalculate).performClick();
        idle(1000);
        // A valid click fades the form to transparent and starts Calculate with both inputs as
        // extras. The cancelled result brings the form back to full opacity and restarts the
        // pulse.
        assertEquals(0f, main.findViewById(R.id.linearHolder).getAlpha(), 0f);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Calculate.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ann", intent.getStringExtra("personName"));
        assertEquals("05/Mar/1990", intent.getStringExtra("personBirth"));

        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(1f, main.findViewById(R.id.linearHolder).getAlpha(), 0f);
        assertSame(main.pulse, main.imgCalculate.getAnimation());
    }

    @Test
    public void backClosesTheDisclaimerFirstThenFinishes() {
        Main main = startPastLoading();
        // The first back only hides the disclaimer; the second one leaves.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.disclaimerHolder).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAnAdManagerLoadingStillEndsAndBackLeaves() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Clearing the manager right after creation relies on Main having made one, since
        // getInstance would otherwise return null. Loading and back must still work without the
        // manager.
        WebelinxAdManager.getInstance().exitApp();
        idle(4000);
        assertEquals(View.GONE, main.findViewById(R.id.loading_holder).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.disclaimerHolder).getVisibility());
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());

        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        WebelinxAdManager.getInstance().exitApp();
        // The pause and resume path must also end loading within 1000 ms when there is no manager.
        controller.pause().resume();
        idle(1000);
        assertEquals(View.GONE, controller.get().findViewById(R.id.loading_holder).getVisibility());
    }

    @Test
    public void bannerHidesWhenItFailsAndANativeAdTakesItsPlace() {
        Main main = startPastLoading();
        RelativeLayout banner = main.findViewById(R.id.BannerHolder);
        RelativeLayout nativeHolder = main.findViewById(R.id.native_holder);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, nativeHolder.getVisibility());

        // A banner click is expected to leave the holder with its one AdView.
        main.onBannerClicked();
        assertEquals(1, banner.getChildCount());

        // The stub ad supplies only a headline, a body, a call to action and one opaque green
        // image.
        main.onNativeLoaded(new UnifiedNativeAd() {
            public String getHeadline() { return "A headline that is longer than thirty"; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return "Install"; }
            public List<NativeAd.Image> getImages() { return Collections.<NativeAd.Image>singletonList(new NativeAd.Image() {
                public Drawable getDrawable() { return new ColorDrawable(0xFF00FF00); }
            }); }
        });
        // A banner that loads after a native ad has been shown stays hidden, and the native holder
        // stays visible.
        main.onBannerLoaded();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, nativeHolder.getVisibility());
        UnifiedNativeAdView adView = (UnifiedNativeAdView) nativeHolder.getChildAt(0);
        // The 37-character headline is cut to its first 30 characters, ending at "than", and three
        // dots are added.
        assertEquals("A headline that is longer than...", ((TextView) adView.getHeadlineView()).getText().toString());
        assertEquals("Install", ((TextView) adView.getCallToActionView()).getText().toString());
    }
}
