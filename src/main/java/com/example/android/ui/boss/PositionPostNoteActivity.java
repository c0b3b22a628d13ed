/*
 * Entry screen for posting a position. The post button opens PositionPostActivity. When the
 * recruiter's infoStatus is -1, it first fetches the detail of the recruiter's stored position on
 * the network thread pool and passes it as the "position" extra. The more-operations button opens
 * OperationDialogFragment. Back requires a second press within two seconds, and then closes every
 * activity in the task and ends the process.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.fragment.OperationDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.utils.ThreadPoolUtil;

public class PositionPostNoteActivity extends EpinBaseActivity {


    public TextView tv_more_operation,tv_post;
    public static final String TAG = "PositionPostNote";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_position_post_note);
        tv_more_operation = findViewById(R.id.tv_more_operation);
        tv_post = findViewById(R.id.tv_post);

        tv_post.setOnClickListener(view -> {
            // The click is ignored whenever Utility's check rejects it.
            if (!Utility.isValidClickWithNetWorkCheck(this)){
                return;
            }
            Intent intent = new Intent(PositionPostNoteActivity.this,PositionPostActivity.class);
            // Status -1 chooses the path that loads the existing position into the post screen.
            // Any other status opens the post screen with no extra.
            if (RecruiterData.INSTANCE.getRecruiter(PositionPostNoteActivity.this).getInfoStatus() == -1){
                int positionId = RecruiterData.INSTANCE.getRecruiter(PositionPostNoteActivity.this).getPositionId();
                // The request runs off the main thread. On success startActivity is called
                // straight from that thread, while the error message goes through runOnUiThread.
                ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
                    ResponseBody<PositionDetail> responseBody = PositionApiImpl.getInstance().getPositionDetailById(positionId, IdentityCache.INSTANCE.getToken(this));
                    // Returns without any message when Utility.authenticationValid rejects the
                    // response code.
                    if (responseBody != null && !Utility.authenticationValid(this,responseBody.getCode())){
                        return;
                    }
                    if (responseBody != null && responseBody.getCode() == 200){
                        intent.putExtra("position",responseBody.getData().getPosition());
                        startActivity(intent);
                    }else{
                        Log.e(TAG,"position detail请求失败" + responseBody);
                        runOnUiThread(()->{
                            Utility.showErrorMsgByResponse(responseBody,this);
                        });
                    }
                });

            }else{
                startActivity(intent);
            }

        });

        tv_more_operation.setOnClickListener(view -> {
            OperationDialogFragment dialogFragment = new OperationDialogFragment();
            dialogFragment.show(getSupportFragmentManager(),null);
        });
    }


    /**
     * Static, so the time of the last press is shared by every instance for the life of the
     * process. It starts at 0, so the first press always shows the toast.
     */
    public static long exittime;

    @Override
    public void back(View view) {
        // A press more than 2000 ms after the recorded one shows the toast and records the new
        // time. A press within 2000 ms finishes the task's activities and calls System.exit(0).
        if (System.currentTimeMillis() - exittime > 2000) {
            Utility.showToastMsg("再按一次返回键退出程序", this);
            exittime = System.currentTimeMillis();
        } else{
            finishAffinity();
            System.exit(0);
        }
    }

}
