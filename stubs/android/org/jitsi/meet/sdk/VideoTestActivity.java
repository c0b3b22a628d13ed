// Stand-in for the video meeting screen of a Jitsi Meet SDK fork (not served by Maven Central): it shows the room and
// the name it was started with (extras "number", "name") and joins nothing. The manifest must declare it.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class VideoTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Object room = extras == null ? null : extras.get("number");
        String name = getIntent().getStringExtra("name");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("视频面试房间：" + room + "\n" + (name == null ? "" : name) + "\n（视频服务不可用，未加入会议）");
        setContentView(textView);
    }
}
