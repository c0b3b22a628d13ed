/*
 * Parses and writes the element trees an XMPP stream carries: Reader pulls raw bytes one at a time
 * with a one-byte lookahead, and nextTopLevel hands back each top-level element. El.write
 * serializes trees again, escaping text and attribute values.
 */
package server.xmpp;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small XML element tree and a byte-level stream reader for one XMPP stream: the stream header
 * is returned on its own (it never closes), then each top-level element (stanza, starttls, auth)
 * as a whole tree. Markup is ASCII, so UTF-8 text is collected as bytes and decoded per text node.
 * No namespace resolution: prefixes stay in names and xmlns stays an attribute, which is all an
 * XMPP server needs to look at.
 */
final class Xml {

    /** One element: name (with prefix, if any), attributes in order, children and text. */
    static final class El {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<El> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        El(String name) {
            this.name = name;
        }

        String attr(String key) {
            return attrs.get(key);
        }

        El attr(String key, String value) {
            if (value == null) {
                attrs.remove(key);
            } else {
                attrs.put(key, value);
            }
            return this;
        }

        String ns() {
            return attrs.get("xmlns");
        }

        El child(String name) {
            for (El c : children) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            return null;
        }

        El child(String name, String ns) {
            for (El c : children) {
                if (c.name.equals(name) && ns.equals(c.ns())) {
                    return c;
                }
            }
            return null;
        }

        /** Text of a direct child, or null. */
        String childText(String name) {
            El c = child(name);
            return c == null ? null : c.text.toString();
        }

        El add(El c) {
            children.add(c);
            return this;
        }

        /** Adds a child element with text. */
        El addText(String name, String value) {
            El c = new El(name);
            c.text.append(value);
            children.add(c);
            return this;
        }

        void remove(String name) {
            children.removeIf(c -> c.name.equals(name));
        }

        El copy() {
            El e = new El(name);
            e.attrs.putAll(attrs);
            e.text.append(text);
            for (El c : children) {
                e.children.add(c.copy());
            }
            return e;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            write(b);
            return b.toString();
        }

