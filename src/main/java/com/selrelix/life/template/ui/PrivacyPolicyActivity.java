/*
 * Shows the privacy policy in two text views with tappable links, and sends the back key through
 * the ad manager's "Back" interstitial. It creates a manager and registers itself as listener, so
 * closing any interstitial finishes the screen. All other ad callbacks are ignored. The inApp flag
 * is cleared on pause and set on resume.
 */
package com.selrelix.life.template.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.selrelix.life.template.Manager.WebelinxAdManager;
import com.selrelix.life.template.R;

public class PrivacyPolicyActivity extends Activity implements WebelinxAdManager.AdManagerListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        //init Manager
        new WebelinxAdManager(this, false);


        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        TextView textView = (TextView) findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod makes the links in the text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textViewLink = (TextView) findViewById(R.id.txtPrivacyPolicyLink);
        textViewLink.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onBackPressed() {

        if ((WebelinxAdManager.getInstance() != null)){
            // Finishes at once only when showAd returns false; otherwise onInterstitialClose
            // finishes after the ad.
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back))){
                finish();
            }

        }else {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }

    @Override
    public void onInterstitialShow(String adName) {

    }

    /**
     * Any interstitial closing ends this screen, whatever its name.
     */
    @Override
    public void onInterstitialClose(String placementId) {
        finish();
    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onNativeClicked() {

    }

}
