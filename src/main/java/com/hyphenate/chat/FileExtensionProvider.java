/*
 * Reads an attachment element back into a FileExtension, the reverse of FileExtension.toXML. It
 * walks the pull-parser events, copies the name, url and duration children by tag name, and stops
 * at the closing attachment tag.
 */
package com.hyphenate.chat;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class FileExtensionProvider extends ExtensionElementProvider {
    @Override
    public Element parse(XmlPullParser parser, int depth) throws Exception {
        FileExtension fileExtension = new FileExtension();
        boolean done = false;
        // 依次读出 attachment(标签名) 内的 name，url，duration，直到 attachment 结束标签。
        // 对于文本信息，标签 name 的内容为信息，url，duration 均没有。
        // 对于图片信息,标签 name 的内容为该图片的名字，url 为该图片的地址
        // 对于语音信息,标签 name 的内容为该音频文件的名字，url 为该文件存于服务器上的地址，duration 为播放时间
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (elementName.equals("name")) {
                    fileExtension.setName(parser.nextText());
                }
                if (elementName.equals("url")) {
                    fileExtension.setUrl(parser.nextText());
                }
                if (elementName.equals("duration")) {
                    // The duration text is trimmed before parsing, and a non-numeric value makes
                    // Integer.valueOf throw and fails the whole parse.
                    fileExtension.setDuration(Integer.valueOf(parser.nextText().trim()));
                }
            }
            // Only the closing attachment tag ends the loop; the closing tags of the children are
            // passed over.
            if (eventType == XmlPullParser.END_TAG && fileExtension.getElementName().equals(elementName)) {
                done = true;
            }
        }
        return fileExtension;
    }
}
