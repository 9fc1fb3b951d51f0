/*
 * Shows a language picker for Persian, English and Arabic, saves the choice and moves on to phone
 * registration. On create it first reads lastCodeReceived from the "user" SharedPreferences: value
 * 2 opens Activity_signup and value 3 opens MainActivity, each finishing this screen. Otherwise,
 * tapping one of the three row containers only updates selectedLanguage, the button label and the
 * highlight. Only the next button writes "language" to the same preferences and starts
 * RegisterByPhone. onResume passes the stored language back to Utils each time the screen returns.
 */
package com.cymetra.haj.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.LocaleHelper;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.RegisterByPhone;
import com.cymetra.haj.android.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Activity_welcome extends AppCompatActivity implements View.OnClickListener {

    LinearLayout mContainerPersian,mContainerEnglish,mContainerArabic;
    TextView mTextWelcome,mTextPersian,mTextEnglish,mTextArabic;
    Button mButtonNext;
    /**
     * Filled once in onCreate from the arrays below; reused for font setup and by highlight to
     * reset every row.
     */
    List<TextView> textViews = new ArrayList<>();
    List<Button> buttons = new ArrayList<>();
    List<LinearLayout> linearLayouts = new ArrayList<>();
    Utils utils;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Defaults to "fa", so pressing the button without tapping a row saves Persian.
     */
    String selectedLanguage = "fa";

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // This local sp shadows the field but reads the same "user" file; with no saved
            // language yet it falls back to "fa".
            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            utils = new Utils(this);
            utils.setLocal(sp.getString("language", "fa"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the "en" locale at creation; onResume runs after onCreate and then applies the
        // stored language through Utils.
        LocaleHelper.setLocale(this, "en");
        utils = new Utils(this);

        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sp.edit();
        // A missing key reads as 0, so on a first run neither branch matches and the picker is
        // shown.
        if (sp.getInt("lastCodeReceived", 0) == 2){
            startActivity(new Intent(this, Activity_signup.class));
            finish();
        } else if (sp.getInt("lastCodeReceived", 0) == 3){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        setContentView(R.layout.activity_welcome);

        mTextWelcome= findViewById(R.id.textView_welcome);
        mTextPersian= findViewById(R.id.textView_iran);
        mTextEnglish= findViewById(R.id.textView_england);
        mTextArabic= findViewById(R.id.textView_arabia);

        mContainerPersian= findViewById(R.id.containerL_iran);
        mContainerPersian.setOnClickListener(this);

        mContainerEnglish= findViewById(R.id.containerL_england);
        mContainerEnglish.setOnClickListener(this);

        mContainerArabic= findViewById(R.id.containerL_arabia);
        mContainerArabic.setOnClickListener(this);

        mButtonNext= findViewById(R.id.button_next);
        mButtonNext.setOnClickListener(this);
        // The initial label goes with the default selectedLanguage "fa".
        mButtonNext.setText("انتخاب");

        TextView[] TV = {mTextWelcome, mTextPersian, mTextEnglish, mTextArabic};
        Button[] BT = {mButtonNext};
        LinearLayout[] LL= {mContainerPersian, mContainerEnglish, mContainerArabic};

        textViews.addAll(Arrays.asList(TV));
        buttons.addAll(Arrays.asList(BT));
        linearLayouts.addAll(Arrays.asList(LL));

        // Only the TextViews and the button get the font; the containers are used just for
        // highlighting.
        utils.setFont_sans(textViews, Utils.FONT_iranSans);
        utils.setFont_sans(buttons, Utils.FONT_iranSans);
    }

    @Override
    public void onClick(View v) {
        // Row taps change in-memory state only; nothing is persisted until button_next is pressed.
        switch (v.getId()){
            case R.id.containerL_iran:
                mButtonNext.setText("مرحله بعد");
                selectedLanguage = "fa";
                highlight(linearLayouts,textViews,mContainerPersian);
                break;
            case R.id.containerL_england:
                mButtonNext.setText("Select");
                selectedLanguage = "en";
                highlight(linearLayouts,textViews,mContainerEnglish);
                break;
            case R.id.containerL_arabia:
                mButtonNext.setText("الاختيار");
                selectedLanguage = "ar";
                highlight(linearLayouts,textViews,mContainerArabic);
                break;

            case R.id.button_next:
                editor.putString("language", selectedLanguage);
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so RegisterByPhone can read the new language immediately.
                editor.apply();
                startActivity(new Intent(Activity_welcome.this, RegisterByPhone.class));
                // Finishing removes the picker from the back stack, so Back from RegisterByPhone
                // does not return here.
                finish();
                break;
        }
    }

    /**
     * Resets every container in list to white and every label in list2 to HALF_BLACK except the
     * welcome title, then paints mLayout with colorPrimary and its first child white. Each
     * container's child 0 must be a TextView, or the cast throws ClassCastException. Example:
     * tapping the English row leaves only containerL_england primary-colored with white text.
     */
    private void highlight(List<LinearLayout> list,List<TextView> list2,LinearLayout mLayout) {
        // Both branches have the same effect: API 23+ uses the theme-aware getColor(id, theme)
        // with no theme, and older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (LinearLayout holder : list) {
                holder.setBackgroundColor(getResources().getColor(R.color.WHITE, null));
            }
            for (TextView textView : list2) {
                if(textView.getId() != R.id.textView_welcome) {
                    textView.setTextColor(getResources().getColor(R.color.HALF_BLACK, null));
                }
            }
            mLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary, null));
            ((TextView)mLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.WHITE, null));
        } else {
            for (LinearLayout holder:list){
                holder.setBackgroundColor(getResources().getColor(R.color.WHITE));
            }
            for (TextView textView:list2){
                if(textView.getId() != R.id.textView_welcome) {
                    textView.setTextColor(getResources().getColor(R.color.HALF_BLACK));
                }
            }
            mLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((TextView)mLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.WHITE));
        }
    }
}
