package com.cyvirel.tms;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the user agreement (extra_type "agreement") or the privacy policy ("privacy").
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean agreement = "agreement".equals(getIntent().getStringExtra("extra_type"));
        setTitle(agreement ? R.string.user_agreement : R.string.privacy_policy);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(agreement ? R.string.user_agreement_text : R.string.privacy_policy_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
