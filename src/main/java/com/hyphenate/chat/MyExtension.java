/*
 * Builds a Smack extension element with the given name and text in the jabber:client namespace.
 */
package com.hyphenate.chat;

import org.jivesoftware.smack.packet.StandardExtensionElement;

/**
 * 自定义扩展节点：&lt;key&gt;value&lt;/key&gt;，命名空间 jabber:client，接收方按 StandardExtensionElement 读取
 */
public class MyExtension {
    public static StandardExtensionElement build(String name, String text) {
        return StandardExtensionElement.builder(name, "jabber:client").setText(text).build();
    }
}
