/*
 * Replaces the SASL mechanisms stream feature when the server announces it missing or empty, so
 * authentication still has mechanisms to choose from. Only lookups in the SASL namespace are
 * intercepted, and every other feature comes from the base connection unchanged.
 */
package com.hyphenate.chat;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Mechanisms;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import org.jxmpp.util.XmppStringUtils;

/**
 * 自定义connection，目的是解决服务器下发认证信息中<mechanisms/>为空导致client无法正常登录问题
 *
 */

public class EpinXMPPTCPConnection extends XMPPTCPConnection {
    /**
     * Fallback mechanism names, filled once by the static block below and wrapped in a new
     * Mechanisms element each time the server announces none.
     */
    public static final List<String> M_LIST = new LinkedList<>();

    static {
        M_LIST.add("PLAIN");
        M_LIST.add("SCRAM-SHA-1");
        M_LIST.add("CRAM-MD5");
        M_LIST.add("DIGEST-MD5");
    }

    public EpinXMPPTCPConnection(XMPPTCPConnectionConfiguration config) {
        super(config);
    }

    @Override
    public <F extends ExtensionElement> F getFeature(String element, String namespace) {
        if ("urn:ietf:params:xml:ns:xmpp-sasl".equals(namespace)) {
            Mechanisms mechanisms = (Mechanisms) streamFeatures.get(XmppStringUtils.generateKey(element, namespace));
            // A null element, a null list and an empty list are treated alike and all lead to the
            // fallback.
            if (mechanisms != null && mechanisms.getMechanisms() != null && !mechanisms.getMechanisms().isEmpty()) {
                return (F) mechanisms;
            } else {
                Log.e("EpinXMPPTCPConnection", "Server announced mechanisms: [], use default configuration");
                return (F) new Mechanisms(M_LIST);
            }
        }
        return super.getFeature(element, namespace);
    }
}
