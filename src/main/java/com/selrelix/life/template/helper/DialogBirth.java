/*
 * Shows a modal, untitled dialog where the user picks a date from a DateTimePicker and then
 * confirms or cancels with two image buttons. onCreate inflates the layout and loads the shared
 * font, and Init then binds the views and listeners. onClick records the outcome in the public
 * fields okClicked and personBirth before dismissing, so callers read those fields once the dialog
 * has been dismissed.
 */
package com.selrelix.life.template.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelix.life.template.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogBirth extends Dialog implements android.view.View.OnClickListener {

    Context mContext;
    Typeface tf;
    public String personBirth;
    public boolean okClicked;
    ImageView imgCancel;
    ImageView imgOk;
    TextView txtBirth;
    public DateTimePicker datePicker;

    public DialogBirth(Context context) {
        super(context);
        mContext = context;
    }

    public DialogBirth(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    protected DialogBirth(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_birth);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches are disabled, so only the two buttons close the dialog
        // and okClicked reflects a button choice.
        setCancelable(false);
        tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font));

        // This must follow setContentView, since Init looks up views in the inflated layout.
        Init();
    }


    private void Init() {
        imgOk = (ImageView) findViewById(R.id.imgOkDialogBirth);
        imgOk.setOnClickListener(this);
        imgCancel = (ImageView) findViewById(R.id.imgCancelDialogBirth);
        imgCancel.setOnClickListener(this);
        txtBirth = (TextView) findViewById(R.id.txtPersonBirthDialogBirth);
        txtBirth.setTypeface(tf);
        datePicker = (DateTimePicker) findViewById(R.id.dtpBirthDate);
        datePicker.date_display.setTypeface(tf);
        datePicker.month_display.setTypeface(tf);
        datePicker.year_display.setTypeface(tf);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.imgCancelDialogBirth):
                okClicked = false;
                this.dismiss();
                break;
            case (R.id.imgOkDialogBirth):
                // personBirth is written only on OK; a cancel leaves any earlier value in place.
                personBirth = getDate();
                okClicked = true;
                this.dismiss();
                break;
        }
    }


    private void setDate(String date) {
    }


    private String getDate() {
        String result;
        int day = datePicker.getDay();
        int month = datePicker.getMonthInt();
        int year = datePicker.getYear();
        Calendar cal = Calendar.getInstance();
        // Calendar reads the month as zero-based (0 is January). The time of day comes from
        // getInstance, but only the date part reaches the formatter.
        cal.set(year, month, day);
        Date date = cal.getTime();
        // The month abbreviation uses the default locale, so 5 March 1990 becomes "05/Mar/1990" in
        // English.
        DateFormat dateF = new SimpleDateFormat("dd/MMM/yyyy");
        result = dateF.format(date);
        return result;
    }
}
