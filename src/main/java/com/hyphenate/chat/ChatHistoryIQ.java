/*
 * Builds an XMPP IQ query in the jabber:iq:roster namespace with condition history, carrying a
 * start message, both parties, a start time and a page size; getIQChildElementBuilder writes these
 * fields as child elements when the packet is serialised.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

public class ChatHistoryIQ extends IQ {
    public String startMsgId;
    public String userName;
    public String oppositeUserName;
    public String condition = "history";
    public int limit = 20;
    public String convId;
    public long fromTime;

    public ChatHistoryIQ(String startMsgId, String userName, String oppType, long fromTime) {
        super("query", "jabber:iq:roster");
        this.startMsgId = startMsgId;
        this.userName = userName;
        // The peer address is the bare value plus @ and SmackClient.DOMAIN, while convId keeps the
        // bare value.
        this.oppositeUserName = oppType + "@" + SmackClient.DOMAIN;
        this.convId = oppType;
        this.fromTime = fromTime;
    }

    public String getConvId() {
        return convId;
    }

    @Override
    public IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("condition", condition);
        xml.rightAngleBracket();
        // startMsgId is omitted when null or empty.
        if (!TextUtils.isEmpty(startMsgId)) {
            xml.element("startMsgId", startMsgId);
        }
        xml.element("userName", userName);
        xml.element("oppositeUserName", oppositeUserName);
        xml.element("fromTime", String.valueOf(fromTime));
        xml.element("limit", String.valueOf(limit));
        xml.element("requestReadMsg", "");
        return xml;
    }
}
