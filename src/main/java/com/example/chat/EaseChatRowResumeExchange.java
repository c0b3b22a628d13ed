/*
 * Renders one chat row for a resume-exchange system message and lets the user answer it.
 * onInflateView reads the chat_system attribute and the message direction to pick one of three
 * layouts. onFindViewById wires confirm and refuse buttons on the confirm layout, and onSetUpView
 * fills the text and the preview link. Confirming or refusing sends a new system message through
 * the hosting MyChatFragment, carrying this row's message id as target_msg_id. The inner Callback
 * then passes 303 to updateConfirmCardState and, for codes 301 and 305, queues a mail request on a
 * network thread pool.
 */
package com.example.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.android.ui.user.ResumeFileActivity;
import com.example.android.ui.user.ResumeImageActivity;
import com.example.android.utils.Utility;
import com.example.android.view.EditTextDrawableClick;
import com.example.jobAndroid.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MyChatFragment;
import com.hyphenate.chat.SmackChatManager;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.MailRequest;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.user.Resume;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

import java.util.List;

public class EaseChatRowResumeExchange extends EaseChatRow {

    /**
     * Host fragment, used to send messages, show the resume picker popup, manage in-progress
     * popups and start the preview activities.
     */
    public MyChatFragment easeChatFragment;

    public TextView tv_msg;
    public TextView tv_confirm;
    public TextView tv_refuse;

    public View root;
    public TextView tv_preview;
    /**
     * Value of the chat_system attribute, set in onInflateView and re-read in onSetUpView; it
     * decides the layout and whether the buttons are active.
     */
    public int code;

    /**
     * Role for this conversation from ConversationHolder; 2 takes the mail-address path on confirm
     * and gets the other wording on refuse.
     */
    public int role;
    /**
     * Layout id chosen in onInflateView; onFindViewById compares against it to know which views
     * exist.
     */
    public int resource;
    public Conversation conversation;

    /**
     * Adapts the ack listener to onAckUserUpdate by passing only the number of users in the list.
     */
    public EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = data -> onAckUserUpdate(data.size());



    public EaseChatRowResumeExchange(Context context, EMMessage message, int position, BaseAdapter adapter,MyChatFragment easeChatFragment) {
        super(context, message, position, adapter);
        this.easeChatFragment = easeChatFragment;
        // code is still its default 0 here unless the superclass constructor has already run
        // onInflateView, so this check only fires in that case; it then passes 303 with the row's
        // message to updateConfirmCardState.
        if(code==302||code==305||code==301){
            updateConfirmCardState(303,easeChatFragment,message);
        }
    }

    @Override
    public void onInflateView() {
        // role and conversation are cached per conversation id so the click handlers and Callback
        // can use them later.
        role = ConversationHolder.getRoleByConversationId(message.conversationId());
        conversation = ConversationHolder.getConversationById(message.conversationId());
        code = message.getIntAttribute("chat_system",0);
        // the layout depends on the system code and on the message direction
        switch (code){
            // Example: code 300, 303 or 304 sent by this user shows plain text, while the same
            // codes received show the confirm card with buttons.
            case 300:
            case 303:
            case 304:
                if(message.direct()== EMMessage.Direct.SEND){
                    resource = R.layout.ease_row_system_text;
                }else {
                    resource = R.layout.ease_row_confirm_resume;
                }
                break;
            // 301 is the reverse, a card with preview when sent and plain text when received; 305
            // below flips it back.
            case 301:
                if(message.direct()== EMMessage.Direct.SEND){
                    resource = R.layout.ease_row_card_resume;
                }else {
                    resource = R.layout.ease_row_system_text;
                }
                break;
            case 302:
                resource = R.layout.ease_row_system_text;
                break;
            case 305:
                if(message.direct()== EMMessage.Direct.SEND){
                    resource = R.layout.ease_row_system_text;
                }else {
                    resource = R.layout.ease_row_card_resume;
                }

                break;
        }

        // Inflated into this row itself; a code outside the cases leaves resource at its old
        // value, which is 0 before any assignment.
        inflater.inflate(resource, this);
    }

