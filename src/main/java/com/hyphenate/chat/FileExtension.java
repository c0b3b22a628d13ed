/*
 * Carries a file or text payload as an attachment child of an XMPP message: a name, an optional
 * remote URL and an optional voice duration. The two build factories fill these fields for plain
 * files and for voice clips. toXML writes them as nested name, url and duration elements, which
 * FileExtensionProvider reads back.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 文件消息
 *
 */

public class FileExtension implements ExtensionElement {
    public static final String ELEMENT_NAME = "attachment"; //扩展元素名称
    public String url;                                      //文件远程地址（如语音、图片）
    public String name;                                     //文件名称或文字消息内容
    /**
     * Zero means no duration, and toXML writes the value only when it is positive.
     */
    public int duration;                                    //语音时长

    /**
     * 创建文件消息节点
     *
     * @param name 文字内容或文件名称
     * @param url  文件地址
     */
    public static FileExtension build(String name, String url) {
        FileExtension fileExtension = new FileExtension();
        fileExtension.setUrl(url);
        fileExtension.setName(name);
        return fileExtension;
    }

    /**
     * 创建语音节点
     *
     * @param name     文字内容或文件名称
     * @param url      文件地址
     * @param duration 语音时长
     */
    public static FileExtension build(String name, String url, int duration) {
        // Reuses the two-argument factory so voice nodes get their name and url set the same way,
        // then adds the length.
        FileExtension voiceFileExtension = build(name, url);
        voiceFileExtension.setDuration(duration);
        return voiceFileExtension;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getNamespace() {
        // This is the namespace MsgUtils uses to look up the attachment on a received message.
        return "jabber:client";
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param enclosingNamespace XMPP通道继承下来的扩展命名空间，一般此处用不到
     */
    @Override
    public CharSequence toXML(String enclosingNamespace) {
        StringBuilder builder = new StringBuilder();
        // An empty or null name yields an empty string, so no attachment is written even when url
        // or duration is set. Example: name a.png, url u and duration 0 give
        // <attachment><name>a.png</name><url>u</url></attachment>.
        if (!TextUtils.isEmpty(name)) {
            builder.append("<").append(ELEMENT_NAME).append(">");
            //拼接节点内容
            builder.append("<").append("name").append(">")
                    .append(StringUtils.escapeForXmlText(name)).append("</").append("name").append(">");
            if (!TextUtils.isEmpty(url)) {
                builder.append("<").append("url").append(">")
                        .append(StringUtils.escapeForXmlText(url)).append("</").append("url").append(">");
            }
            if (duration > 0) {
                builder.append("<").append("duration").append(">")
                        .append(duration).append("</").append("duration").append(">");
            }
            builder.append("</").append(ELEMENT_NAME).append(">");
        }
        return builder.toString();
    }
}
