/*
 * Shows a modal, untitled dialog for typing a person's name, confirmed or cancelled with two image
 * buttons. onCreate inflates the layout and loads the shared font, and Init binds the views and
 * caps the input length. onClick stores the trimmed name in personName and the choice in okClicked
 * before dismissing, and the caller reads both afterwards.
 */
package com.selrelix.life.template.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelix.life.template.R;

public class DialogName extends Dialog implements android.view.View.OnClickListener {

    Context mContext;
    public String personName;
    public boolean okClicked;
    Typeface tf;
    private String mName;
    ImageView imgCancel;
    ImageView imgOk;
    TextView txtName;

    static boolean firstTime;
    public EditText etxName;

    public DialogName(Context context) {
        super(context);
        mContext = context;
    }

    public DialogName(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    protected DialogName(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_name);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches are disabled, so only the two buttons close the dialog.
        setCancelable(false);
        tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font));
        Init();
    }


    private void Init() {
        imgOk = (ImageView) findViewById(R.id.imgOkDialogName);
        imgOk.setOnClickListener(this);
        imgCancel = (ImageView) findViewById(R.id.imgCancelDialogName);
        imgCancel.setOnClickListener(this);
        etxName = (EditText) findViewById(R.id.etxPersonNameDialogName);
        // Limits entry to 40 characters; longer input, including pasted text, is cut at that
        // length.
        etxName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        etxName.setTypeface(tf);
        txtName = (TextView) findViewById(R.id.txtPersonNameDialogName);
        txtName.setTypeface(tf);
        firstTime = true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.imgCancelDialogName):
                okClicked = false;
                this.dismiss();
                break;
            case (R.id.imgOkDialogName):
                // Surrounding spaces are trimmed, so "  Max  " is stored as "Max" and the field is
                // rewritten to match. An entry of only spaces yields an empty string.
                personName = etxName.getText().toString().trim();
                etxName.setText(personName);
                okClicked = true;
                this.dismiss();
                break;
        }
    }

    /**
     * etxName is assigned only in Init, which runs from onCreate, so this must be called after the
     * dialog has been created, for example after show().
     */
    public void setName(String name) {
        etxName.setText(name);
    }
}
