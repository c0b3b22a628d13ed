/*
 * Builds one chat screen. onActivityCreated reads the arguments, then initView binds the views.
 * setUpView opens the local conversation, sets the title, dims the top buttons, marks messages
 * read, sets up the list and input menu, and registers a listener for the partner's CMD messages,
 * which onDestroy removes. Every outgoing message (typed, resent, picture or voice) ends in the
 * four-argument sendMessage. That method wraps the callback so completion clears the sending
 * indicator and refreshes the list. Pictures and voice copy and upload on a network pool thread
 * and post results through mainHandler. EaseChatFragmentHelper, when set, customises attributes,
 * clicks, row types and menu items.
 */
package com.hyphenate.easeui.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.android.utils.Utility;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chat.MsgUtils;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.api.UploadFileApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoice;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import org.jivesoftware.smack.chat2.IncomingChatMessageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 单聊页面：标题栏、交换电话/微信/简历与约面试按钮、面试状态栏、消息列表（下拉加载本地更早的消息）和输入菜单。
 * 文字直接发送；图片和语音先上传到文件服务器，再以地址发送。消息经 SmackChatManager 发出并保存到本地会话。
 * 参数：userId（对方的会话 id）、chatType、role。
 */
public class EaseChatFragment extends Fragment {
    public static final String TAG = "EaseChatFragment";

    /**
     * LOCAL matches the image picker result in onActivityResult. RECORD_AUDIO is the request code
     * of the microphone permission prompt.
     */
    public static final int REQUEST_CODE_LOCAL = 3;
    public static final int REQUEST_CODE_RECORD_AUDIO = 4;
    /**
     * Id of the picture item in the extend menu, compared in that item's click handler.
     */
    public static final int ITEM_PICTURE = 1;
    /**
     * 每次从本地加载的消息条数
     */
    public static final int PAGE_SIZE = 20;
    /**
     * 短于该时长（毫秒）的录音不发送
     */
    public static final long MIN_RECORD_TIME = 1000;

    public FragmentActivity activity;
    public Bundle fragmentArgs;
    public int chatType;
    public String toChatUsername;
    /**
     * 1 为求职者，2 为招聘者
     */
    public int role;
    public EMConversation conversation;
    /**
     * 应用侧的会话信息
     */
    public Conversation myConversation;

    public EaseTitleBar titleBar;
    public EaseChatMessageList messageList;
    public ListView listView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public EaseChatInputMenu inputMenu;
    /**
     * isMessageListInited guards every list refresh, since messageList is not set up before
     * initMessageList. isLoading blocks overlapping loads. haveMoreData turns false after a short
     * page.
     */
    public boolean isMessageListInited;
    public boolean isLoading;
    public boolean haveMoreData = true;

    public View rl_root;
    public View ll_user, ll_boss;
    public View ll_user_phone, ll_user_wechat, ll_user_resume;
    public View ll_boss_phone, ll_boss_wechat, ll_boss_resume, ll_interview;
    public TextView tv_user_phone, tv_user_wechat, tv_user_resume;
    public TextView tv_boss_phone, tv_boss_wechat, tv_boss_resume;
    public View rl_interview;
    public TextView tv_interview_status, tv_check_interview;
    public Drawable interview_gray, interview_green;

    public EaseChatFragmentHelper chatFragmentHelper;

    /**
     * Carries work from network pool threads and other callbacks back to the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 正在发送、需要显示发送中提示的消息
     */
    private final Set<String> msgInProgress = new HashSet<>();

    /**
     * Non-null only while a recording runs. stopRecording and releaseRecorder test it to tell
     * whether anything needs stopping.
     */
    private MediaRecorder recorder;
    private File voiceFile;
    /**
     * Start time in ms. stopRecording subtracts it to get the duration that decides whether the
     * clip is sent.
     */
    private long recordStartTime;

