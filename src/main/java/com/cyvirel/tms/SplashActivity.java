package com.cyvirel.tms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvirel.eawebview.EaApplication;

/**
 * The launcher: asks for privacy consent until it is given, then opens the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences(EaApplication.PREFS_NAME, MODE_PRIVATE);
        if (settings.getBoolean(EaApplication.IS_FIRST_RUN, true) || !settings.getBoolean(EaApplication.IS_PRIVACY_ACCEPTED, false)) {
            DialogUtilKTKt.showPrivacyDialog(this, v -> {
                settings.edit().putBoolean(EaApplication.IS_FIRST_RUN, false).putBoolean(EaApplication.IS_PRIVACY_ACCEPTED, true).apply();
                openMain();
            }, v -> finish());
        } else {
            openMain();
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
