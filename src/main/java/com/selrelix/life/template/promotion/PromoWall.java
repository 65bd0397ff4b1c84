/*
 * Displays a cross-promotion screen with an ad banner, a featured single app at the top and a
 * scrolling list of other apps, both fetched as XML from a server. onCreate makes sure an ad
 * manager exists, binds the views in initialize, starts DownloadCrossPromotionApps, registers
 * itself as the ad listener and adds the banner. The task parses through PromoWallParser on a
 * background thread. Back on the UI thread, it fills the featured view and the RecyclerView
 * adapter, or shows the empty-list text on failure. Tapping an entry opens its store link, and
 * leaving waits until loading has finished and may pass through an interstitial.
 */
package com.selrelix.life.template.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrelix.life.template.Manager.WebelinxAdManager;
import com.selrelix.life.template.R;

import java.io.IOException;
import java.net.MalformedURLException;

public class PromoWall extends Activity implements View.OnClickListener,
                                                   PromoWallRecyclerAdapter.ListViewClickListener, WebelinxAdManager.AdManagerListener {

    RecyclerView promoRecycler;
    PromoWallRecyclerAdapter promoRecyclerAdapter;
    PromoWallParser promoParser;
    ImageView backButton;
    TextView emptyListTextView;
    RelativeLayout BannerHolder;
    /**
     * This is true while the download task runs, and it starts true. onBackPressed ignores back
     * presses until onPostExecute clears it.
     */
    boolean checkLoading = true;
    RelativeLayout oneAppLayout;
    View oneAppView;
    ImageView onePromoGraphicImage;
    TextView oneAppTitle;
    LinearLayout oneButton;

    /**
     * Image display settings for the featured graphic, built in onPostExecute.
     */
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);

        // An ad manager is created only when getInstance returns null; later uses still check
        // getInstance for null first.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), false);

        }

        // initialize must run before the task starts, because onPreExecute and onPostExecute touch
        // the views it binds. It must also run before initBannerAM, which needs BannerHolder.
        initialize();
        new DownloadCrossPromotionApps().execute();
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        initBannerAM();
    }

    private void initBannerAM() {
        // initialize has already set BannerHolder, so on the normal path the banner is appended to
        // that holder.
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else {
                BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    void initialize() {
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        backButton = (ImageView) findViewById(R.id.promo_back_button);
        backButton.setOnClickListener(this);
        emptyListTextView = (TextView) findViewById(R.id.emptyListText);
        promoRecycler = (RecyclerView) findViewById(R.id.promo_recycler);
        // Vertical list. setHasFixedSize tells the RecyclerView that item changes do not resize
        // it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(PromoWall.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        promoRecycler.setHasFixedSize(true);
        promoRecycler.setLayoutManager(layoutManager);
        promoRecycler.setItemAnimator(new DefaultItemAnimator());
        // Both the list and the empty text start hidden, and the download task decides which one
        // to show.
        promoRecycler.setVisibility(View.GONE);
        emptyListTextView.setVisibility(View.GONE);
        oneAppLayout = (RelativeLayout) findViewById(R.id.promo_app);
        // The featured-app block stays hidden unless the parser reports a usable one-app entry.
        oneAppLayout.setVisibility(View.GONE);

        oneAppView = findViewById(R.id.one_app_promo_layer);
        onePromoGraphicImage = (ImageView) oneAppView.findViewById(R.id.one_app_promo_feature);
        oneAppTitle = (TextView) oneAppView.findViewById(R.id.one_app_title);
        oneButton = (LinearLayout) oneAppView.findViewById(R.id.one_app_button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.promo_back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void listViewClickListener(View v, int position) {
        // position indexes appMarketLinks, which the parser keeps parallel to the titles, icons
        // and categories given to the adapter, so row i opens app i's store link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(promoParser.appMarketLinks.get(position)));
        Log.v("LINK_TEST", promoParser.appMarketLinks.get(position));

        // If no app can handle the link, startActivity throws and a toast is shown instead of the
        // activity crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
        }
    }

    int getNubmerOfElements(String sth) {
        return promoParser.appMarketLinks.size();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the list is loading. After that, the screen finishes at once
        // when the ad manager does not show a Back interstitial. If it does show one,
        // onInterstitialClose finishes the screen later.
        if (!checkLoading) {

            if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
                finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the banner, taking the holder's first child as the AdView, so the ad releases
        // its resources together with the activity.
        if (BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This static flag is set while the activity is in the foreground and is cleared again in
        // onPause.
        WebelinxAdManager.inApp=true;
        // Registering again on each resume makes ad callbacks reach this activity after it returns
        // to the foreground.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        // The banner is rebuilt only if the holder reference is missing; otherwise the banner
        // added in onCreate is kept.
        if (BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp=false;
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {

    }


    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {
        // Hides the banner area when no ad loads, so no empty space is left.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onBannerClicked() {
        // Replaces the clicked banner with a fresh one from the ad manager, destroying the old
        // AdView before removing it.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onInterstitialClose(String placement) {
        // Only the Back placement closes the screen, which completes the exit started in
        // onBackPressed.
        if (placement.equalsIgnoreCase(getString(R.string.Back)))
            finish();
    }

    /**
     * Loads both promotion feeds. onPreExecute and onPostExecute run on the UI thread and touch
     * views, while doInBackground works only with the parser.
     */
    class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {
        View loadingView;
        /**
         * Holds text describing the last failure and stays empty when there is none.
         */
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyListTextView.setVisibility(View.GONE);
            // Shows the list area while loading. loadingView is looked up here so that
            // onPostExecute can hide it.
            promoRecycler.setVisibility(View.VISIBLE);
            loadingView = findViewById(R.id.loadingPromo);
            checkLoading = true;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // A new parser is built on every run, and onPostExecute reads its public lists and
            // one-app fields.
            promoParser = new PromoWallParser(PromoWall.this);
            try {
                promoParser.parseXML();
            } catch (Exception e) {
                // Uses the exception's message, and falls back to a label for its type when the
                // message is null.
                if (e.getMessage() != null)
                    errorMessage = e.getMessage();
                else if (e instanceof NullPointerException)
                    errorMessage = "NullPointerException";
                else if (e instanceof IOException)
                    errorMessage = "IOException";
                else if (e instanceof MalformedURLException)
                    errorMessage = "MalformedURLException";
                else
                    errorMessage = "Exception";

                // -1 marks failure, including the parser's exception when no list entries were
                // collected; 1 marks success.
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                // oneAppExists is 1 only when the one-app feed parsed and its link does not point
                // to this app.
                if (promoParser != null && promoParser.oneAppExists == 1) {
                    try {
                        // Sets up the image loader with an in-memory LRU cache of 1 * 1024 * 1024
                        // = 1,048,576 bytes and hash-based names for disk-cache files.
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PromoWall.this)
                                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                                .build();
                        ImageLoader.getInstance().init(config);

                        // The loading drawable is shown while the image loads, for an empty URL
                        // and when loading fails.
                        options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.loading)
                                .showImageForEmptyUri(R.drawable.loading)
                                .showImageOnFail(R.drawable.loading)
                                .cacheInMemory(true)
                                .build();

                        ImageLoader.getInstance().displayImage(promoParser.onePromoGraphic, onePromoGraphicImage, options);
                        oneAppTitle.setText(promoParser.oneTitle);
                        oneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(promoParser.oneMarketLink));

                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        oneAppLayout.setVisibility(View.VISIBLE);
                        Log.v("ONE_APP_TEST", "view visible");
                    } catch (Exception e) {
                        Log.v("ONE_APP_TEST", "view gone 1");
                        oneAppLayout.setVisibility(View.GONE);
                    }
                } else {
                    Log.v("ONE_APP_TEST", "view gone 2");
                    oneAppLayout.setVisibility(View.GONE);
                }

                // The adapter receives the four parallel lists, so each row's title, icon, link
                // and category share one index.
                if (promoParser != null && promoParser.appCategories != null && promoParser.appTitles != null) {
                    try {
                        promoRecyclerAdapter = new PromoWallRecyclerAdapter(getApplicationContext(), PromoWall.this,
                                promoParser.appTitles, promoParser.appIconLinks, promoParser.appMarketLinks, promoParser.appCategories);
                        promoRecycler.setAdapter(promoRecyclerAdapter);
                        emptyListTextView.setVisibility(View.GONE);
                        promoRecycler.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        if (e.getMessage() != null)
                            errorMessage = e.getMessage();
                        else if (e instanceof NullPointerException)
                            errorMessage = "NullPointerException";
                        else if (e instanceof IOException)
                            errorMessage = "IOException";
                        else if (e instanceof MalformedURLException)
                            errorMessage = "MalformedURLException";
                        else
                            errorMessage = "Exception";
                    }
                }


            } else {
                Log.v("VISIBILITY_TEST", "don't show!");
                emptyListTextView.setVisibility(View.VISIBLE);
                promoRecycler.setVisibility(View.GONE);
            }
            // Runs on both paths: it hides the loading indicator and turns back navigation on
            // again.
            loadingView.setVisibility(View.GONE);
            checkLoading = false;
        }
    }
}
