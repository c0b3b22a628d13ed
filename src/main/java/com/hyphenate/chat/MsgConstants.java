/*
 * Shared keys and codes for the custom chat protocol: integer event codes, attribute names stored
 * on EMMessage objects, and two key arrays that MsgUtils iterates. KEYS lists every attribute that
 * MsgUtils copies between an EMMessage and XMPP extension elements, in both directions.
 * SPECIAL_KEYS is a subset of KEYS. Any non-empty key from it stops a text message from counting
 * as plain text in MsgUtils.isNormalTxtMsg.
 */
package com.hyphenate.chat;

public class MsgConstants {
    //消息事件code取值
    public static final int MSG_CODE_SYSTEM = 999;

    /**
     * Event codes are grouped by hundreds, one topic per block, numbered upward from the block's
     * base.
     */
    public static final int MSG_CODE_PHONE_START = 100;
    public static final int MSG_CODE_PHONE_ACCEPT = 101;
    public static final int MSG_CODE_PHONE_REJECT = 102;
    public static final int MSG_CODE_PHONE_CONFIRMED = 103;

    public static final int MSG_CODE_WECHAT_START = 200;
    public static final int MSG_CODE_WECHAT_ACCEPT = 201;
    public static final int MSG_CODE_WECHAT_REJECT = 202;
    public static final int MSG_CODE_WECHAT_CONFIRMED = 203;

    public static final int MSG_CODE_RESUME_SEND_START = 300;
    public static final int MSG_CODE_RESUME_SEND_ACCEPT = 301;
    public static final int MSG_CODE_RESUME_REJECT = 302;
    public static final int MSG_CODE_RESUME_CONFIRMED = 303;
    public static final int MSG_CODE_RESUME_REQ_START = 304;
    public static final int MSG_CODE_RESUME_REQ_ACCEPT = 305;

    public static final int MSG_CODE_INTERVIEW_INVITE = 400;
    public static final int MSG_CODE_INTERVIEW_ACCEPT = 401;
    public static final int MSG_CODE_INTERVIEW_REJECT = 402;
    public static final int MSG_CODE_INTERVIEW_CANCEL = 403;
    public static final int MSG_CODE_INTERVIEW_RESULT = 404;
    public static final int MSG_CODE_INTERVIEW_FEEDBACK = 405;
    public static final int MSG_CODE_INTERVIEW_QUERY = 406;

    /**
     * Not listed in KEYS, so MsgUtils never copies this key onto outgoing or incoming XMPP
     * messages.
     */
    public static final String CONV_TARGET_STATUS = "conv_target_status";
    //会话状态
    public static final String CONV_STATUS_UPDATE = "conv_status_update";
    /**
     * Listed in KEYS and carried on each converted message that has it, unlike the
     * OPPSITE_CONV_STATUS_UPDATE key below.
     */
    public static final String OPPOSITE_CONV_STATUS = "opposite_conv_status";
    public static final String OPPSITE_CONV_STATUS_UPDATE = "opposite_conv_status_update";
    //回复后是否需要刷新会话状态
    public static final String CHAT_ATTR_CONV_RECOVER = "conv_recover";
    /**
     * Not in KEYS. convertToXmppMsg attaches it only for CMD messages, and markAsRead sets it to
     * the conversation creation time when marking everything as read.
     */
    public static final String START_TIME = "start_time";

    //系统消息相关字段
    public static final String CHAT_ATTR_CODE = "chat_system";
    public static final String CHAT_ATTR_TARGET_MSG = "target_msg_id";
    public static final String CHAT_ATTR_SYSTEM_MSG_SEND = "chat_system_from";
    public static final String CHAT_ATTR_SYSTEM_MSG_RECEIVED = "chat_system_to";
    public static final String CHAT_ATTR_SYSTEM_MSG_VALUE = "chat_system_value";
    public static final String CHAT_ATTR_RESUME_URL = "chat_system_resume_url";
    /**
     * The resume and system keys above are in both KEYS and SPECIAL_KEYS, so they travel with
     * messages and also mark a text message as not plain.
     */
    public static final String CHAT_ATTR_RESUME_ID = "chat_system_resume_id";

    //是否请求名片,请求名片时，需要带此消息
    public static final String REQUIRE_CARD = "require_card";
    //名片消息
    public static final String CHAT_ATTR_CARD = "card";
    //撤回消息
    public static final String RECALL_ACTION = "recall";

    //面试
    public static final String CHAT_ATTR_INTERVIEW = "chat_interview";
    //修改面试
    public static final String IS_MODIFY_INTERVIEW = "chat_interview_modify";
    /**
     * INTERVIEW_ID is in neither key array, so MsgUtils never transfers it.
     */
    public static final String INTERVIEW_ID = "interview_id";
    //通过手机号面试
    public static final String INTERVIEW_USER_PHONE = "interview_user_phone";

    //最后已读消息ID
    public static final String LATEST_READ = "latest_read";

    //标记已读
    public static final String MARK_AS_READ = "mark_as_read";
    //删除会话
    public static final String CHAT_ATTR_DELETE = "chat_delete";
    //HR离开会话
    public static final String RECRUITER_LEAVE = "recruiter_leave";

    //历史消息标记
    public static final String HISTORY_TAG = "is_history";

    /**
     * Attribute holding the target message id on the mark-as-read command built in
     * MsgUtils.markAsRead, and also the Bundle key that the main-thread handler reads.
     */
    public static final String MSG_ID = "msg_id";
    public static final String CONV_ID = "conv_id";
    //消息时间
    public static final String MSG_TIME = "msgTime";
    //消息的已读状态
    public static final String READ_TAG = "isRead";
    /**
     * Listed in KEYS, so a non-empty string value travels with each converted message like the
     * other keys.
     */
    public static final String RECEIPT_ATTR = "receipt_attributes";

    //普通文本消息，需要排除的属性key
    public static final String[] SPECIAL_KEYS = {
            CHAT_ATTR_CODE,
            CHAT_ATTR_INTERVIEW,
            CHAT_ATTR_CARD,
            CHAT_ATTR_SYSTEM_MSG_RECEIVED,
            CHAT_ATTR_RESUME_ID,
            CHAT_ATTR_RESUME_URL,
            CHAT_ATTR_SYSTEM_MSG_VALUE,
            CHAT_ATTR_SYSTEM_MSG_SEND,
            CHAT_ATTR_TARGET_MSG,
            IS_MODIFY_INTERVIEW
    };

    //消息扩展属性key,收发消息时作为扩展节点传递
    public static final String[] KEYS = {
            CHAT_ATTR_CODE,
            CHAT_ATTR_INTERVIEW,
            CHAT_ATTR_CARD,
            CHAT_ATTR_SYSTEM_MSG_RECEIVED,
            CHAT_ATTR_RESUME_ID,
            CHAT_ATTR_RESUME_URL,
            CHAT_ATTR_SYSTEM_MSG_VALUE,
            CHAT_ATTR_SYSTEM_MSG_SEND,
            CHAT_ATTR_TARGET_MSG,
            IS_MODIFY_INTERVIEW,
            MSG_ID,
            CONV_STATUS_UPDATE,
            OPPOSITE_CONV_STATUS,
            REQUIRE_CARD,
            CONV_ID,
            RECEIPT_ATTR,
            MSG_TIME
    };

}