        void write(StringBuilder b) {
            b.append('<').append(name);
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue(), true)).append('"');
            }
            if (children.isEmpty() && text.length() == 0) {
                b.append("/>");
                return;
            }
            b.append('>');
            b.append(escape(text.toString(), false));
            for (El c : children) {
                c.write(b);
            }
            b.append("</").append(name).append('>');
        }
    }

    static El el(String name, String ns) {
        El e = new El(name);
        if (ns != null) {
            e.attr("xmlns", ns);
        }
        return e;
    }

    static String escape(String s, boolean attr) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append(attr ? "&quot;" : "\""); break;
                case '\'': b.append(attr ? "&apos;" : "'"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** Reads one XMPP stream from bytes. Not thread-safe; one reader per stream (re)start. */
    static final class Reader {
        private final InputStream in;
        private int peeked = -2;

        Reader(InputStream in) {
            this.in = in;
        }

        private int read() throws IOException {
            if (peeked != -2) {
                int c = peeked;
                peeked = -2;
                return c;
            }
            return in.read();
        }

        private int next() throws IOException {
            int c = read();
            if (c < 0) {
                throw new EOFException();
            }
            return c;
        }

        private int peek() throws IOException {
            if (peeked == -2) {
                peeked = in.read();
            }
            if (peeked < 0) {
                throw new EOFException();
            }
            return peeked;
        }

        /**
         * The next top-level thing: the stream header (an El named stream:stream with no
         * children, returned when its start tag ends), a complete element, or an El named
         * "/stream:stream" for the closing tag. Null at end of input.
         */
        El nextTopLevel() throws IOException {
            try {
                while (true) {
                    int c = read();
                    if (c < 0) {
                        return null;
                    }
                    if (c != '<') {
                        continue; // whitespace keep-alives between stanzas
                    }
                    int d = peek();
                    if (d == '?' || d == '!') {
                        skipDecl();
                        continue;
                    }
                    if (d == '/') {
                        next();
                        String name = readName();
                        skipTo('>');
                        return new El("/" + name);
                    }
                    Tag t = readTag();
                    if (t.el.name.equals("stream:stream") || t.el.name.endsWith(":stream") && !t.empty) {
                        return t.el;
                    }
                    if (!t.empty) {
                        readContent(t.el);
                    }
                    return t.el;
                }
            } catch (EOFException e) {
                return null;
            }
        }

        private void skipDecl() throws IOException {
            int first = next();
            if (first == '!' && peek() == '-') {
                skipComment();
                return;
            }
            skipTo('>');
        }

        /** After "<!": a comment up to "-->", or any other declaration up to '>'. */
        private void skipComment() throws IOException {
            if (peek() != '-') {
                skipTo('>');
                return;
            }
            int a = 0, b = 0;
            while (true) {
                int c = next();
                if (c == '>' && a == '-' && b == '-') {
                    return;
                }
                a = b;
                b = c;
            }
        }

        private void skipTo(int end) throws IOException {
            while (next() != end) {
                // skip
            }
        }

        private static final class Tag {
            El el;
            boolean empty;
        }

        /** After '<': name, attributes, and '>' or '/>'. */
        private Tag readTag() throws IOException {
            Tag t = new Tag();
            t.el = new El(readName());
            while (true) {
                int c = next();
                if (c == '>') {
                    return t;
                }
                if (c == '/') {
                    skipTo('>');
                    t.empty = true;
                    return t;
                }
                if (isSpace(c)) {
                    continue;
                }
                StringBuilder key = new StringBuilder().append((char) c);
                while (true) {
                    c = next();
                    if (c == '=' || isSpace(c)) {
                        break;
                    }
                    key.append((char) c);
                }
                while (c != '=') {
                    c = next();
                }
                int q = next();
                while (q != '"' && q != '\'') {
                    q = next();
                }
                ByteArrayOutputStream v = new ByteArrayOutputStream();
                // Raw '<' or '&' inside an attribute value is accepted here and copied into the
                // value, where a conforming XML parser rejects the document.
                while ((c = next()) != q) {
                    v.write(c);
                }
                t.el.attrs.put(key.toString(), unescape(new String(v.toByteArray(), StandardCharsets.UTF_8)));
            }
        }

        private String readName() throws IOException {
            StringBuilder b = new StringBuilder();
            while (true) {
                int c = peek();
                if (isSpace(c) || c == '>' || c == '/') {
                    return b.toString();
                }
                b.append((char) next());
            }
        }

        /** Children and text up to the element's end tag. */
        private void readContent(El parent) throws IOException {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            while (true) {
                int c = next();
                if (c != '<') {
                    text.write(c);
                    continue;
                }
                int d = peek();
                if (d == '!') {
                    next();
                    if (peek() == '[') {
                        // CDATA: <![CDATA[ ... ]]>
                        skipTo('[');
                        skipTo('[');
                        ByteArrayOutputStream cdata = new ByteArrayOutputStream();
                        while (true) {
                            cdata.write(next());
                            byte[] a = cdata.toByteArray();
                            int n = a.length;
                            if (n >= 3 && a[n - 1] == '>' && a[n - 2] == ']' && a[n - 3] == ']') {
                                text.write(a, 0, n - 3);
                                break;
                            }
                        }
                        continue;
                    }
                    skipComment();
                    continue;
                }
                if (d == '?') {
                    skipDecl();
                    continue;
                }
                if (text.size() > 0) {
                    parent.text.append(unescape(new String(text.toByteArray(), StandardCharsets.UTF_8)));
                    text.reset();
                }
                if (d == '/') {
                    next();
                    // The end tag's name is read and discarded, so any end tag closes the current
                    // element, where a conforming XML parser reports a mismatched name as an
                    // error.
                    readName();
                    skipTo('>');
                    if (parent.children.size() > 0 && parent.text.toString().trim().isEmpty()) {
                        parent.text.setLength(0); // indentation between children
                    }
                    return;
                }
                Tag t = readTag();
                parent.children.add(t.el);
                if (!t.empty) {
                    readContent(t.el);
                }
            }
        }

        private static boolean isSpace(int c) {
            return c == ' ' || c == '\t' || c == '\r' || c == '\n';
        }
    }

    /**
     * Unlike a conforming XML parser, which rejects an undefined entity or a malformed character
     * reference, this copies such a reference (for example &foo; or &#xZZ;) through unchanged. A
     * '&' with no later ';' also stays as it is.
     */
    static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi < 0) {
                b.append(c);
                i++;
                continue;
            }
            String ent = s.substring(i + 1, semi);
            switch (ent) {
                case "lt": b.append('<'); break;
                case "gt": b.append('>'); break;
                case "amp": b.append('&'); break;
                case "quot": b.append('"'); break;
                case "apos": b.append('\''); break;
                default:
                    try {
                        int cp = ent.startsWith("#x") ? Integer.parseInt(ent.substring(2), 16)
                                : ent.startsWith("#") ? Integer.parseInt(ent.substring(1)) : -1;
                        if (cp < 0) {
                            b.append(s, i, semi + 1);
                        } else {
                            b.appendCodePoint(cp);
                        }
                    } catch (NumberFormatException e) {
                        b.append(s, i, semi + 1);
                    }
            }
            i = semi + 1;
        }
        return b.toString();
    }
}