    /**
     * 接收对方的 CMD 消息并交给 onCmdMessageReceived
     */
    private final IncomingChatMessageListener cmdListener = (from, message, chat) -> {
        // The subject is compared case-insensitively, and other senders are dropped, so only the
        // current partner's commands refresh this screen.
        if (!"CMD".equalsIgnoreCase(message.getSubject())) {
            return;
        }
        // The local part of the sender's address is what gets compared with the conversation id.
        String fromId = from.getLocalpart().toString();
        if (!fromId.equals(toChatUsername)) {
            return;
        }
        EMMessage cmdMsg = MsgUtils.convertToEmReceiveMsg(message, fromId);
        // Wrapped in a one-element list to fit onCmdMessageReceived.
        onCmdMessageReceived(Collections.singletonList(cmdMsg));
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Arguments are required, because a fragment created without them fails here. chatType
        // defaults to 1. Without a "role" argument, the role is derived from the conversation id.
        fragmentArgs = getArguments();
        chatType = fragmentArgs.getInt("chatType", 1);
        toChatUsername = fragmentArgs.getString("userId");
        role = fragmentArgs.getInt("role", ConversationHolder.getRoleByConversationId(toChatUsername));
        // initView must come first, because setUpView uses the views it binds.
        initView();
        setUpView();
    }

    protected void initView() {
        View view = getView();
        rl_root = view.findViewById(R.id.rl_root);
        titleBar = view.findViewById(R.id.title_bar);
        messageList = view.findViewById(R.id.message_list);
        listView = messageList.getListView();
        swipeRefreshLayout = messageList.getSwipeRefreshLayout();
        inputMenu = view.findViewById(R.id.input_menu);

        ll_user = view.findViewById(R.id.ll_user);
        ll_boss = view.findViewById(R.id.ll_boss);
        ll_user_phone = view.findViewById(R.id.ll_user_phone);
        ll_user_wechat = view.findViewById(R.id.ll_user_wechat);
        ll_user_resume = view.findViewById(R.id.ll_user_resume);
        ll_boss_phone = view.findViewById(R.id.ll_boss_phone);
        ll_boss_wechat = view.findViewById(R.id.ll_boss_wechat);
        ll_boss_resume = view.findViewById(R.id.ll_boss_resume);
        ll_interview = view.findViewById(R.id.ll_interview);
        tv_user_phone = view.findViewById(R.id.tv_user_phone);
        tv_user_wechat = view.findViewById(R.id.tv_user_wechat);
        tv_user_resume = view.findViewById(R.id.tv_user_resume);
        tv_boss_phone = view.findViewById(R.id.tv_boss_phone);
        tv_boss_wechat = view.findViewById(R.id.tv_boss_wechat);
        tv_boss_resume = view.findViewById(R.id.tv_boss_resume);
        rl_interview = view.findViewById(R.id.rl_interview);
        tv_interview_status = view.findViewById(R.id.tv_interview_status);
        tv_check_interview = view.findViewById(R.id.tv_check_interview);

        interview_gray = ContextCompat.getDrawable(activity, android.R.drawable.presence_invisible);
        interview_green = ContextCompat.getDrawable(activity, android.R.drawable.presence_online);
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    public void setUpView() {
        // The final true asks the SDK to create the local conversation if it does not exist yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EMConversation.EMConversationType.Chat, true);
        myConversation = ConversationHolder.getConversationById(toChatUsername);

        // The title comes from the profile nickname with its subtitle, else the app-side
        // conversation name, else the raw id.
        EaseUser user = EaseUserUtils.getUserInfo(toChatUsername);
        if (user != null && !TextUtils.isEmpty(user.getNickname())) {
            titleBar.setTitle(user.getNickname());
            titleBar.setSubTitle(user.getSubTitle());
        } else if (myConversation != null) {
            titleBar.setTitle(myConversation.getName());
        } else {
            titleBar.setTitle(toChatUsername);
        }
        titleBar.setLeftLayoutClickListener(v -> onBackPressed());
        titleBar.setSubTitleClickListener(v -> {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onPositionChangeClick();
            }
        });

        // The top buttons start dimmed until enableTop runs.
        disableTop();
        markAllAsRead();
        initMessageList();
        initInputMenu();
        // Registered after the list is set up, because a CMD message leads to a list refresh.
        SmackClient.getInstance().addChatManagerListener(cmdListener);
    }

