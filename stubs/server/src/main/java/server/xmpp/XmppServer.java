/*
 * Accepts XMPP client connections, one daemon thread per socket, and takes each Session through
 * STARTTLS, SASL PLAIN, resource binding and then stanza handling. Bound sessions sit in a map
 * keyed by localpart, which IQ routing and the conflict check read and which close() clears. Start
 * and stop go through a single static running instance guarded by the class lock.
 */
package server.xmpp;

import server.StubServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's XMPP chat server (xmppadmin.test-server.example:5222): plain JDK sockets.
 * Stream features with STARTTLS required (certificate from resources/server/xmpp.jks, password
 * changeit), SASL PLAIN (user = chat id u&lt;uuid&gt; / r&lt;uuid&gt;, password = the REST login token),
 * resource binding, session, roster-less presence, ping, message routing by localpart with offline
 * storage, a stream-error conflict for an older session of the same user. The app's own chat rules
 * (receipts, cards, interviews, history) are in {@link Chat}.
 *
 * Start: {@code XmppServer.start(5222, stubServer)} (StubServer.start does it; -Dstub.xmppPort
 * changes the port). Without a StubServer, or with -Dstub.xmppAnyPassword=true, any password is
 * accepted; without a StubServer no REST data is kept. -Dstub.chatQuota: see setRecruiterDailyQuota.
 * Clients trust the certificate with -Djavax.net.ssl.trustStore=stubs/server/src/main/resources/server/xmpp.jks
 * -Djavax.net.ssl.trustStorePassword=changeit (CN and SAN xmppadmin.test-server.example, SAN
 * xmpp.test-server.example and localhost).
 */
public final class XmppServer {

    static final String TLS_NS = "urn:ietf:params:xml:ns:xmpp-tls";
    static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String SESSION_NS = "urn:ietf:params:xml:ns:xmpp-session";
    static final String STANZA_ERR_NS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String STREAM_ERR_NS = "urn:ietf:params:xml:ns:xmpp-streams";
    static final String DEFAULT_DOMAIN = "xmppadmin.test-server.example";
    static final String DEFAULT_RESOURCE = "app";
    static final String KEYSTORE = "server/xmpp.jks";
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private static XmppServer running;

    final ServerSocket listener;
    final SSLContext ssl;
    volatile StubServer rest;
    final Map<String, Session> sessions = new ConcurrentHashMap<>(); // localpart -> bound session
    final Chat chat = new Chat(this);
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private volatile boolean stopped;

