/*
 * Starts Main past its loading screen, clicks the privacy link and builds the policy activity from
 * the intent that click started, then checks the body text, that the link text carries exactly one
 * URL that responds to taps, and that back finishes the activity.
 */
package com.selrelix.life.template.ui;

import static com.selrelix.life.template.ui.MainTest.startPastLoading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.selrelix.life.template.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void privacyLinkOpensThePolicyWithItsLinkAndBackFinishesIt() {
        Main main = startPastLoading();
        main.findViewById(R.id.privacyPolicy).performClick();
        // Robolectric only records this intent and does not launch it, so the test builds the
        // activity from it itself; setup() runs it through create, start and resume.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();

        TextView body = policy.findViewById(R.id.txtPrivacyPolicyBody);
        assertEquals(policy.getString(R.string.privacy_policy_text), body.getText().toString());
        TextView link = policy.findViewById(R.id.txtPrivacyPolicyLink);
        assertEquals(1, link.getUrls().length);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);

        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }
}
