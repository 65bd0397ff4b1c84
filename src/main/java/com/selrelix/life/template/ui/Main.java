/*
 * Runs the entry screen: a timed loading overlay, a name and birth-date form filled through two
 * dialogs, a disclaimer panel, and banner and native ad slots. onCreate wires the views and starts
 * the loading timer. When the intro ends, either from a timer finishing or from the start
 * interstitial closing, the overlay is hidden and the disclaimer is shown unless the stored
 * DONT_SHOW_AGAIN flag is set. showAppStart keeps the timer paths from repeating that hand-off. A
 * valid form opens Calculate, and the ad callbacks swap the banner for a native ad once one
 * arrives.
 */
package com.selrelix.life.template.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selrelix.life.template.Manager.WebelinxAdManager;
import com.selrelix.life.template.R;
import com.selrelix.life.template.helper.CountDownTimer;
import com.selrelix.life.template.helper.DialogBirth;
import com.selrelix.life.template.helper.DialogName;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the form fields and the calculate button, and as the ad
 * manager's listener once onCreate or onResume registers it.
 */
public class Main extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    DialogName dialogName;
    DialogBirth dialogBirth;
    EditText etxName, etxDate;
    TextView txtName, txtDate;
    private TextView privacyTxt;
    /**
     * Static, so the reference outlives any single instance of this activity.
     */
    static LinearLayout linearHolder;
    ImageLoader imageLoader;
    RelativeLayout BannerHolder, NativeHolder , disclamerHolder , loadingHolder;
    AVLoadingIndicatorView avi;
    Typeface tf;
    public ImageView imgCalculate;
    public Animation pulse;
    ConstraintLayout checkDisclamer;
    ImageView checkDisclamerBtn , closeDisclamer;
    /**
     * The main intro timer, set to null once its finish path has run, so onPause and onResume stop
     * touching it.
     */
    CountDownTimer mCountDownTimer = null;
    /**
     * Fallback timer that is only started from onResume when the screen was paused during the
     * intro.
     */
    CountDownTimer mCountDownTimerSecond = null;
    /**
     * True until the intro hand-off has run; both timers check it, and the start-ad close path
     * clears it.
     */
    boolean showAppStart = true;
    /**
     * Set by onPause while the main timer exists; onResume reads it to decide whether a paused
     * timer needs attention.
     */
    boolean resumeCounter = false;
    boolean inFocus = true;
    /**
     * Once a native ad has been shown, onBannerLoaded no longer makes the banner visible.
     */
    private boolean nativeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Init Image Loader
        initImageLoader();

        //init Manager
        new WebelinxAdManager(getApplicationContext(), true);


        // Initialize Variables & Classes
        Init();


        // The disclaimer starts hidden and is only revealed after the intro ends.
        disclamerHolder = (RelativeLayout) findViewById(R.id.disclaimerHolder);
        disclamerHolder.setVisibility(View.GONE);
        checkDisclamer = (ConstraintLayout) findViewById(R.id.dontShowAgainBtn_bg);
        checkDisclamerBtn = (ImageView)findViewById(R.id.dontShowAgainBtn);

        // Flips the persisted DONT_SHOW_AGAIN flag; a visible checkmark means the flag is now
        // true.
        checkDisclamer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is MODE_PRIVATE; the same "Disclaimer" file is read by every intro
                // hand-off path.
                SharedPreferences settings = getSharedPreferences("Disclaimer", 0);
                SharedPreferences.Editor editor = settings.edit();
                if (settings.getBoolean("DONT_SHOW_AGAIN", false)){
                    editor.putBoolean("DONT_SHOW_AGAIN", false);
                    checkDisclamerBtn.setVisibility(View.INVISIBLE);
                }else {
                    editor.putBoolean("DONT_SHOW_AGAIN", true);
                    checkDisclamerBtn.setVisibility(View.VISIBLE);
                }
                // apply writes in the background, so the new flag is visible to the next read
                // without blocking the click.
                editor.apply();

            }
        });


        closeDisclamer = (ImageView) findViewById(R.id.closeDisclaimerHolder);
        closeDisclamer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding only affects this session; the stored flag is left as it is.
                if (disclamerHolder != null){
                    disclamerHolder.setVisibility(View.GONE);
                }
            }
        });

        // Initiate avi
        initLoading();

        // Registers this activity before requesting ads, so the native and interstitial callbacks
        // land here.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
            WebelinxAdManager.getInstance().getNativeAd();
        }

        privacyTxt = findViewById(R.id.privacyPolicy);
        privacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this,PrivacyPolicyActivity.class));
            }
        });

        // Relies on Init having already looked up BannerHolder.
        initBannerAM();

    }

    /**
     * When the holder exists and the manager is present, the manager's banner view is appended to
     * the holder.
     */
    private void initBannerAM() {
        if (BannerHolder != null){
            if (WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }else{

                BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();

                if (WebelinxAdManager.getInstance() != null){
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }

    }


    /**
     * Looks up the form views, applies the font named by a string resource from assets, and builds
     * both dialogs with dismiss handlers.
     */
    private void Init(){

        NativeHolder = (RelativeLayout)findViewById(R.id.native_holder);

        BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);

        tf = Typeface.createFromAsset(getAssets(), getString(R.string.font));

        txtName = (TextView)findViewById(R.id.txtPersonName);
        txtName.setTypeface(tf);
        txtDate = (TextView)findViewById(R.id.txtPersonBirth);
        txtDate.setTypeface(tf);

        etxName = (EditText)findViewById(R.id.etxPersonName);
        etxName.setOnClickListener(this);
        etxName.setTypeface(tf);
        etxDate = (EditText)findViewById(R.id.etxPersonBirth);
        etxDate.setOnClickListener(this);
        etxDate.setTypeface(tf);

        linearHolder = (LinearLayout)findViewById(R.id.linearHolder);

        dialogName = new DialogName(this);
        // The name field changes only when the dialog was closed with OK.
        dialogName.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogName.okClicked) {
                    etxName.setText(dialogName.personName);
                }
            }
        });

        dialogBirth = new DialogBirth(this);
        // After every dismiss, the date picker is set to match the text field. On OK the new text
        // is parsed. On cancel the existing text is parsed again, or the picker is reset when the
        // field is empty. For example, "05/Mar/1990" gives {5, 2, 1990}, so the call is
        // setDate(1990, 2, 5), with year first and a zero-based month.
        dialogBirth.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogBirth.okClicked) {
                    etxDate.setText(dialogBirth.personBirth);

                    int[] date = SetDate(etxDate.getText().toString());
                    dialogBirth.datePicker.setDate(date[2], date[1], date[0]);

                } else {

                    if (!etxDate.getText().toString().equals("")){
                        int[] date = SetDate(etxDate.getText().toString());
                        dialogBirth.datePicker.setDate(date[2], date[1], date[0]);
                    }else {
                        dialogBirth.datePicker.reset();
                    }
                }
            }
        });

        // The pulse marks the calculate button once the intro is over.
        pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);
        imgCalculate = (ImageView)findViewById(R.id.imgCalculate);
        imgCalculate.setOnClickListener(this);
    }

    /**
     * The intro length comes from a string resource parsed as milliseconds, with a tick every 250
     * ms.
     */
    private void initLoading(){
        avi = findViewById(R.id.avi);
        avi.show();
        loadingHolder = (RelativeLayout)findViewById(R.id.loading_holder);

        mCountDownTimer = new CountDownTimer(Integer.parseInt(getString(R.string.loading_time_ms)), 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Hides the spinner in the last half second; a tick with 500 ms or less remaining
                // passes this check.
                if (millisUntilFinished < 501){
                    avi.hide();
                }
            }
            @Override
            public void onFinish() {
                // Ends the intro only when no start ad was shown (the manager is absent or
                // showStartAd returns false) and the intro is still pending. When showStartAd
                // returns true, onInterstitialClose for the start ad performs the hand-off
                // instead.
                if ((WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showStartAd())
                        && showAppStart){
                    showAppStart = false;
                    // Fades the overlay over 500 ms, then removes it from layout so it stops
                    // catching touches.
                    loadingHolder.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            loadingHolder.setVisibility(View.GONE);
                        }
                    });
                            // Shows the disclaimer unless the user has chosen not to see it again.
                            SharedPreferences settings = getSharedPreferences("Disclaimer", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            if (!settings.getBoolean("DONT_SHOW_AGAIN", false)){
                                if (disclamerHolder != null){disclamerHolder.setVisibility(View.VISIBLE);}
                            }
                            editor.apply();
                    mCountDownTimer = null;
                    Log.v("TICK", "FINISH");
                }
            }
        }.start();

        // Created here but not started; onResume starts it when the intro was interrupted. It
        // waits one second and ignores ticks.
        mCountDownTimerSecond = new CountDownTimer(1000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // Same gate as the main timer, but the overlay is hidden at once without a fade,
                // and this path also starts the pulse.
                if (showAppStart && (WebelinxAdManager.getInstance() == null
                        || !WebelinxAdManager.getInstance().showStartAd())) {
                        loadingHolder.setVisibility(View.GONE);
                        SharedPreferences settings = getSharedPreferences("Disclaimer", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        if (!settings.getBoolean("DONT_SHOW_AGAIN", false)) {
                            if (disclamerHolder != null) {
                                disclamerHolder.setVisibility(View.VISIBLE);
                            }
                        }
                        editor.apply();
                        imgCalculate.startAnimation(pulse);
                        showAppStart = false;
                        mCountDownTimerSecond = null;
                }
            }
        };

    }

    /**
     * Stops the pulse first. Back then closes an open disclaimer; otherwise it tries the exit ad
     * and finishes only when showUnityAd returns false, leaving the finish to onInterstitialClose
     * for the exit ad.
     */
    @Override
    public void onBackPressed() {

        imgCalculate.setAnimation(null);

        if (disclamerHolder != null && disclamerHolder.getVisibility() == View.VISIBLE){
            disclamerHolder.setVisibility(View.GONE);
        }else {
            if ((WebelinxAdManager.getInstance() != null)) {
                if (!WebelinxAdManager.getInstance().showUnityAd()) {
                    finish();
                }
            } else {
                // With no manager there is no exit ad either.
                finish();
            }

        }
    }

    /**
     * Treats the holder's first child as an AdView and destroys it before telling the manager the
     * app is exiting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (BannerHolder.getChildCount()>0){
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }

        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().exitApp();
        }

    }

    @Override
    public void onInterstitialShow(String adName) {

    }

    /**
     * Ad names are matched case-insensitively against string resources; any other name is ignored.
     */
    @Override
    public void onInterstitialClose(String adName) {

        // The start ad closing completes the intro just as the timers do: it hides the overlay
        // without a fade, starts the pulse and may show the disclaimer.
        if (adName.equalsIgnoreCase(getString(R.string.StartAd))) {

            Log.e("TAG", "CLOSE START");
            showAppStart = false;

            loadingHolder.setVisibility(View.GONE);

            imgCalculate.startAnimation(pulse);


            SharedPreferences settings = getSharedPreferences("Disclaimer", 0);
            SharedPreferences.Editor editor = settings.edit();
            if (!settings.getBoolean("DONT_SHOW_AGAIN", false)){
                if (disclamerHolder != null){disclamerHolder.setVisibility(View.VISIBLE);}
            }
            editor.apply();

        } else if (adName.equalsIgnoreCase(getString(R.string.ExitAd))) {

            // The exit ad closing ends the activity after requesting two garbage collections.
            Log.e("TAG", "CLOSE EXIT");
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }


    /**
     * A clicked native ad triggers a request for a new one, which arrives again through
     * onNativeLoaded.
     */
    @Override
    public void onNativeClicked() {
        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    /**
     * On a non-null ad, hides the banner for good (nativeLoaded blocks onBannerLoaded) and fills a
     * freshly inflated ad view. The view's asset slots are registered before setNativeAd, the
     * texts are cut to 30, 90 and 15 characters, and only the first image is used. A null ad hides
     * the native slot.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
        if (ad != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);

            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_view, null);
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.contentad_headline));
            unifiedNativeAdView.setImageView(unifiedNativeAdView.findViewById(R.id.contentad_image));
            unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.contentad_body));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.contentad_call_to_action));
            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(reformatText(ad.getHeadline(), 30));
            ((TextView) unifiedNativeAdView.getBodyView()).setText(reformatText(ad.getBody(), 90));
            ((TextView) unifiedNativeAdView.getCallToActionView()).setText(reformatText(ad.getCallToAction(), 15));
            List<NativeAd.Image> images = ad.getImages();

            if (images.size() > 0) {
                ((ImageView) unifiedNativeAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
            // Binding after the asset views are set lets the ad view track those views.
            unifiedNativeAdView.setNativeAd(ad);
            // Clearing first keeps a repeat load from stacking ad views in the holder.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(unifiedNativeAdView);

            Log.v("NATIVE_TEST", "object received");

        }else{
            if(NativeHolder != null){
                NativeHolder.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST", "object NOT received");

        }
    }

    /**
     * Text longer than maxChars is cut to maxChars characters plus "...". For example, a
     * 42-character headline with a limit of 30 becomes 33 characters. Text of exactly maxChars is
     * returned as it is.
     */
    public CharSequence reformatText(CharSequence description, int maxChars) {

        if (description.length() > maxChars) {
            return description.subSequence(0, maxChars) + "...";
        } else {
            return description;
        }
    }


    /**
     * Replaces a clicked banner: the current AdView is destroyed and removed, and a new banner
     * from the manager is added. Nothing happens when the holder is empty.
     */
    @Override
    public void onBannerClicked() {
        if ((BannerHolder != null) && (BannerHolder.getChildCount()>0)){
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();

            if (WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Shows the banner only while no native ad has taken its place.
     */
    @Override
    public void onBannerLoaded() {
        if(BannerHolder != null) {
            if(!nativeLoaded){
                BannerHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }


    /**
     * If the screen was paused during the intro, the main timer is cancelled and the one-second
     * fallback finishes the intro. After the intro, a main timer that is still pending is resumed
     * instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG", "On Resume");

        Log.e("TAG", "resumeCounter: "+resumeCounter);
        Log.e("TAG", "showAppStart: "+showAppStart);
        inFocus = true;

        if (showAppStart){
            if (resumeCounter){
                Log.e("TAG", "Second Counter Started");
                mCountDownTimer.cancel();
                mCountDownTimerSecond.start();
            }
        }else {
            if (mCountDownTimer != null){
                if (resumeCounter){
                    mCountDownTimer.resume();
                }
            }
        }

        // Static flag shared through the manager class; it is true while one of these activities
        // is in the foreground.
        WebelinxAdManager.inApp = true;


        if (WebelinxAdManager.getInstance() != null){
            // PrivacyPolicyActivity registers itself with the same manager, so this
            // re-registration sends callbacks back here on return.
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        }

        // Init normally sets BannerHolder, so this branch rebuilds the banner only when it is
        // still null.
        if (BannerHolder == null){
            BannerHolder= (RelativeLayout)findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();

            if (WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }

    }

    /**
     * Pauses the intro timer while it is pending and records the pause for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
        inFocus = false;

        Log.e("TAG", "On Pause");
        if (mCountDownTimer != null){
            mCountDownTimer.pause();
            resumeCounter = true;
        }
    }

    /**
     * Configures the global ImageLoader singleton with a disc cache, stretched scaling, 2-byte
     * RGB_565 bitmaps and a weak-reference memory cache.
     */
    private void initImageLoader(){
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    @Override
    public void onClick(View view) {
        // Each form field opens its own dialog instead of being typed into directly.
        switch (view.getId()){
            case R.id.etxPersonName:
                dialogName.show();
                break;
            case R.id.etxPersonBirth:
                dialogBirth.show();
                break;
            case R.id.imgCalculate:
                // Both fields must be non-empty; otherwise a toast asks for them.
                if (!etxName.getText().toString().equals("") && !etxDate.getText().toString().equals("")) {

                    final Intent intent = new Intent(this, Calculate.class);
                    intent.putExtra("personName", etxName.getText().toString());
                    intent.putExtra("personBirth", etxDate.getText().toString());

                    // The form fades out first, and Calculate starts when the fade ends. Request
                    // code 12345 must match onActivityResult, which shows the form again and
                    // restarts the pulse.
                    linearHolder.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            startActivityForResult(intent, 12345);
                            imgCalculate.setAnimation(null);
                        }
                    });


                }else{
                    Toast.makeText(this, "Please, fill all fields", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Runs for any result code, so a back press from Calculate also restores the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12345){
            linearHolder.setAlpha(1.0f);
            imgCalculate.startAnimation(pulse);
        }
    }

    /**
     * Parses text in dd/MMM/yyyy format (month names in the default locale) into {day, zero-based
     * month, year}. For example, "07/Jan/2000" gives {7, 0, 2000}. Unparseable text gives {0, 0,
     * 0}.
     */
    private int[] SetDate(String birthDate){

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy");

        Date date = null;
        try {
            date = formatter.parse(birthDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            int month = calendar.get(java.util.Calendar.MONTH);
            int year = calendar.get(java.util.Calendar.YEAR);

            int[] dateArray = { day, month, year };
            return dateArray;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        int[] dateArray = { 0, 0, 0 };
        return dateArray;
    }

}
