/*
 * Holds a date in one Calendar and shows it in three text views inflated from a layout: the day
 * number, the short month name and the year. Six click controls step the fields, and each step
 * redraws all three. setDate and reset replace the date from outside, and the getters read it
 * back.
 */
package com.selrelix.life.template.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelix.life.template.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Day, month and year, each shown with an up and a down control. The month is the zero-based
 * Calendar month.
 */
public class DateTimePicker extends LinearLayout implements View.OnClickListener {

    public TextView date_display, month_display, year_display;
    private final Calendar calendar = Calendar.getInstance();

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.date_time_picker, this);
        date_display = (TextView) findViewById(R.id.date_display);
        month_display = (TextView) findViewById(R.id.month_display);
        year_display = (TextView) findViewById(R.id.year_display);
        int[] controls = {R.id.date_plus, R.id.date_minus, R.id.month_plus, R.id.month_minus, R.id.year_plus, R.id.year_minus};
        for (int id : controls) {
            findViewById(id).setOnClickListener(this);
        }
        showDate();
    }

    @Override
    public void onClick(View v) {
        // Day and month use roll, which wraps inside the larger field. The 31st plus one day
        // becomes the 1st of the same month, and December plus one month becomes January of the
        // same year. Years use add.
        switch (v.getId()) {
            case R.id.date_plus:
                calendar.roll(Calendar.DAY_OF_MONTH, 1);
                break;
            case R.id.date_minus:
                calendar.roll(Calendar.DAY_OF_MONTH, -1);
                break;
            case R.id.month_plus:
                calendar.roll(Calendar.MONTH, 1);
                break;
            case R.id.month_minus:
                calendar.roll(Calendar.MONTH, -1);
                break;
            case R.id.year_plus:
                calendar.add(Calendar.YEAR, 1);
                break;
            case R.id.year_minus:
                calendar.add(Calendar.YEAR, -1);
                break;
        }
        showDate();
    }

    private void showDate() {
        date_display.setText(String.valueOf(getDay()));
        // The short month name follows the default locale, so in English it reads as Mar.
        month_display.setText(new SimpleDateFormat("MMM").format(calendar.getTime()));
        year_display.setText(String.valueOf(getYear()));
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getMonthInt() {
        return calendar.get(Calendar.MONTH);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public void setDate(int year, int month, int day) {
        // The month is zero-based, and the time of day stays as it was.
        calendar.set(year, month, day);
        showDate();
    }

    /** Back to today. */
    public void reset() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        showDate();
    }
}