    private XmppServer(int port, StubServer rest) throws Exception {
        this.rest = rest;
        this.ssl = sslContext();
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(port), 64);
        Thread t = new Thread(this::acceptLoop, "xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the listener, or returns the running one (then bound to this REST store). */
    public static synchronized XmppServer start(int port, StubServer rest) {
        if (running != null) {
            running.rest = rest;
            return running;
        }
        try {
            running = new XmppServer(port, rest);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start xmpp on port " + port + ": " + e, e);
        }
        log("xmpp server listening on port " + running.port());
        return running;
    }

    public static synchronized XmppServer start(int port) {
        return start(port, null);
    }

    public static synchronized void stopRunning() {
        if (running != null) {
            running.stop();
        }
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** Closes the listener and every session; the in-memory chat data goes with it. */
    public void stop() {
        synchronized (XmppServer.class) {
            stopped = true;
            try {
                listener.close();
            } catch (IOException ignored) {
                // closing
            }
            for (Session s : sessions.values()) {
                s.streamError("system-shutdown");
            }
            if (running == this) {
                running = null;
            }
        }
    }

    /** Daily number of new conversations a recruiter may open per position (-Dstub.chatQuota, default 20). */
    public void setRecruiterDailyQuota(int quota) {
        chat.quota = quota;
    }

    /** Is the chat user (u&lt;uuid&gt; / r&lt;uuid&gt;) connected and bound. */
    public boolean isOnline(String chatId) {
        return sessions.containsKey(chatId);
    }

    static void log(String s) {
        if (!Boolean.getBoolean("stub.quiet")) {
            System.out.println("[stub-xmpp] " + s);
        }
    }

    String newId() {
        return "srv" + Long.toString(ids.incrementAndGet(), 36);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = XmppServer.class.getClassLoader().getResourceAsStream(KEYSTORE);
        if (in == null) {
            in = new java.io.FileInputStream("stubs/server/src/main/resources/" + KEYSTORE);
        }
        try (InputStream k = in) {
            ks.load(k, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket s = listener.accept();
                Thread t = new Thread(new Session(s)::run, "xmpp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!stopped) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    /** The REST token check behind SASL PLAIN. */
    private boolean checkLogin(String user, String password) {
        if (user == null || user.length() < 2 || (user.charAt(0) != 'u' && user.charAt(0) != 'r')) {
            return false;
        }
        StubServer r = rest;
        // -Dstub.xmppAnyPassword=true: any password (the chat id must still be well formed)
        return r == null || Boolean.getBoolean("stub.xmppAnyPassword") || r.checkToken(user.substring(1), password);
    }

    // ---------------------------------------------------------------- one client connection

    final class Session {
        private Socket socket;
        private OutputStream out;
        private Xml.Reader reader;
        private boolean tls;
        private boolean authed;
        String user;          // localpart after SASL
        String resource;
        String domain = DEFAULT_DOMAIN;
        private boolean available;
        private volatile boolean closed;

        Session(Socket socket) {
            this.socket = socket;
        }

        String fullJid() {
            return user + "@" + domain + "/" + resource;
        }

        boolean bound() {
            return resource != null;
        }

        void run() {
            try {
                socket.setTcpNoDelay(true);
                out = socket.getOutputStream();
                reader = new Xml.Reader(new BufferedInputStream(socket.getInputStream()));
                Xml.El e;
                while (!closed && (e = reader.nextTopLevel()) != null) {
                    handle(e);
                }
            } catch (IOException e) {
                if (!closed) {
                    log("session " + user + " ended: " + e);
                }
            } catch (RuntimeException e) {
                log("session " + user + " failed: " + e);
                e.printStackTrace();
            } finally {
                close();
            }
        }

        private void handle(Xml.El e) throws IOException {
            String name = e.name;
            if (name.equals("stream:stream") || name.endsWith(":stream")) {
                if (e.attr("to") != null && !e.attr("to").isEmpty()) {
                    domain = e.attr("to");
                }
                openStream();
                return;
            }
            if (name.startsWith("/")) {
                send("</stream:stream>");
                close();
                return;
            }
            if (name.equals("starttls")) {
                if (tls) {
                    streamError("policy-violation");
                    return;
                }
                send("<proceed xmlns='" + TLS_NS + "'/>");
                SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(socket,
                        socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                s.setUseClientMode(false);
                s.startHandshake();
                socket = s;
                out = s.getOutputStream();
                reader = new Xml.Reader(new BufferedInputStream(s.getInputStream()));
                tls = true;
                return;
            }
            if (!tls) {
                streamError("policy-violation"); // STARTTLS is required
                return;
            }
            if (name.equals("auth")) {
                auth(e);
                return;
            }
            if (!authed) {
                streamError("not-authorized");
                return;
            }
            switch (name) {
                case "iq":
                    iq(e);
                    break;
                case "presence":
                    presence(e);
                    break;
                case "message":
                    // A message from a session that has authenticated but not yet bound a resource
                    // is dropped without any reply.
                    if (bound()) {
                        e.attr("from", fullJid());
                        chat.onMessage(this, e);
                    }
                    break;
                case "enable": // XEP-0198 (not offered): refuse
                    send("<failed xmlns='" + e.ns() + "'><feature-not-implemented xmlns='" + STANZA_ERR_NS
                            + "'/></failed>");
                    break;
                case "r":
                case "a":
                    break;
                default:
                    break;
            }
        }

        private void openStream() throws IOException {
            StringBuilder b = new StringBuilder("<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
                    + "xmlns:stream='http://etherx.jabber.org/streams' id='" + newId() + "' from='" + domain
                    + "' version='1.0' xml:lang='en'><stream:features>");
            if (!tls) {
                b.append("<starttls xmlns='" + TLS_NS + "'><required/></starttls>");
            } else if (!authed) {
                b.append("<mechanisms xmlns='" + SASL_NS + "'><mechanism>PLAIN</mechanism></mechanisms>");
            } else {
                b.append("<bind xmlns='" + BIND_NS + "'/><session xmlns='" + SESSION_NS + "'><optional/></session>");
            }
            b.append("</stream:features>");
            send(b.toString());
        }

        private void auth(Xml.El e) throws IOException {
            if (authed || !"PLAIN".equals(e.attr("mechanism"))) {
                send("<failure xmlns='" + SASL_NS + "'><invalid-mechanism/></failure>");
                return;
            }
            String[] parts;
            try {
                String t = e.text.toString().trim();
                parts = new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8).split("\0", -1);
            } catch (IllegalArgumentException ex) {
                send("<failure xmlns='" + SASL_NS + "'><incorrect-encoding/></failure>");
                return;
            }
            String u = parts.length == 3 ? parts[1] : null;
            if (u != null && u.contains("@")) {
                u = u.substring(0, u.indexOf('@'));
            }
            if (u == null || !checkLogin(u, parts[2])) {
                log("login refused for " + u);
                send("<failure xmlns='" + SASL_NS + "'><not-authorized/><text xml:lang='en'>"
                        + "Invalid chat id or token</text></failure>");
                return;
            }
            user = u;
            authed = true;
            send("<success xmlns='" + SASL_NS + "'/>");
            // the client restarts the stream on the same (TLS) socket
        }

        private void presence(Xml.El e) throws IOException {
            String type = e.attr("type");
            // Presence is never broadcast or routed to other users, and subscription types are
            // ignored, where an RFC 6121 server would fan presence out to the roster. Only the
            // first available presence from a bound session has an effect: it releases stored
            // offline messages.
            if (e.attr("to") == null && (type == null || type.equals("available")) && bound() && !available) {
                available = true;
                chat.deliverOffline(this);
            }
        }

        private void iq(Xml.El e) throws IOException {
            String type = e.attr("type");
            String to = e.attr("to");
            String local = to == null ? null : Chat.localpart(to);
            if (local != null && !local.equals(user)) {
                // to another user: route requests and answers; nobody there, no service
                Session peer = sessions.get(local);
                if (peer != null && bound()) {
                    Xml.El copy = e.copy().attr("from", fullJid());
                    peer.send(copy.toString());
                } else if ("get".equals(type) || "set".equals(type)) {
                    error(e, "cancel", "service-unavailable");
                }
                return;
            }
            if (!"get".equals(type) && !"set".equals(type)) {
                return; // results and errors for the server: nothing to do
            }
            Xml.El q = e.children.isEmpty() ? null : e.children.get(0);
            String ns = q == null ? "" : String.valueOf(q.ns());
            if (q != null && q.name.equals("bind") && BIND_NS.equals(ns)) {
                bind(e, q);
                return;
            }
            // Any first child named session gets an empty result, whatever its namespace.
            if (q != null && q.name.equals("session")) {
                result(e, null);
                return;
            }
            if (!bound()) {
                error(e, "wait", "not-authorized");
                return;
            }
            switch (ns) {
                case "urn:xmpp:ping":
                    result(e, null);
                    break;
                case "jabber:iq:roster":
                    if ("history".equals(q.attr("condition"))) {
                        chat.history(this, q);
                        result(e, null);
                    } else if ("get".equals(type)) {
                        // A roster get always answers with an empty roster, and a roster set is
                        // acknowledged without storing anything. An RFC 6121 server keeps roster
                        // items and pushes changes.
                        result(e, Xml.el("query", "jabber:iq:roster"));
                    } else {
                        result(e, null);
                    }
                    break;
                case "http://jabber.org/protocol/disco#info":
                    Xml.El info = Xml.el("query", ns);
                    info.add(new Xml.El("identity").attr("category", "server").attr("type", "im")
                            .attr("name", "stub"));
                    for (String f : new String[]{"urn:xmpp:ping", "http://jabber.org/protocol/disco#info",
                            "jabber:iq:roster"}) {
                        info.add(new Xml.El("feature").attr("var", f));
                    }
                    result(e, info);
                    break;
                case "http://jabber.org/protocol/disco#items":
                    result(e, Xml.el("query", ns));
                    break;
                default:
                    error(e, "cancel", "service-unavailable");
            }
        }

        private void bind(Xml.El iq, Xml.El q) throws IOException {
            String res = q.childText("resource");
            // A missing or blank resource is replaced by a server-generated id. A requested
            // resource is used as given after trimming, with no stringprep, and a second login for
            // the same localpart replaces the older session whatever resource it holds.
            resource = res == null || res.trim().isEmpty() ? newId() : res.trim();
            Session old = sessions.put(user, this);
            if (old != null && old != this) {
                log("conflict: " + user + " logged in again, closing the older session");
                old.streamError("conflict");
            }
            Xml.El b = Xml.el("bind", BIND_NS);
            b.addText("jid", fullJid());
            result(iq, b);
            log(user + " bound as " + fullJid());
            // offline messages go out with the initial presence; if none comes, shortly after binding
            Thread t = new Thread(() -> {
                try {
                    Thread.sleep(2000);
                    if (!closed && !available && sessions.get(user) == this) {
                        available = true;
                        chat.deliverOffline(this);
                    }
                } catch (Exception ignored) {
                    // gone
                }
            }, "xmpp-offline");
            t.setDaemon(true);
            t.start();
        }

        /** An IQ result for the request; from = the request's to (what Smack's reply filter expects). */
        void result(Xml.El req, Xml.El payload) throws IOException {
            Xml.El r = new Xml.El("iq").attr("type", "result").attr("id", req.attr("id"));
            if (req.attr("to") != null) {
                r.attr("from", req.attr("to"));
            }
            if (bound()) {
                r.attr("to", fullJid());
            }
            if (payload != null) {
                r.add(payload);
            }
            send(r.toString());
        }

        private void error(Xml.El req, String type, String condition) throws IOException {
            Xml.El r = new Xml.El("iq").attr("type", "error").attr("id", req.attr("id"));
            if (req.attr("to") != null) {
                r.attr("from", req.attr("to"));
            }
            if (bound()) {
                r.attr("to", fullJid());
            }
            r.add(new Xml.El("error").attr("type", type).add(Xml.el(condition, STANZA_ERR_NS)));
            send(r.toString());
        }

        void streamError(String condition) {
            try {
                send("<stream:error><" + condition + " xmlns='" + STREAM_ERR_NS + "'/></stream:error></stream:stream>");
            } catch (IOException ignored) {
                // closing anyway
            }
            close();
        }

        void send(String xml) throws IOException {
            OutputStream o = out;
            if (closed || o == null) {
                throw new IOException("session closed");
            }
            synchronized (this) {
                o.write(xml.getBytes(StandardCharsets.UTF_8));
                o.flush();
            }
        }

        /** Sends, or returns false when the session is gone. */
        boolean trySend(String xml) {
            try {
                send(xml);
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            if (closed) {
                return;
            }
            closed = true;
            if (user != null) {
                sessions.remove(user, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed
            }
        }
    }
}
