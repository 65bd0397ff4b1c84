/*
 * Shows a result screen for one person: a picture and a message chosen at random the first time a
 * name and birthday pair is seen, and the stored picture on later visits. Saved entries live in
 * four comma-separated SharedPreferences strings whose positions line up, so index i in each
 * belongs to the same person. onCreate loads and extends those lists, Init binds the views, then a
 * chain of fades starts a Handler loop that fills a wave progress bar before Animate reveals the
 * picture and message. Sharing and leaving work only after that reveal, and leaving may first pass
 * through an interstitial ad whose close callback finishes the activity.
 */
package com.selrelix.life.template.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fanrunqi.waveprogress.WaveProgressView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.selrelix.life.template.Manager.WebelinxAdManager;
import com.selrelix.life.template.R;
import com.selrelix.life.template.promotion.PromoWall;

import java.util.Random;

public class Calculate extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    /**
     * Raw comma-separated preference strings; each new entry is appended as the value plus a
     * trailing comma.
     */
    String names,numbers,messages,birthdays;
    String[] namesArray;
    String[] birthDaysArray;
    String[]pictureNumbers;
    String[]messageNumbers;
    /**
     * pictureNumber is 1-based and names both a drawable picture_N and a string array message_N;
     * messageNumber is a 1-based index into that array.
     */
    int messageNumber,pictureNumber;
    String personName,personBirth;
    Bitmap image;
    Typeface tf;

    RelativeLayout relativeProgressHolder,relativeCalc,BannerHolder;
    LinearLayout linearHolder;
    WaveProgressView waveProgressbar;
    ImageView imgProgress,imgMoreApps,imgTryAgain,imgAnimal,imgShare;
    TextView txtName,txtMessage;
    /**
     * Request code handed to startActivityForResult for the share chooser.
     */
    private static final int REQUEST_SHARE = 99999;
    /**
     * Set once the reveal animation chain finishes; onBackPressed does nothing until then.
     */
    boolean progressFinish =false;
    int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate);

        // The created object is not kept here; everything below reaches the manager only through
        // getInstance().
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), false);
        }
        tf = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        //Loads all saved names, birthdays, picture numbers and message numbers
        names = PreferenceManager.getDefaultSharedPreferences(this).getString("personNames", "");
        Log.e("NAMES", names);
        // split drops trailing empty strings, so the trailing comma left by each append adds no
        // extra element.
        namesArray = names.split(",");
        birthdays = PreferenceManager.getDefaultSharedPreferences(this).getString("personBirthdays", "");
        Log.e("BIRTHDAYS", birthdays);
        birthDaysArray = birthdays.split(",");
        numbers = PreferenceManager.getDefaultSharedPreferences(this).getString("pictureNumbers", "");
        Log.e("NUMBERS", numbers);
        pictureNumbers = numbers.split(",");
        messages = PreferenceManager.getDefaultSharedPreferences(this).getString("messageNumbers", "");
        Log.e("NUMBERS", messages);
        messageNumbers = messages.split(",");

        personName = getIntent().getStringExtra("personName");
        personBirth = getIntent().getStringExtra("personBirth");

        // Compare returns true when no saved entry matches both name and birthday; on a match it
        // stores the index in position as a side effect.
        if (Compare(namesArray, birthDaysArray, personName, personBirth)) {
            //No saved entry with same name and birthday, pick a new picture and store it
            pictureNumber = GetRandomNumberPicture();
            messageNumber = GetRandomNumberMessage();
            // All four strings get one new entry together so their indexes stay aligned; apply()
            // writes in the background.
            names = names + personName + ",";
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("personNames", names).apply();
            birthdays = birthdays + personBirth + ",";
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("personBirthdays", birthdays).apply();
            numbers = numbers + pictureNumber + ",";
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pictureNumbers", numbers).apply();
            messages = messages + messageNumber + ",";
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("messageNumbers", messages).apply();
            // Resolves picture_<pictureNumber> by name at run time, so a drawable must exist for
            // every number from 1 to number_of_pictures.
            image = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("picture_" + pictureNumber, "drawable", getPackageName()));
            Log.e("TAG",  "NO MATCH");
        } else {
            //Same person was calculated before, reuse the saved picture number
            pictureNumber = Integer.parseInt(pictureNumbers[position]);
            messageNumber = GetRandomNumberMessage();
            image = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("picture_" + pictureNumber, "drawable", getPackageName()));
            Log.e("TAG",  "MATCH FOUND");
        }

        // Views must be bound before the animations below use txtName and relativeProgressHolder.
        Init();

        // Fades in the name, then the progress area, then starts the progress loop 200 ms later.
        txtName.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                relativeProgressHolder.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handler.sendEmptyMessageDelayed(one, 200);
                    }
                });
            }
        });
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        // Runs after Init so BannerHolder has already been looked up.
        initBannerAM();
    }
    //INIT BANNER
    private void initBannerAM() {

        // Acts only once Init has found BannerHolder; when the manager exists its banner is
        // appended directly, otherwise the inner branch re-finds and clears the holder and adds a
        // banner only if a manager now exists.
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() == null) {
                BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }else
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }


    private void Init() {
        linearHolder=(LinearLayout)findViewById(R.id.linearHolder);
        relativeProgressHolder = (RelativeLayout) findViewById(R.id.relativeProgressHolder);
        relativeCalc = (RelativeLayout) findViewById(R.id.relativeCalc);
        BannerHolder=(RelativeLayout)findViewById(R.id.BannerHolder);
        txtMessage = (TextView) findViewById(R.id.txtMessageCalculated);
        txtMessage.setTypeface(tf);
        txtName = (TextView) findViewById(R.id.txtPersonNameCalculated);
        txtName.setText(personName);
        txtName.setTypeface(tf);
        imgShare=(ImageView)findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
        imgShare.setEnabled(false);
        imgTryAgain = (ImageView) findViewById(R.id.imgTryAgain);
        imgTryAgain.setOnClickListener(this);
        imgMoreApps = (ImageView) findViewById(R.id.imgMoreApps);
        imgMoreApps.setOnClickListener(this);
        // has_more_apps is parsed as an integer: 0 hides the button and any other value shows it;
        // onClick then tells 1 and 2 apart.
        if (Integer.parseInt(getString(R.string.has_more_apps)) == 0) {
            imgMoreApps.setVisibility(View.GONE);
        } else {
            imgMoreApps.setVisibility(View.VISIBLE);
        }

        imgProgress = (ImageView) findViewById(R.id.imgProgressBar);
        imgProgress.setOnClickListener(this);
        imgAnimal = (ImageView) findViewById(R.id.imgAnimal);


        waveProgressbar = (WaveProgressView) findViewById(R.id.waveProgressbar);

        // Starts at 1 of a maximum of 100; the handler then raises it in steps of 3.
        waveProgressbar.setCurrent(1, "");
        waveProgressbar.setMaxProgress(100);
        waveProgressbar.setText("#000000", 41);
        waveProgressbar.setmWaveSpeed(5);
        waveProgressbar.setWaveColor(getResources().getString(R.color.fill_color));

    }

    /**
     * Message code for the progress loop.
     */
    final int one=1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // progress grows on every message, before the what check. Traced from 0: the 33rd
            // message sets 99 and reschedules after 100 ms; the 34th sets 102, which is above 100,
            // so the bar is pinned at 100 and Animate runs once because no further message is
            // sent.
            progress+=3;
            if (msg.what == one) {
                if (progress <=100){
                    waveProgressbar.setCurrent(progress, "");
                    this.sendEmptyMessageDelayed(one, 100);
                    Log.e("TAG","PROGRES");
                }else{
                    waveProgressbar.setCurrent(100, "");
                    Log.e("TAG","END");
                    Animate();
                }

            }

        }
    };
    /**
     * Index of the matching saved entry, written by Compare and read in onCreate only when a match
     * was found.
     */
    int position;

    private boolean Compare(String[] namesArray, String[] birthDaysArray, String personName, String personBirth) {

        boolean change = true;
        //Compare two arrays
        if (namesArray.length <= birthDaysArray.length) {
            // The loop does not stop at a match, so with duplicate entries the last matching index
            // is kept.
            for (int i = 0; i < namesArray.length; i++) {
                if (namesArray[i].equals(personName) && birthDaysArray[i].equals(personBirth)) {
                    change = false;
                   position = i;
                }
            }
            return change;
        }
        return change;
    }

    private int GetRandomNumberPicture() {
        Random generator = new Random();
        // nextInt(n) yields 0 to n-1, so adding 1 gives 1 to number_of_pictures; with 10 pictures
        // the result is 1 to 10.
        int rand = generator.nextInt(Integer.parseInt(getString(R.string.number_of_pictures))) + 1;
        return rand;
    }
    private int GetRandomNumberMessage() {
        Random generatorMessage = new Random();
        int messageMax = Integer.parseInt(getString(R.string.number_of_pictures));
        // number_of_messages is treated as a total spread evenly over the pictures: with 30
        // messages and 10 pictures, nextInt(3) + 1 gives 1 to 3. Integer division means the
        // quotient must be at least 1, since nextInt rejects a bound of 0.
        int randMessage = generatorMessage.nextInt(Integer.parseInt(getString(R.string.number_of_messages))/messageMax) + 1;
        return randMessage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgTryAgain:
                // Goes through onBackPressed so the same progress gate and ad flow apply.
                onBackPressed();
                break;
            case R.id.imgMoreApps:
                // 1 opens the in-app PromoWall and 2 opens link_to_channel in whatever app handles
                // ACTION_VIEW; other values do nothing.
                if (Integer.parseInt(getString(R.string.has_more_apps)) == 1) {
                    Intent i = new Intent(Calculate.this, PromoWall.class);
                    startActivity(i);
                } else if (Integer.parseInt(getString(R.string.has_more_apps)) == 2) {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel)));
                    startActivity(in);
                }
                break;
            case R.id.imgShare:
                // Rebuilds the message Animate displayed: array message_<pictureNumber>, entry
                // messageNumber - 1; the button stays disabled until that reveal ends.
                final int resourceID = getResources().getIdentifier("message_" + pictureNumber, "array", getPackageName());
                String[] message = getResources().getStringArray(resourceID);
                String choosed = message[messageNumber - 1];
                ShareTextAndImage(choosed,pictureNumber);
                break;
            default:
                break;
        }
    }
    private void Animate() {
        // Fades the progress area out after 500 ms, swaps the progress visuals for the picture and
        // message while it is invisible, then fades the area, the message and the button row back
        // in, one after another.
        relativeProgressHolder.animate().setStartDelay(500).alpha(0.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imgAnimal.setImageBitmap(image);
                imgProgress.setVisibility(View.GONE);
                imgAnimal.setVisibility(View.VISIBLE);
                final int resourceID = getResources().getIdentifier("message_" + pictureNumber, "array", getPackageName());
                String[] message = getResources().getStringArray(resourceID);
                String choosed = message[messageNumber - 1];
                waveProgressbar.setVisibility(View.GONE);
                if (txtMessage == null) {
                    txtMessage = (TextView) findViewById(R.id.txtMessageCalculated);
                    txtMessage.setTypeface(tf);
                }
                txtMessage.setText(choosed);
                relativeProgressHolder.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        txtMessage.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                linearHolder.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Only from here on can the result be shared or the screen
                                        // left.
                                        imgShare.setEnabled(true);
                                        progressFinish=true;
                                        // Restores full opacity on the static Main.linearHolder
                                        // when it is set.
                                        if (Main.linearHolder!=null)
                                            Main.linearHolder.setAlpha(1.0f);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }

    private void ShareTextAndImage(String message,int image) {
        // Points at the bundled drawable through an android.resource URI, with the message sent as
        // the text extra.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/drawable/picture_" + image);
        Intent share = new Intent();
        share.setAction("android.intent.action.SEND");
        share.putExtra("android.intent.extra.TEXT", message);
        share.putExtra("android.intent.extra.STREAM", uri);
        share.setType("image/png");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(share, "Open in..."), REQUEST_SHARE);

    }
    //BACK
    @Override
    public void onBackPressed() {
        // Back is ignored until the reveal finishes and also when no ad manager exists. If showAd
        // returns false the screen fades out and finishes here; if it returns true,
        // onInterstitialClose finishes it once the ad closes.
        if (progressFinish) {
            if (WebelinxAdManager.getInstance() != null) {
                if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
                    relativeCalc.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Drops bitmap references before finishing so the memory can be
                            // collected.
                            imgProgress.setImageBitmap(null);
                            image = null;
                            System.gc();
                            finish();
                        }
                    });
                }
            }
        }
    }
    //REGISTER AD LISTENER
    @Override
    protected void onResume() {
        super.onResume();
        // Static flag on the ad manager: true while this screen is in the foreground and cleared
        // again in onPause.
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // Fills the holder only when it has not been found yet; after a normal onCreate,
        // initBannerAM has already added the banner.
        if (BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }

    }
    //PAUSE
    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Expects the holder's first child to be the AdView returned by getBanner, and destroys it
        // along with the activity.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }

    }
    //INTERSTITIAL CLOSED
    @Override
    public void onInterstitialClose(String name) {
        // Only an interstitial shown under the Back name leads to closing; the name check ignores
        // case.
        if (name.equalsIgnoreCase(getString(R.string.Back))) {
            relativeCalc.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    imgProgress.setImageBitmap(null);
                    image = null;
                    System.gc();
                    finish();
                }
            });
        }
    }
    @Override
    public void onInterstitialShow(String name) {

    }
    //BANNER CLICKED - reload banner
    @Override
    public void onBannerClicked() {
        // Replaces a clicked banner with a fresh one from the manager, destroying the old AdView
        // first.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerLoaded() {
        // Shows or hides the holder as a banner load succeeds or fails; the null check covers
        // callbacks that arrive before Init.
        if(BannerHolder!=null)
        BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder!=null)
            BannerHolder.setVisibility(View.GONE);
    }
}