    @Override
    public void onFindViewById() {
        // tv_msg and root are looked up for every layout; the rest are found only for the layout
        // actually inflated, so the others stay null and later code null-checks them.
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        root = findViewById(R.id.root);
        if(resource==R.layout.ease_row_confirm_resume){
            tv_confirm = (TextView) findViewById(R.id.tv_confirm);
            tv_refuse = (TextView) findViewById(R.id.tv_refuse);
            // Code 303 greys out and disables both buttons and attaches no listeners, so the card
            // can no longer be answered.
            if(code==303){
                tv_confirm.setTextColor(context.getResources().getColor(R.color.colorGrey));
                tv_msg.setTextColor(context.getResources().getColor(R.color.colorGrey));
                tv_confirm.setEnabled(false);
                tv_refuse.setEnabled(false);
            }else{
                tv_confirm.setTextColor(context.getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen));
                tv_confirm.setEnabled(true);
                tv_refuse.setEnabled(true);
                tv_confirm.setOnClickListener(view -> {
                    // Both handlers return early when Utility rejects the click after its network
                    // check.
                    if(!Utility.isValidClickWithNetWorkCheck(context))return;
                    if(role != 2){
                        // Roles other than 2 answer with an uploaded file resume: none shows a
                        // toast, exactly one is sent directly, and more than one opens the
                        // fragment's picker list.
                        List<Resume> lst = UserData.INSTANCE.getUser(context).getFileResume();
                        if (lst==null||lst.isEmpty()){
                            Utility.showToastMsg("\u4f60\u6682\u672a\u4e0a\u4f20\u9644\u4ef6\u7b80\u5386",getContext());
                        }else if(lst.size()==1){
                            acceptResumeRequest(lst.get(0));
                        }else{
                            // setUpPopView runs before onResumeItemClick so the picker list exists
                            // when its click listener is set; only then is the popup started.
                            easeChatFragment.setUpPopView();
                            onResumeItemClick();
                            easeChatFragment.startResumePopWindow();
                        }
                    }else {
                        // Role 2 needs an email on the cached recruiter info; when it is empty, a
                        // dialog collects it before accepting.
                        String recruiterEmail = RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().getEmail();
                        if(TextUtils.isEmpty(recruiterEmail)) {
                            showMailAlert();
                        }else {
                            bossAcceptResume();
                        }
                    }

                });
                tv_refuse.setOnClickListener(view -> {
                    if(!Utility.isValidClickWithNetWorkCheck(context))return;
                    // Refusal is a new text message in the same conversation with code 302,
                    // pointing back to this card through target_msg_id; the body is fixed and the
                    // visible wording lives in the from and to attributes.
                    EMMessage sysMsg = EMMessage.createTxtSendMessage("test", message.conversationId());
                    sysMsg.setAttribute("chat_system", 302);
                    sysMsg.setAttribute("target_msg_id",message.getMsgId());
                    String text = null;
                    if(role == 2){
                        sysMsg.setAttribute("chat_system_from","\u60a8\u5df2\u7ecf\u62d2\u7edd\u4e86\u5bf9\u65b9\u7684\u53d1\u9001\u7b80\u5386\u8bf7\u6c42");
                        text="\u5bf9\u65b9\u62d2\u7edd\u4e86\u60a8\u7684\u53d1\u9001\u7b80\u5386\u8bf7\u6c42";
                    }else {
                        sysMsg.setAttribute("chat_system_from","\u60a8\u5df2\u7ecf\u62d2\u7edd\u4e86\u5bf9\u65b9\u7684\u7b80\u5386\u8bf7\u6c42");
                        text="\u5bf9\u65b9\u62d2\u7edd\u4e86\u60a8\u7684\u7b80\u5386\u8bf7\u6c42";
                    }
                    // chat_system_from holds the sender's own wording and chat_system_to the
                    // peer's, matching how onSetUpView picks between them.
                    sysMsg.setAttribute("chat_system_to",text);
                    System.out.println("\u62d2\u7edd\u7b80\u5386\u7684\u4ee3\u7801\u4e3a:"+sysMsg.getIntAttribute("chat_system",0));
                    // Callback.onSuccess handles code 302 by passing 303 to updateConfirmCardState
                    // with the refusal message.
                    easeChatFragment.sendMessage(sysMsg, new Callback(sysMsg));
                });
            }
        }else if(resource==R.layout.ease_row_card_resume){
            tv_preview = (TextView) findViewById(R.id.tv_preview);
        }
    }

    @Override
    public void onSetUpView() {
        // Re-read so the greying below follows the attribute at bind time, not only at inflate
        // time.
        code = message.getIntAttribute("chat_system",0);

        // When the sender id equals the conversation id, the message came from the peer and shows
        // chat_system_to; otherwise it is this user's own and shows chat_system_from.
        String text = message.conversationId().equals(message.getFrom())?message.getStringAttribute("chat_system_to",""):message.getStringAttribute("chat_system_from","");
        tv_msg.setText(text);
        // Repeats the disabled styling for rows whose code is 303 at bind time; the null checks
        // cover layouts without the buttons.
        if(code==303 && tv_confirm!=null && tv_refuse !=null&& tv_msg!=null){
            tv_confirm.setTextColor(context.getResources().getColor(R.color.colorGrey));
            tv_msg.setTextColor(context.getResources().getColor(R.color.colorGrey));
            tv_confirm.setEnabled(false);
            tv_refuse.setEnabled(false);
        }
        if(tv_preview != null) {
            tv_preview.setOnClickListener(view -> {
                if(!Utility.isValidClickWithNetWorkCheck(context))return;
                String resumeUrl = message.getStringAttribute("chat_system_resume_url", "");
                // The extension is everything after the last dot; with no dot, lastIndexOf gives
                // -1 and the whole URL is compared. Example: ".../cv.PNG" yields "PNG", which
                // matches case-insensitively and opens ResumeImageActivity.
                String extension = resumeUrl.substring(resumeUrl.lastIndexOf('.') + 1);
                Intent intent;
                if(extension.equalsIgnoreCase("jpg")||extension.equalsIgnoreCase("jpeg")||extension.equalsIgnoreCase("png")){
                    intent = new Intent(easeChatFragment.getActivity(), ResumeImageActivity.class);
                }else{
                    intent = new Intent(easeChatFragment.getActivity(), ResumeFileActivity.class);
                }
                intent.putExtra("resumeUrl",resumeUrl);
                // readOnly true is passed to either viewer activity along with the URL.
                intent.putExtra("readOnly",true);
                easeChatFragment.getActivity().startActivity(intent);
            });
        }
    }

    @Override
    public void onViewUpdate(EMMessage msg) {
        // Maps the send status to the row state; any other status changes nothing.
        switch (msg.status()) {
            case CREATE:
                onMessageCreate();
                break;
            case SUCCESS:
                onMessageSuccess();
                break;
            case FAIL:
                onMessageError();
                break;
            case INPROGRESS:
                onMessageInProgress();
                break;
        }
    }
    /**
     * Shows the read count on ackedView, posting so the update runs on the view's UI thread;
     * without an ackedView nothing happens.
     */
    public void onAckUserUpdate(final int count) {
        if (ackedView != null) {
            ackedView.post(new Runnable() {

                @Override
                public void run() {
                    ackedView.setVisibility(View.VISIBLE);
                    ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), count));
                }
            });

        }
    }



    private void onMessageCreate() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the fragment's in-progress popup for this message id and shows the row again, undoing
     * onMessageInProgress.
     */
    private void onMessageSuccess() {
        easeChatFragment.dismissPopUp(message.getMsgId());
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On failure the message is removed from the conversation's cache and the fragment is told it
     * changed to null. Then a toast shows and the fragment's resume-request state is released.
     */
    private void onMessageError() {
        easeChatFragment.dismissPopUp(message.getMsgId());
            EMConversation conversation = SmackClient.getInstance().getEMChatManager().getConversation(message.conversationId());
            if(conversation!=null){
                SmackChatManager.removeCache(conversation,message);
                easeChatFragment.onMessageChanged(message,null);
        }
        Utility.showToastMsg(getContext().getResources().getString(R.string.msg_send_failed),getContext());
        easeChatFragment.releaseResumeRequesting();
    }

    /**
     * Hides the row while the send runs and lets the fragment show a popup keyed by the message
     * id.
     */
    private void onMessageInProgress() {
        easeChatFragment.popUpMsgInProgress(message.getMsgId());
        if (root != null) {
            root.setVisibility(View.GONE);
        }
    }
    /**
     * Send callback for the system messages this row creates; it keeps the sent message so it can
     * read that message's attributes on success.
     */
    public class Callback implements EMCallBack {
        public EMMessage emMessage;

        public Callback(EMMessage emMessage) {
            this.emMessage = emMessage;
        }

        @Override
        public void onSuccess() {
            // Reads the code from the sent message, not from this row's message, since each action
            // sends a different code.
            int code = emMessage.getIntAttribute("chat_system",0);
            System.out.println("\u6d88\u606f\u53d1\u9001\u6210\u529f\uff0c\u4ee3\u7801\u4e3a:"+code);
            // For 301, 305 and 302 the card is updated with 303; only 301 and 305 go on to request
            // a mail.
            if(code==301||code==305||code==302){
                updateConfirmCardState(303,easeChatFragment,emMessage);
                if(code==301){
                    String recruiterEmail = RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().getEmail();
                    int resumeId = emMessage.getIntAttribute("chat_system_resume_id",0);
                    String filePath = emMessage.getStringAttribute("chat_system_resume_url", "");
                    // All three values must be present, with a resumeId of 0 counting as missing;
                    // the conversation's stored resume URL is then replaced only when it differs.
                    if(!TextUtils.isEmpty(recruiterEmail)&&!filePath.isEmpty()&&resumeId>0){
                        sendResumeToMail(recruiterEmail,resumeId, IdentityCache.INSTANCE.getToken(context),2);
                        if(!filePath.equals(conversation.getResumeUrl())){
                            conversation.setResumeUrl(filePath);
                        }
                    }
                }else if (code == 305){
                    // For 305 the mail address is the chat_system_value that acceptResumeRequest
                    // copied from the request card, and type 1 is used.
                    String to = emMessage.getStringAttribute("chat_system_value", "");
                    int resumeId = emMessage.getIntAttribute("chat_system_resume_id",0);
                    if(!TextUtils.isEmpty(to)&&resumeId>0){
                        sendResumeToMail(to,resumeId,IdentityCache.INSTANCE.getToken(context),1);
                    }
                }
            }
        }
        @Override
        public void onError(int i, String s) {
        }

        @Override
        public void onProgress(int i, String s) {

        }
    }

    /**
     * Builds a MailRequest on the network thread pool and sends it with the given token. Type 1
     * sets the uuid to this user's own id; any other type strips the first character of the
     * conversation id, so "x42" becomes "42". The position id comes from the cached conversation.
     */
    private void sendResumeToMail(String email, final int attachmentId,final String token,final int type){
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            MailRequest mailRequest = new MailRequest();
            mailRequest.setAttachmentId(attachmentId);
            mailRequest.setEmail(email);
            String userId = type == 1?IdentityCache.INSTANCE.getUuid(context):message.conversationId().substring(1);
            mailRequest.setUuid(userId);
            mailRequest.setPositionId(conversation.getPositionId());
            RequestInfo<MailRequest> mailRequestRequestInfo = new RequestInfo<>();
            mailRequestRequestInfo.setRequestBody(mailRequest);
            mailRequestRequestInfo.setToken(token);
            StaticDataApiImpl.getInstance().sendMail(mailRequestRequestInfo);
        });
    }

    /**
     * Answers the card with code 301, copying its resume id and URL and using its
     * chat_system_value as the sender-side text; the extra true is passed through to the
     * fragment's sendMessage.
     */
    private void bossAcceptResume(){
        EMMessage sysMsg = EMMessage.createTxtSendMessage("test", message.conversationId());
        int resumeId = message.getIntAttribute("chat_system_resume_id",0);
        String resumeUrl = message.getStringAttribute("chat_system_resume_url","");
        sysMsg.setAttribute("chat_system_from",message.getStringAttribute("chat_system_value",""));
        sysMsg.setAttribute("chat_system_resume_url",resumeUrl);
        sysMsg.setAttribute("chat_system_resume_id",resumeId);
        sysMsg.setAttribute("target_msg_id",message.getMsgId());
        String text = "\u5bf9\u65b9\u5df2\u540c\u610f, \u60a8\u7684\u9644\u4ef6\u7b80\u5386\u5df2\u53d1\u9001\u7ed9\u5bf9\u65b9";
        sysMsg.setAttribute("chat_system_to",text);
        sysMsg.setAttribute("chat_system",301);
        easeChatFragment.sendMessage(sysMsg,new Callback(sysMsg),true);
    }


    /**
     * Answers the card with code 305 for the chosen file resume, forwarding the card's
     * chat_system_value so Callback can mail the resume there.
     */
    private void acceptResumeRequest(Resume resume){
        EMMessage sysMsg = EMMessage.createTxtSendMessage("test", message.conversationId());
        // Display name: if truncating to 20 leaves the name unchanged, the full "name.ext" is
        // shown, so name "cv" with extension "pdf" gives "cv.pdf". A longer name shows only the
        // truncated form, without the extension.
        String oldName = resume.getName()+"."+resume.getExtension();
        String newName = Utility.truncateStringWithEllipsis(resume.getName(),20);
        newName = newName.equals(resume.getName())?oldName:newName;

        sysMsg.setAttribute("chat_system_from","\u9644\u4ef6\u7b80\u5386("+newName+")\u5df2\u53d1\u9001\u7ed9\u62db\u8058\u5b98");
        sysMsg.setAttribute("chat_system_resume_url",resume.getFilePath());
        sysMsg.setAttribute("chat_system_resume_id",resume.getAttachmentId());
        sysMsg.setAttribute("target_msg_id",message.getMsgId());
        sysMsg.setAttribute("chat_system_to",resume.getName()+"."+resume.getExtension());
        sysMsg.setAttribute("chat_system",305);
        sysMsg.setAttribute("chat_system_value",message.getStringAttribute("chat_system_value",""));
        easeChatFragment.sendMessage(sysMsg,new Callback(sysMsg),true);
    }

    /**
     * Names of five characters or fewer come back as is; longer ones keep the first six characters
     * plus "...", so "abcdefgh" gives "abcdef...".
     */
    private String getShortName(String name){
        if(name.length()<=5){
            return name;
        }
        return name.substring(0,6)+"...";
    }

    /**
     * Dialog that asks the recruiter for a mail address before accepting; the field's right
     * drawable clears the text.
     */
    private void showMailAlert(){
        View mailAlert = View.inflate(getContext(),R.layout.alert_mail_dialog,null);
        EditTextDrawableClick et_mail = (EditTextDrawableClick) mailAlert.findViewById(R.id.et_mail);
        et_mail.setDrawableRightListener(view -> {
            String text = et_mail.getText().toString();
            if(!text.isEmpty()){
                et_mail.setText("");
            }
        });
        et_mail.requestFocus();
        Button bt_ok = (Button) mailAlert.findViewById(R.id.bt_ok);
        TextView tv_note = (TextView) mailAlert.findViewById(R.id.tv_note);
        tv_note.setText(easeChatFragment.getContext().getString(R.string.chat_mail_note_accept));
        AlertDialog  dialog = new AlertDialog
                .Builder(getContext())
                .setView(mailAlert)
                .create();
        // Set before show so the keyboard opens with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        bt_ok.setOnClickListener(view -> {
            if(Utility.isValidClick()){
                String text = et_mail.getText().toString();
                // Empty and invalid input each show a toast and leave the dialog open.
                if(text.isEmpty()){
                    Utility.showToastMsg("\u90ae\u7bb1\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a",getContext());
                }else if(!StringUtil.isValidEmail(text)){
                    Utility.showToastMsgCenter("\u90ae\u7bb1\u5730\u5740\u4e0d\u5408\u6cd5",getContext());
                }else {
                    // With a valid address, the accept message is sent first. The cached recruiter
                    // info then gets the address and is posted on the network pool, and the dialog
                    // closes last.
                    bossAcceptResume();
                    RequestInfo requestInfo = new RequestInfo<>();
                    requestInfo.setToken(IdentityCache.INSTANCE.getToken(context));
                    requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(context));
                    RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().setEmail(text);
                    requestInfo.setRequestBody(RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo());
                    ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
                        RecruiterApiImpl.getInstance().postRecruiterInfo(requestInfo,getContext());
                    });
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Wires the picker list so a tap sends the resume at that position and closes the popup. The
     * position indexes the list read here, so the popup must show resumes in the same order. With
     * one resume or none, nothing is wired.
     */
    private void onResumeItemClick(){
        List<Resume> lst = UserData.INSTANCE.getUser(context).getFileResume();
        if(lst!=null&&lst.size()>1){
            easeChatFragment.lv_resumes.setOnItemClickListener((parent,view,pos,id)->{
                Resume resume = lst.get(pos);
                acceptResumeRequest(resume);
                easeChatFragment.resumePopupWindow.dismiss();
            });
        }
    }

}
