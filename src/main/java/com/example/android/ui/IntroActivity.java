/*
 * Runs a two-slide welcome flow on AppIntro using FirstIntroFragment and SecondIntroFragment. The
 * flow has no separator, pager indicator or status bar, shows a Skip button and hides the Done
 * button. onSkipPressed and the StartSplash click handler leave in the same way: each opens
 * SplashActivity, finishes, and stores "first_open" as true through SharedPreUtil. getResources
 * resets the resource configuration to defaults on every call.
 */
package com.example.android.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.android.fragment.FirstIntroFragment;
import com.example.android.fragment.SecondIntroFragment;
import com.example.android.utils.Utility;
import com.github.paolorotolo.appintro.AppIntro;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.easeui.R;

/**
 * Description：Welcome页面
 */
public class IntroActivity extends AppIntro {

    @Override
    public Resources getResources() {
        // Every lookup writes a default Configuration into the shared Resources, so settings such
        // as the user's font scale are replaced by setToDefaults values before any resource is
        // read.
        Resources res = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirstIntroFragment intro1 = new FirstIntroFragment();
        SecondIntroFragment intro2 = new SecondIntroFragment();

        addSlide(intro1);
        addSlide(intro2);

        showSeparator(false);
        showPagerIndicator(false);
        showStatusBar(false);

        // Show Skip button, hide Done button.
        setFlowAnimation();
        showSkipButton(true);
        showDoneButton(false);
        // This getResources call goes through the override above, so the colour is resolved under
        // the default configuration.
        setColorDoneText(getResources().getColor(R.color.black_deep));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
        // finish only requests closing, so the rest of this method still runs and the flag is
        // written.
        SharedPreUtil.putBoolean(this,"first_open", true);
    }

    public void StartSplash(View view) {
        // A tap rejected by Utility.isValidClick does nothing, leaving the intro open and the flag
        // unwritten.
        if (!Utility.isValidClick()) {
            return;
        }
        startActivity(new Intent(this, SplashActivity.class));
        finish();
        SharedPreUtil.putBoolean(this,"first_open", true);
    }


    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

}
