/*
 * Drives the result screen with a name and birth date in its intent. runToResult idles until the
 * screen reports it has finished. The tests cover the wave progress and picture, the comma-joined
 * history in the default shared preferences, the share chooser, try-again from a form started
 * through Main, and the more-apps link.
 */
package com.selrelix.life.template.ui;

import static com.selrelix.life.template.ui.MainTest.idle;
import static com.selrelix.life.template.ui.MainTest.startPastLoading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selrelix.life.template.R;
import com.selrelix.life.template.promotion.PromoWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalculateTest {

    /**
     * The extras personName and personBirth carry the inputs, with the birth date written as day,
     * short month and year joined by slashes.
     */
    static Calculate open(String name, String birth) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Calculate.class)
                .putExtra("personName", name).putExtra("personBirth", birth);
        return Robolectric.buildActivity(Calculate.class, intent).setup().get();
    }

    /** Idles until the result has finished; gives each progress value seen on the way. */
    static List<Integer> runToResult(Calculate calculate) {
        List<Integer> seen = new ArrayList<>();
        // The loop gives up after 400 rounds of 20 ms, which is 8 s of looper time. A value is
        // added only when it is positive and differs from the last one added.
        for (int i = 0; i < 400 && !calculate.progressFinish; i++) {
            idle(20);
            if (calculate.progress > 0 && (seen.isEmpty() || seen.get(seen.size() - 1) != calculate.progress)) {
                seen.add(calculate.progress);
            }
        }
        return seen;
    }

    @Test
    public void resultFillsTheWaveThenShowsAndRemembersThePicture() {
        Calculate calculate = open("Ann", "05/Mar/1990");
        assertEquals("Ann", ((TextView) calculate.findViewById(R.id.txtPersonNameCalculated)).getText().toString());
        // Sharing stays disabled until a result is shown.
        assertFalse(calculate.findViewById(R.id.imgShare).isEnabled());

        List<Integer> progress = runToResult(calculate);
        List<Integer> expected = new ArrayList<>();
        // Progress is expected to climb in steps of 3 from 3 to 102, which is 34 values with none
        // skipped.
        for (int p = 3; p <= 102; p += 3) expected.add(p);
        assertEquals(expected, progress);

        ImageView picture = calculate.findViewById(R.id.imgAnimal);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        assertEquals(View.GONE, calculate.findViewById(R.id.waveProgressbar).getVisibility());
        // Messages are looked up by resource name, so picture 4 would read the array message_4.
        String[] messages = calculate.getResources().getStringArray(calculate.getResources()
                .getIdentifier("message_" + calculate.pictureNumber, "array", calculate.getPackageName()));
        String shown = ((TextView) calculate.findViewById(R.id.txtMessageCalculated)).getText().toString();
        assertTrue(Arrays.asList(messages).contains(shown));
        assertTrue(calculate.findViewById(R.id.imgShare).isEnabled());
        RelativeLayout banner = calculate.findViewById(R.id.BannerHolder);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(calculate);
        // Each history key holds its values with a comma after each one, one value per stored
        // result.
        assertEquals("Ann,", prefs.getString("personNames", ""));
        assertEquals("05/Mar/1990,", prefs.getString("personBirthdays", ""));
        assertEquals(calculate.pictureNumber + ",", prefs.getString("pictureNumbers", ""));
        assertEquals(calculate.messageNumber + ",", prefs.getString("messageNumbers", ""));

        // Reopening with the same name and birth date gives the same picture and appends nothing.
        // A changed date appends a second entry to every list.
        Calculate again = open("Ann", "05/Mar/1990");
        assertEquals(calculate.pictureNumber, again.pictureNumber);
        assertEquals("Ann,", prefs.getString("personNames", ""));

        open("Ann", "06/Mar/1990");
        assertEquals("Ann,Ann,", prefs.getString("personNames", ""));
        assertEquals("05/Mar/1990,06/Mar/1990,", prefs.getString("personBirthdays", ""));
        // Splitting on commas drops the trailing empty piece, so two entries give a length of 2.
        assertEquals(2, prefs.getString("pictureNumbers", "").split(",").length);
        assertEquals(2, prefs.getString("messageNumbers", "").split(",").length);
    }

    @Test
    public void shareSendsTheShownMessageAndPicture() {
        Calculate calculate = open("Ann", "05/Mar/1990");
        runToResult(calculate);
        calculate.findViewById(R.id.imgShare).performClick();

        Intent chooser = shadowOf(calculate).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(((TextView) calculate.findViewById(R.id.txtMessageCalculated)).getText().toString(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the picture's drawable, addressed by package and resource name.
        assertEquals(Uri.parse("android.resource://com.selrelix.life.template/drawable/picture_" + calculate.pictureNumber),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tryAgainWaitsForTheResultThenReturnsToTheFormWithItsPulse() {
        Main main = startPastLoading();
        ((EditText) main.findViewById(R.id.etxPersonName)).setText("Ann");
        ((EditText) main.findViewById(R.id.etxPersonBirth)).setText("05/Mar/1990");
        main.findViewById(R.id.imgCalculate).performClick();
        // A second of looper time lets the form's transition run before the started intent is
        // read.
        idle(1000);
        Intent toResult = shadowOf(main).getNextStartedActivityForResult().intent;
        Calculate calculate = Robolectric.buildActivity(Calculate.class, toResult).setup().get();

        // Before the result has finished, try again is expected to leave the screen open.
        calculate.findViewById(R.id.imgTryAgain).performClick();
        idle(1000);
        assertFalse(calculate.isFinishing());

        runToResult(calculate);
        // The form behind is already back at full opacity once the result has finished.
        assertEquals(1f, main.findViewById(R.id.linearHolder).getAlpha(), 0f);
        calculate.findViewById(R.id.imgTryAgain).performClick();
        idle(1000);
        assertTrue(calculate.isFinishing());

        // Handing Main the cancelled result should restart the pulse animation on its calculate
        // button.
        shadowOf(main).receiveResult(toResult, Activity.RESULT_CANCELED, null);
        assertSame(main.pulse, main.imgCalculate.getAnimation());
    }

    @Test
    public void moreAppsOpensThePromoWall() {
        Calculate calculate = open("Ann", "05/Mar/1990");
        calculate.findViewById(R.id.imgMoreApps).performClick();
        assertEquals(PromoWall.class.getName(), shadowOf(calculate).getNextStartedActivity().getComponent().getClassName());
    }
}
