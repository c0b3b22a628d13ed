/*
 * Watches one XMPPTCPConnection and, after it closes on an error, runs a single background thread
 * that waits, reconnects and calls login() again. The constructor's listener starts that thread
 * unless automatic reconnection is off or the error is a stream conflict. It also resets the
 * attempt count on each successful authentication. The thread waits a delay that grows with
 * attempts and keeps waiting while hasNetwork is false. It ends on success, on a SASL rejection
 * after notifying the kickoff listener, or once the flag is off.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.common.utils.NetUtil;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * 连接因错误断开后自动重连并重新登录（沿用上次登录的账号）。
 * 被其他设备顶下线（conflict）时不重连；重新登录被服务器拒绝（认证失败）时停止重连并通知踢下线监听。
 * 无网络时一直等待到网络恢复。
 */
public class XMPPReconnectionManager {
    public static final String TAG = "XMPPReconnectionManager";

    public enum ReconnectionPolicy {
        /**
         * 先随机等待 5~15 秒，失败次数越多等待越久
         */
        RANDOM_INCREASING_DELAY
    }

    /**
     * Weak keys let a connection that nothing else holds be collected along with its manager.
     */
    private static final Map<XMPPTCPConnection, XMPPReconnectionManager> INSTANCES = new WeakHashMap<>();

    /**
     * 以最后一次登录时设置的监听为准
     */
    private static volatile KickoffListener kickoffListener;

    /**
     * Held weakly so the manager never keeps the connection alive; the thread quits once it has
     * been collected.
     */
    private final WeakReference<XMPPTCPConnection> weakRefConnection;

    private final Context context;

    /**
     * Fixed per manager: nextInt(11) gives 0 to 10, so the base delay is 5 to 15 seconds.
     */
    private final int randomBase = new Random().nextInt(11) + 5;

    private volatile ReconnectionPolicy reconnectionPolicy = ReconnectionPolicy.RANDOM_INCREASING_DELAY;

    private volatile boolean automaticReconnectEnabled = false;

    private volatile Thread reconnectionThread;

    /**
     * Counts attempts since the last successful authentication; timeDelay increments it and the
     * authenticated callback sets it back to 0.
     */
    private int attempts = 0;

    private XMPPReconnectionManager(XMPPTCPConnection connection, Context context) {
        this.weakRefConnection = new WeakReference<>(connection);
        // Keeps the application context so a passed Activity is not retained; a null context makes
        // hasNetwork always true.
        this.context = context == null ? null : context.getApplicationContext();
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(XMPPConnection conn, boolean resumed) {
                attempts = 0;
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                if (!automaticReconnectEnabled) {
                    return;
                }
                if (isConflict(e)) {
                    // 账号在其他设备登录，不再重连
                    Log.i(TAG, "账号在其他设备登录，不再自动重连");
                    return;
                }
                reconnect();
            }
        });
    }

    public static synchronized XMPPReconnectionManager getInstanceFor(XMPPTCPConnection connection, Context context) {
        XMPPReconnectionManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new XMPPReconnectionManager(connection, context);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    public static void addKickoffListener(KickoffListener listener) {
        kickoffListener = listener;
    }

    public void setReconnectionPolicy(ReconnectionPolicy reconnectionPolicy) {
        this.reconnectionPolicy = reconnectionPolicy;
    }

    public void enableAutomaticReconnection() {
        automaticReconnectEnabled = true;
    }

    private static boolean isConflict(Exception e) {
        return e instanceof XMPPException.StreamErrorException
                && ((XMPPException.StreamErrorException) e).getStreamError().getCondition() == StreamError.Condition.conflict;
    }

    /**
     * Example with randomBase 10: attempts 1 to 7 wait 10 s, 8 to 13 wait 60 s, and from 14 on 300
     * s; the counter rises on every call, before the delay is chosen.
     */
    private int timeDelay() {
        attempts++;
        switch (reconnectionPolicy) {
            case RANDOM_INCREASING_DELAY:
            default:
                if (attempts > 13) {
                    return randomBase * 6 * 5;
                }
                if (attempts > 7) {
                    return randomBase * 6;
                }
                return randomBase;
        }
    }

    private boolean hasNetwork() {
        // A NetUtil status of 1 is the only value read as no network.
        return context == null || NetUtil.getNetWorkStart(context) != 1;
    }

    private synchronized void reconnect() {
        // Only one thread runs at a time; an error while it is alive is ignored, and the method
        // lock stops two callers from both starting one.
        if (reconnectionThread != null && reconnectionThread.isAlive()) {
            return;
        }
        reconnectionThread = new Thread(() -> {
            while (automaticReconnectEnabled) {
                XMPPTCPConnection connection = weakRefConnection.get();
                if (connection == null || connection.isAuthenticated()) {
                    return;
                }
                int delay = timeDelay();
                Log.i(TAG, "第" + attempts + "次重连，" + delay + "秒后开始");
                try {
                    // Sleeps one second per step, so a delay of 10 takes about 10 seconds; once
                    // the count is used up it keeps sleeping while hasNetwork is false, and the
                    // flag is checked after each sleep.
                    for (int remaining = delay; remaining > 0 || !hasNetwork(); remaining--) {
                        Thread.sleep(1000);
                        if (!automaticReconnectEnabled) {
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    Log.i(TAG, "重连线程被中断");
                    return;
                }
                try {
                    if (!connection.isConnected()) {
                        connection.connect();
                    }
                    if (!connection.isAuthenticated()) {
                        connection.login();
                    }
                    Log.i(TAG, "重连成功");
                    return;
                } catch (SmackException.AlreadyLoggedInException e) {
                    return;
                } catch (SASLErrorException e) {
                    Log.e(TAG, "重新登录被拒绝", e);
                    // Copies the volatile field once so a listener swapped between the null check
                    // and the call can't cause a NullPointerException.
                    KickoffListener listener = kickoffListener;
                    if (listener != null) {
                        listener.kicked();
                    }
                    return;
                } catch (Exception e) {
                    // Other failures loop back, recheck the connection and wait the next, possibly
                    // longer, delay.
                    Log.e(TAG, "重连失败", e);
                }
            }
        }, "XMPP Reconnection");
        reconnectionThread.setDaemon(true);
        reconnectionThread.start();
    }
}
