/*
 * Groups the position, recruiter and job-seeker parts of a chat card with a card type number.
 * toString serializes the whole object through JsonUtil, so concatenating or logging a card yields
 * its JSON form.
 */
package com.hyphenate.common.model;

import com.hyphenate.common.utils.JsonUtil;

import java.io.Serializable;

/**
 * 聊天卡片：职位、招聘者与求职者，以 JSON 放在消息的 card 属性里
 */
public class ChatCard implements Serializable {
    public CardPosition position;
    public CardRecruiter recruiter;
    public CardUser user;
    public int senderType; // 0 首次打招呼，1 更换沟通职位

    public CardPosition getPosition() {
        return position;
    }

    public void setPosition(CardPosition position) {
        this.position = position;
    }

    public CardRecruiter getRecruiter() {
        return recruiter;
    }

    public void setRecruiter(CardRecruiter recruiter) {
        this.recruiter = recruiter;
    }

    public CardUser getUser() {
        return user;
    }

    public void setUser(CardUser user) {
        this.user = user;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    /**
     * 接收方读到的卡片类型，即发送方写入的 senderType
     */
    public int getReceiverType() {
        return senderType;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
