/*
 * Shows a static explanation screen for company blocking, and skips setContentView when the base
 * class's isResuming flag is set.
 */
package com.example.android.ui.user;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.jobAndroid.R;

/**
 * 屏蔽公司说明
 */
public class PrivacyCompanyIntroActivity extends EpinBaseActivity {
    public static final String TAG = "PrivacyCompanyIntro";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_privacy_company_intro);
    }
}
