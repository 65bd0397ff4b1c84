package com.selrelix.life.template.Manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.selrelix.life.template.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one ad manager: banners, interstitials by placement name (the Back, StartAd and
 * ExitAd strings) and the native ad, each reported to the listener of the screen in front.
 */
public class WebelinxAdManager {

    /** True while a screen that uses the manager is in the foreground; interstitials show only then. */
    public static boolean inApp = false;
    private static WebelinxAdManager instance;

    private final Context context;
    private AdManagerListener listener;
    private final Map<String, InterstitialAd> interstitials = new HashMap<>();

    public interface AdManagerListener {
        void onInterstitialShow(String placement);

        void onInterstitialClose(String placement);

        void onBannerLoaded();

        void onBannerClicked();

        void onBannerFailedToLoad();

        void onNativeLoaded(UnifiedNativeAd ad);

        void onNativeClicked();
    }

    /** The start screen passes true, so the start ad is loaded too. */
    public WebelinxAdManager(Context context, boolean loadStartAd) {
        this.context = context;
        instance = this;
        loadInterstitial(context.getString(R.string.Back));
        if (loadStartAd) {
            loadInterstitial(context.getString(R.string.StartAd));
        }
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    /** A new banner whose events go to the listener set when it was asked for. */
    public View getBanner(Activity activity) {
        final AdManagerListener screen = listener;
        AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (screen != null) screen.onBannerLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (screen != null) screen.onBannerFailedToLoad();
            }

            @Override
            public void onAdClicked() {
                if (screen != null) screen.onBannerClicked();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    private void loadInterstitial(final String placement) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                if (listener != null) listener.onInterstitialShow(placement);
            }

            @Override
            public void onAdClosed() {
                loadInterstitial(placement);
                if (listener != null) listener.onInterstitialClose(placement);
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
        interstitials.put(placement, ad);
    }

    /** Shows the placement's interstitial if one is loaded; false when none shows. */
    public boolean showAd(String placement) {
        InterstitialAd ad = interstitials.get(placement);
        if (inApp && ad != null && ad.isLoaded()) {
            ad.show();
            return true;
        }
        return false;
    }

    public boolean showStartAd() {
        return showAd(context.getString(R.string.StartAd));
    }

    public void loadUnityExitAd(Activity activity) {
        loadInterstitial(activity.getString(R.string.ExitAd));
    }

    public boolean showUnityAd() {
        return showAd(context.getString(R.string.ExitAd));
    }

    /** The listener gets the loaded ad, or null when none loads. */
    public void getNativeAd() {
        new AdLoader.Builder(context)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        if (listener != null) listener.onNativeLoaded(ad);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (listener != null) listener.onNativeLoaded(null);
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) listener.onNativeClicked();
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());
    }

    /** The app is leaving: the next screen makes a new manager. */
    public void exitApp() {
        listener = null;
        instance = null;
    }
}
