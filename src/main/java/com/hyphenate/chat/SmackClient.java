/*
 * Holds one process-wide XMPP connection through Smack, built when the singleton is created. It
 * wraps login, logout, reconnection and listener registration around that connection.
 * initConnection resolves the admin host, builds a TLS-required configuration with stream
 * management, and connects. login then authenticates, registers the attachment parser, starts
 * pinging and enables automatic reconnection. The volatile conn field is shared by every caller;
 * only initConnection is synchronized.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;

import java.io.IOException;
import java.net.InetAddress;


import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

import org.jxmpp.jid.parts.Resourcepart;

public class SmackClient {

    public static final String TAG = "SmackClient";

    public static final String DNS = RemoteLocationHolder.getXMPPADMIN();

    public static final String DOMAIN = RemoteLocationHolder.getXMPP();

    /**
     * Created at class load, so the first use of SmackClient already runs a DNS lookup and a
     * blocking connect through the constructor.
     */
    public static final SmackClient INSTANCE = new SmackClient();
    public static final String RESOURCE = "app";

    public SmackChatManager smackChatManager;

    public SmackClient() {
        initConnection();
        smackChatManager = new SmackChatManager();
    }

    public static final SmackClient getInstance() {
        return INSTANCE;
    }

    public synchronized EMChatManager getEMChatManager() {
        return EMClient.getInstance().chatManager();
    }

    public XMPPTCPConnectionConfiguration config;

    public volatile XMPPTCPConnection conn;


    public KickoffListener kickoffListener;

    /**
     * Failures are only logged. If the lookup fails, conn keeps its previous value, which is null
     * on first use. A failed connect leaves conn set but not connected, which login and reconnect
     * later retry.
     */
    public final synchronized void initConnection() {
        try {
            InetAddress addr = InetAddress.getByName(DNS);
            config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(DNS)
                    .setHostAddress(addr)
                    .setConnectTimeout(8000)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .build();
            conn = new EpinXMPPTCPConnection(config);
            conn.setUseStreamManagement(true);
            conn.setUseStreamManagementResumption(true);
            // Asks the server to keep the stream resumable for 5 seconds after a drop.
            conn.setPreferredResumptionTime(5);
            conn.connect();
        } catch (Exception e) {
            Log.e(TAG, "Init connection failed", e);
        }
    }

    /**
     * True only after authentication; a connected but not logged-in socket counts as not connected
     * here.
     */
    public boolean isConnected() {
        return conn != null && conn.isAuthenticated();
    }

    /**
     * Steps run in order: ensure a connection object, then a live socket, then authenticate with
     * the fixed resource "app". Parser, ping and reconnection setup follow only if authentication
     * succeeded.
     */
    public void login(String username, String password, Context context)
            throws IOException, InterruptedException, SmackException, XMPPException {
        if (conn == null) initConnection();
        if (conn == null) throw new SmackException("Init connection failed");
        if (!conn.isConnected()) conn.connect();
        if (!conn.isConnected()) throw new SmackException("connection connect failed");
        if (conn != null && conn.isConnected()) {
            conn.login(username, password, Resourcepart.from(RESOURCE));
            if (conn.isAuthenticated()) {
                // Lets stanzas carrying an attachment element in the jabber:client namespace be
                // parsed by FileExtensionProvider.
                ProviderManager.addExtensionProvider("attachment", "jabber:client", new FileExtensionProvider());
                PingManager pm = PingManager.getInstanceFor(conn);
                // Pings the server every 90 seconds; a failed ping is only logged.
                pm.setPingInterval(90);
                pm.pingMyServer();
                pm.registerPingFailedListener(new PingFailedListener() {
                    @Override
                    public void pingFailed() {
                        Log.e(TAG, "pingFailed");
                    }
                });
                XMPPReconnectionManager manager = XMPPReconnectionManager.getInstanceFor(conn, context);
                manager.setReconnectionPolicy(XMPPReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
                manager.enableAutomaticReconnection();
            }
            Log.i(TAG, "user " + username + " login successfully.");
        }
    }

    /**
     * @return 0 when disconnected, -1 when there was no connection, -2 when disconnecting failed
     */
    public int logout() {
        try {
            if (conn != null && conn.isConnected()) {
                conn.disconnect();
                return 0;
            }
            disableReconnect();
            return -1;
        } catch (Exception e) {
            disableReconnect();
            return -2;
        }
    }

    /**
     * Keeps the listener for kickOff and also registers it through the static
     * XMPPReconnectionManager.addKickoffListener.
     */
    public void addKickOffListener(KickoffListener kickoffListener) {
        this.kickoffListener = kickoffListener;
        XMPPReconnectionManager.addKickoffListener(kickoffListener);
    }

    /**
     * Returns false when no listener was added, so callers can tell whether anyone was notified.
     */
    public boolean kickOff() {
        if (kickoffListener != null) {
            kickoffListener.kicked();
            return true;
        }
        return false;
    }

    public ChatManager chatManager() {
        return chatManager(false);
    }

    /**
     * Returns null when no connection can be created, or when requireAuthenticated is true and the
     * user is not logged in.
     */
    public ChatManager chatManager(boolean requireAuthenticated) {
        if (conn == null) initConnection();
        if (conn == null) return null;
        if (requireAuthenticated) return this.conn.isAuthenticated() ? ChatManager.getInstanceFor(this.conn) : null;
        return ChatManager.getInstanceFor(this.conn);
    }

    /**
     * Does nothing while conn is null, so the listener is not registered later either.
     */
    public void addChatManagerListener(IncomingChatMessageListener l) {
        if (this.conn == null) return;
        ChatManager.getInstanceFor(this.conn).addIncomingListener(l);
    }

    public void removeChatManagerListener(IncomingChatMessageListener l) {
        if (this.conn == null) return;
        ChatManager.getInstanceFor(this.conn).removeIncomingListener(l);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (conn != null) conn.addConnectionListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        if (conn != null) conn.removeConnectionListener(listener);
    }

    public SmackChatManager smackChatManager() {
        return smackChatManager;
    }

    private void disableReconnect() {
        ReconnectionManager.getInstanceFor(conn).disableAutomaticReconnection();
    }

    /**
     * An already connected conn is left alone. With needLogin false, only a missing connection is
     * created. With needLogin true, it connects, tolerates AlreadyConnected, then logs in with
     * Smack's last used credentials and logs any failure.
     */
    public void reconnect(boolean needLogin) {
        if (conn != null && conn.isConnected()) return;
        if (conn == null) initConnection();
        if (conn != null && needLogin) {
            try {
                try {
                    conn.connect();
                } catch (SmackException.AlreadyConnectedException ae) {
                    Log.e(TAG, "Connection was already connected on reconnection attempt", ae);
                }
                conn.login();
            } catch (Exception e) {
                Log.e(TAG, "Reconnection failed", e);
            }
        }
    }

    /**
     * Sent only while authenticated. On success, the matching conversation's latest sync time
     * becomes the current time. No failure handler is attached, so an error leaves that time
     * unchanged.
     */
    public void sendIQ(ChatHistoryIQ iq) {
        if (conn != null && conn.isConnected() && conn.isAuthenticated()) {
            conn.sendIqRequestAsync(iq)
                    .onSuccess(stanza -> {
                        Conversation conversation = ConversationHolder.getConversationById(iq.getConvId());
                        if (conversation != null) conversation.setLatestSyncTime(System.currentTimeMillis());
                    });
        }
    }
}
