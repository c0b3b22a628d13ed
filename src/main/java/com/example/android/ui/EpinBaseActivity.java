/*
 * Base activity that restarts the app when a screen appears without the application's normal
 * start, and otherwise pins resources to a default configuration and sends the back key to finish.
 * onCreate relaunches from the launcher intent when the activity is recreated or opened from a
 * push, and onResume sends the user to SplashActivity. Both set isResuming first, so the restart
 * happens once per instance and subclasses can skip their own setup.
 */
package com.example.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.android.EpinApplication;
import com.hyphenate.chat.SmackClient;

import f.o0.c.a.o_2;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EpinBaseActivity extends AppCompatActivity {
    /**
     * Set once a restart is launched; CustomerActivity reads it to skip its setup.
     */
    public final AtomicBoolean isResuming = new AtomicBoolean(false);


    @Override
    public Resources getResources() {
        // Resetting to a default Configuration on every call keeps system changes such as font
        // scale out of this activity's resources.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 非正常启动且为重建或推送打开时，重启 app
        if (!EpinApplication.isNormalStart() && (savedInstanceState != null || isFromPush()) && !isResuming.get()) {
            // The restart runs only without a normal start and either on recreation or a push
            // launch; push extras are copied into the launch intent, while other restarts first
            // block the main thread for 500 ms.
            isResuming.set(true);
            String pkg = this.getPackageName();
            Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
            if(isFromPush()){
                intent.putExtras(getIntent().getExtras());
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // NEW_TASK with CLEAR_TOP, followed by finish, so this instance does not stay behind.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // 不保存实例状态
    }

    @Override
    public void onResume() {
        super.onResume();

        // 非正常启动时，回到启动页重新初始化
        if (!EpinApplication.isNormalStart() && !isResuming.get()) {
            // Unlike onCreate, this path goes to SplashActivity, clears the whole task and does
            // not call finish.
            isResuming.set(true);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    public void refreshConvList() {
    }

    /**
     * A push launch is recognised by a non-empty pushType, read from the map of a key_message
     * extra when one is present, otherwise from a plain string extra.
     */
    private boolean isFromPush() {
        String type = null;
        Intent intent = getIntent();
        if (intent != null) {
            o_2 message = (o_2) intent.getSerializableExtra("key_message");
            if (message != null) {
                Map<String, String> extras = message.d();
                type = extras.get("pushType");
            } else {
                type = intent.getStringExtra("pushType");
            }
        }
        return !TextUtils.isEmpty(type);
    }

    public void back(View v) {
        finish();
    }

    public void onChatReconnect(){
        SmackClient.getInstance().initConnection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to back, which subclasses can override.
        if (android.view.KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            back(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