    /**
     * 进入聊天即标记本会话的消息已读，并通知对方
     */
    private void markAllAsRead() {
        // With no unread messages, the read notice to the partner is skipped as well.
        if (conversation.getUnreadMsgCount() <= 0) {
            return;
        }
        MsgUtils.markAllMsgAsRead(conversation, activity);
        // 应用侧没有该会话时 MsgUtils 不处理，这里只在本地标记
        if (conversation.getUnreadMsgCount() > 0) {
            conversation.markAllMessagesAsRead();
        }
    }

    private void initMessageList() {
        // The provider is taken from the helper only here. Without a helper, null is passed.
        EaseCustomChatRowProvider provider = chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider();
        messageList.init(conversation, provider);
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public void onResendClick(EMMessage message) {
                EaseAlertDialog dialog = new EaseAlertDialog(activity, null, "确定重发该消息？", null, (confirmed, bundle) -> {
                    if (confirmed) {
                        // The failed status is reset before the same message object, with the same
                        // msgId, goes through sendMessage again.
                        message.setStatus(EMMessage.Status.CREATE);
                        sendMessage(message);
                    }
                }, true);
                dialog.show();
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                // Without a helper, the click is reported as not handled.
                return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message, View view) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message, view);
                }
            }

            @Override
            public void onUserAvatarClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(username);
                }
            }

            @Override
            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(username);
                }
            }
        });
        // Touching the list hides the keyboard and the extend menu. Returning false leaves
        // scrolling and item clicks to the list.
        listView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            inputMenu.hideExtendMenu();
            return false;
        });
        // The load runs 300 ms later on the main thread, and the same posted task stops the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> mainHandler.postDelayed(() -> {
            loadMoreLocalMessage();
            swipeRefreshLayout.setRefreshing(false);
        }, 300));
        isMessageListInited = true;
    }

    /**
     * 从本地消息库加载更早的一页消息
     */
    protected void loadMoreLocalMessage() {
        // The flag is set and cleared within this synchronous call, so it only guards against
        // re-entry.
        if (isLoading) {
            return;
        }
        if (!haveMoreData) {
            Utility.showToastMsg("没有更多消息了", activity);
            return;
        }
        isLoading = true;
        List<EMMessage> loaded = conversation.getAllMessages();
        // Loads the page of messages that comes before the earliest one already in memory.
        String startMsgId = loaded.isEmpty() ? "" : loaded.get(0).getMsgId();
        List<EMMessage> messages = conversation.loadMoreMsgFromDB(startMsgId, PAGE_SIZE);
        Log.i(TAG, "加载更早的消息:" + messages.size() + "条");
        if (!messages.isEmpty()) {
            // Seeks to index size-1, the newest message of the loaded page; a full page of 20
            // seeks to 19.
            messageList.refreshSeekTo(messages.size() - 1);
        }
        // A short page ends paging, e.g. 7 of 20 sets haveMoreData to false, and later pulls only
        // show the toast.
        if (messages.size() < PAGE_SIZE) {
            haveMoreData = false;
        }
        isLoading = false;
    }

    private void initInputMenu() {
        registerExtendMenuItem();
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // The press-to-speak view is cast to TextView so its label can change during the
                // gesture.
                return onVoiceTouch((TextView) v, event);
            }
        });
    }

    /**
     * 注册扩展菜单项，子类可增加
     */
    public void registerExtendMenuItem() {
        // The helper sees the click first. The built-in picture handling runs only when the helper
        // returns false or is absent.
        inputMenu.registerExtendMenuItem("图片", android.R.drawable.ic_menu_gallery, ITEM_PICTURE, (itemId, view) -> {
            if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
                return;
            }
            if (itemId == ITEM_PICTURE) {
                selectPicFromLocal();
            }
        });
    }

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        sendMessage(message);
    }

    protected void selectPicFromLocal() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chosen picture comes back to onActivityResult under REQUEST_CODE_LOCAL.
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == REQUEST_CODE_LOCAL && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sendPicByUri(data.getData());
        }
    }

    /**
     * 复制选中的图片，上传后发送图片消息
     */
    protected void sendPicByUri(Uri uri) {
        if (!Utility.isValidClickWithNetWorkAndChatCheck(activity)) {
            return;
        }
        // The dialog opens before the work moves to the pool thread. The read-failure,
        // upload-failure and success paths all stop it on the main thread.
        NormalProgressDialog.showLoading(activity, "图片发送中...", true);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            // The URI's content is copied to a cache file because the upload takes a File and the
            // message keeps a local path.
            File file = new File(activity.getCacheDir(), "chat_img_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (Exception e) {
                Log.e(TAG, "读取图片失败", e);
                mainHandler.post(() -> {
                    NormalProgressDialog.stopLoading();
                    Utility.showToastMsg("读取图片失败", activity);
                });
                return;
            }
            // The message is built only after the upload returns a URL. A null URL means failure.
            String url = uploadFile(file, "image/*", false);
            mainHandler.post(() -> {
                NormalProgressDialog.stopLoading();
                if (url == null) {
                    Utility.showToastMsg("图片发送失败", activity);
                    return;
                }
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
                // The remote URL serves as both image and thumbnail address. The local copy is
                // marked as already downloaded.
                EMImageMessageBody body = new EMImageMessageBody(file.getName(), url, url);
                body.setLocalUrl(file.getAbsolutePath());
                body.setDownloadStatus(EMFileMessageBody.EMDownloadStatus.SUCCESSED);
                message.addBody(body);
                message.setTo(toChatUsername);
                sendMessage(message);
            });
        });
    }

    /**
     * 在网络线程中上传文件，返回文件地址，失败返回 null
     */
    private String uploadFile(File file, String mediaType, boolean voice) {
        // A multipart form with one part named "file", typed by the given media type.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mediaType), file))
                .build();
        RequestInfo<RequestBody> request = new RequestInfo<>();
        // Uuid and token are read from IdentityCache on each upload.
        request.setUuid(IdentityCache.INSTANCE.getUuid(activity));
        request.setToken(IdentityCache.INSTANCE.getToken(activity));
        request.setRequestBody(body);
        ResponseBody<Image> response = voice ? UploadFileApiImpl.getInstance().uploadVoice(request)
                : UploadFileApiImpl.getInstance().uploadImage(request);
        // A null response is logged as not logged in and counts as failure.
        if (response == null) {
            Log.e(TAG, "未登录，无法上传");
            return null;
        }
        // A 401 is handed to the app's authentication handling on the main thread and also counts
        // as failure.
        if (response.getCode() == 401) {
            mainHandler.post(() -> Utility.authenticationValid(activity, 401));
            return null;
        }
        // Any other code but 200, or a 200 without data, is logged and returns null.
        if (response.getCode() != 200 || response.getData() == null) {
            Log.e(TAG, "上传失败:" + response.getCode() + "," + response.getMessage());
            return null;
        }
        return response.getData().getUrl();
    }

    /**
     * 按住说话：按下开始录音，上滑取消，松开上传并发送
     */
    private boolean onVoiceTouch(TextView button, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Nothing is recorded on this press. After granting the permission, the user
                    // must press again.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
                    return false;
                }
                if (startRecording()) {
                    button.setText("松开 发送");
                }
                // Returns true even when starting failed, so MOVE and UP still arrive. They do
                // nothing while recorder is null.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // A negative y means the finger is above the button's top edge, which is the
                    // cancel zone.
                    button.setText(event.getY() < 0 ? "松开手指，取消发送" : "松开 发送");
                }
                return true;
            case MotionEvent.ACTION_UP:
                button.setText("按住 说话");
                // The clip is sent only when the finger is released at or below the top edge.
                stopRecording(event.getY() >= 0);
                return true;
            // Any other action, such as ACTION_CANCEL, discards the recording.
            default:
                button.setText("按住 说话");
                stopRecording(false);
                return false;
        }
    }

    private boolean startRecording() {
        // Voice-message playback stops before the microphone starts.
        EaseChatRowVoice.stopPlay();
        voiceFile = new File(activity.getCacheDir(), "chat_voice_" + System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            // prepare must follow the source, format, encoder and file settings. On any failure
            // the recorder is released and recorder stays null.
            recorder.prepare();
            recorder.start();
            recordStartTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "录音失败", e);
            releaseRecorder();
            Utility.showToastMsg("录音失败", activity);
            return false;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        long duration = System.currentTimeMillis() - recordStartTime;
        try {
            // MediaRecorder.stop throws when no valid audio was captured, for example after an
            // instant release. That clip is then discarded.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "停止录音失败", e);
            send = false;
        }
        // The recorder is released before the send decision, so the microphone is freed on every
        // path.
        releaseRecorder();
        // Kept in a local because the lambda below needs a fixed reference and voiceFile changes
        // with the next recording.
        File file = voiceFile;
        if (!send) {
            file.delete();
            return;
        }
        // Clips under 1000 ms are dropped, e.g. 850 ms deletes the file and shows the too-short
        // toast.
        if (duration < MIN_RECORD_TIME) {
            file.delete();
            Utility.showToastMsg("录音时间太短", activity);
            return;
        }
        if (!Utility.isValidClickWithNetWorkAndChatCheck(activity)) {
            return;
        }
        // Seconds are truncated, so 2900 ms becomes 2.
        int seconds = (int) (duration / 1000);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            String url = uploadFile(file, "audio/amr", true);
            mainHandler.post(() -> {
                if (url == null) {
                    Utility.showToastMsg("语音发送失败", activity);
                    return;
                }
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                EMVoiceMessageBody body = new EMVoiceMessageBody(file.getName(), url, seconds);
                body.setLocalUrl(file.getAbsolutePath());
                body.setDownloadStatus(EMFileMessageBody.EMDownloadStatus.SUCCESSED);
                message.addBody(body);
                message.setTo(toChatUsername);
                sendMessage(message);
            });
        });
    }

    /**
     * The shorter overloads pass no callback, needCard false and no handler.
     */
    public void sendMessage(EMMessage message) {
        sendMessage(message, null);
    }

    public void sendMessage(EMMessage message, EMCallBack callBack) {
        sendMessage(message, callBack, false);
    }

    public void sendMessage(EMMessage message, EMCallBack callBack, boolean needCard) {
        sendMessage(message, callBack, needCard, null);
    }

    /**
     * 发送消息。needCard 为 true 时等服务端回执才算完成；handler 在主线程收到发送结果（what 0 成功）
     */
    public void sendMessage(EMMessage message, EMCallBack callBack, boolean needCard, Handler handler) {
        if (message == null) {
            return;
        }
        // The helper can add extension attributes before the message is sent.
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // The id is captured now so the wrapper can clear its entry in the sending indicator
        // later.
        String msgId = message.getMsgId();
        // On success and on error, the wrapper calls the caller's callback first, then clears the
        // indicator and refreshes. Progress is only forwarded.
        EMCallBack wrapped = new EMCallBack() {
            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
                onSendFinished(msgId);
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "消息" + msgId + "发送失败:" + code + "," + error);
                if (callBack != null) {
                    callBack.onError(code, error);
                }
                onSendFinished(msgId);
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callBack != null) {
                    callBack.onProgress(progress, status);
                }
            }
        };
        // The wrapper's callbacks may run off the main thread, because onSendFinished posts its UI
        // work through mainHandler.
        SmackClient.getInstance().smackChatManager().sendMessage(message, conversation, activity, wrapped, needCard, handler);
        if (isMessageListInited) {
            // Refreshes at once so the outgoing message shows before any send result arrives.
            messageList.refreshSelectLast();
        }
    }

    private void onSendFinished(String msgId) {
        // Always posted, so the list and dialog are touched on the main thread even when the call
        // comes from the main thread.
        mainHandler.post(() -> {
            dismissPopUp(msgId);
            if (isMessageListInited) {
                messageList.refresh();
            }
        });
    }

    /**
     * 只保存到本地、不发送的消息（如系统提示）
     */
    public void insertMessage(EMMessage message) {
        // Stored with SUCCESS status because it never passes through the send path.
        message.setStatus(EMMessage.Status.SUCCESS);
        conversation.insertMessage(message);
        if (isMessageListInited) {
            messageList.refreshSelectLast();
        }
    }

    /**
     * 消息内容或状态变化后刷新列表
     */
    public void onMessageChanged(EMMessage message, Object change) {
        // Both arguments are ignored, and any change refreshes the whole list.
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    /**
     * 收到对方的 CMD 消息，在 Smack 线程回调
     */
    public void onCmdMessageReceived(List<EMMessage> messages) {
        // The received messages are not inspected. Any matching CMD only triggers a refresh.
        onMessageChanged(null, null);
    }

    /**
     * 消息发送中显示提示，同一时间只显示一个
     */
    public void popUpMsgInProgress(String msgId) {
        runOnMain(() -> {
            // add returns false for an id already pending, and the dialog opens only for the first
            // pending id. With A then B, it opens once.
            if (msgInProgress.add(msgId) && msgInProgress.size() == 1 && activity != null) {
                NormalProgressDialog.showLoading(activity, "发送中...", true);
            }
        });
    }

    public void dismissPopUp(String msgId) {
        runOnMain(() -> {
            // Closes only when the last pending id is removed. With A and B pending, removing A
            // keeps the dialog and removing B closes it. Unknown ids change nothing.
            if (msgInProgress.remove(msgId) && msgInProgress.isEmpty()) {
                NormalProgressDialog.stopLoading();
            }
        });
    }

    /**
     * 双方都回复后才可使用交换电话、微信、简历与约面试
     */
    public void enableTop() {
        // Only alpha changes, so the buttons stay clickable at either level.
        runOnMain(() -> setTopAlpha(1f));
    }

    public void disableTop() {
        runOnMain(() -> setTopAlpha(0.4f));
    }

    private void setTopAlpha(float alpha) {
        // Null entries are skipped, for example when this runs before initView binds the views.
        View[] views = {ll_user_phone, ll_user_wechat, ll_user_resume, ll_boss_phone, ll_boss_wechat, ll_boss_resume, ll_interview};
        for (View view : views) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * 按会话中尚未应答的交换请求（1 电话，2 微信，3 简历）将对应按钮置为"请求中"
     */
    public void checkRequesting() {
        runOnMain(() -> {
            // Without the app-side conversation or its status list nothing changes. Labels are set
            // here but never reset.
            if (myConversation == null || myConversation.getExchangeStatus() == null) {
                return;
            }
            List<Integer> exchanges = myConversation.getExchangeStatus();
            if (exchanges.contains(1)) {
                setRequesting(tv_user_phone, tv_boss_phone);
            }
            if (exchanges.contains(2)) {
                setRequesting(tv_user_wechat, tv_boss_wechat);
            }
            if (exchanges.contains(3)) {
                setRequesting(tv_user_resume, tv_boss_resume);
            }
        });
    }

    private static void setRequesting(TextView... views) {
        for (TextView view : views) {
            // The label switches to "requesting" and is disabled.
            view.setText("请求中");
            view.setEnabled(false);
        }
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline on the main thread so the effect is visible when the call returns. From
        // other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void onBackPressed() {
        activity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on return shows message changes made while the fragment was paused.
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Voice playback stops when the screen is left.
        EaseChatRowVoice.stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the CMD listener so the client stops calling into this fragment. It also frees
        // the microphone if destroyed mid-recording and closes any sending dialog.
        SmackClient.getInstance().removeChatManagerListener(cmdListener);
        releaseRecorder();
        if (!msgInProgress.isEmpty()) {
            msgInProgress.clear();
            NormalProgressDialog.stopLoading();
        }
    }

    /**
     * 页面的可定制行为，由子类或宿主实现
     */
    public interface EaseChatFragmentHelper {
        /**
         * 发送前设置消息扩展属性
         */
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /**
         * 返回 true 表示已处理
         */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message, View view);

        /**
         * 返回 true 表示已处理
         */
        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * Called once from initMessageList, and a null return is passed through.
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();

        /**
         * 更换沟通的职位
         */
        void onPositionChangeClick();
    }
}
