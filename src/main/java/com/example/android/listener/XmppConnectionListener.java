/*
 * Reacts to Smack XMPP connection events, then forwards each one to an optional uiNotifier. On
 * authentication it records the connection time. It then fetches the conversation list for the
 * cached role on a network thread pool and merges it into that role's ConversationHolder. On a
 * close caused by a conflict error, it clears cached data, restarts at LoginActivity in a cleared
 * task and shows a toast. getInstance keeps one shared instance, bound to the Activity from its
 * first call.
 */
package com.example.android.listener;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.example.android.ui.user.LoginActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.CommonUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;

import java.util.List;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class XmppConnectionListener implements ConnectionListener {

    public static final String TAG = "XmppConnectionListener";
    public Activity activity;
    /**
     * Optional second listener; every callback shown here forwards to it after its own handling,
     * and null means nothing is forwarded.
     */
    public ConnectionListener uiNotifier;
    public static XmppConnectionListener INSTANCE;

    public XmppConnectionListener(Activity activity){
        this.activity = activity;
    }

    /**
     * Created lazily under the class lock. Later calls ignore their activity argument, so the
     * first Activity stays in use.
     */
    public static final synchronized XmppConnectionListener getInstance(Activity activity){
        if (INSTANCE == null)
            INSTANCE = new XmppConnectionListener(activity);
        return INSTANCE;
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Log.i(TAG, "连接成功， isResumed：" + resumed);
        IdentityCache.INSTANCE.setLatestConnTime(System.currentTimeMillis());

        // The fetch runs asynchronously, so uiNotifier is notified right away without waiting for
        // conversations to load.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            int role = IdentityCache.INSTANCE.getRole(activity);

            // Role 0 skips the fetch. Roles other than 1 or 2 leave result null and exit at the
            // check below.
            if(0 == role){
                return;
            }

            ResponseBody<List<Conversation>> result = null;
            if (1 == role) {
                result = UserApiImpl.getInstance().getConversations(IdentityCache.INSTANCE.getUuid(activity),
                        IdentityCache.INSTANCE.getToken(activity));
            } else if (2 == role) {
                result = RecruiterApiImpl.getInstance().getConversations(IdentityCache.INSTANCE.getUuid(activity),
                        IdentityCache.INSTANCE.getToken(activity));
            }

            if (result == null || result.getCode() != 200) {
                return;
            }
            List<Conversation> conversationList = result.getData();

            ConversationHolder conversationHolder = ConversationHolder.getInstanceByRole(role);
            // Only conversations not already held are added, so existing entries are kept.
            conversationHolder.addConversationsIfNotPresent(conversationList);
        });

        if(uiNotifier != null)
            uiNotifier.authenticated(connection, resumed);
    }

    @Override
    public void connected(XMPPConnection connection) {
        if(uiNotifier != null)
            uiNotifier.connected(connection);
    }

    @Override
    public void connectionClosed() {
        if(uiNotifier != null)
            uiNotifier.connectionClosed();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // Only conflict errors log the user out; all other errors are just forwarded. The flags
        // start LoginActivity as a fresh task with the back stack cleared, and finish closes the
        // bound activity.
        if(CommonUtils.isXmppConflictError(e)){
            CommonUtil.clearCachedData(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            // runOnUiThread makes sure the toast is shown on the main thread, whichever thread
            // delivers this callback.
            activity.runOnUiThread(() -> { Utility.showToastMsg("用户已在其他设备登录", activity); });
        }
        if(uiNotifier != null)
            uiNotifier.connectionClosedOnError(e);
    }

    public ConnectionListener getUiNotifier() {
        return uiNotifier;
    }

    /**
     * Replaces any previous notifier; passing null stops forwarding.
     */
    public void setUiNotifier(ConnectionListener uiNotifier) {
        this.uiNotifier = uiNotifier;
    }
}
