/*
 * Answers an HTTP Digest authentication challenge for an HttpURLConnection. splitAuthFields uses a
 * small front-consuming Tokenizer to parse the WWW-Authenticate header into a map of fields.
 * tryAuth computes the MD5 response from those fields, then returns a fresh connection that
 * carries the Authorization header. bytesToHexString renders every digest as lowercase hex.
 * password_hash computes the same user:realm:pass digest on its own.
 */
package com.norlara.PushCall;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDigestAuth {
    /**
     * Separator characters of the HTTP token grammar, escaped so that they can be placed inside a
     * regex character class.
     */
    private static final String SEPARATORS = "()<>@,;:\\\\\"/\\[\\]?={} \t";
    /**
     * A token is one or more ASCII characters that are neither separators nor control characters.
     */
    private static final Pattern TOKEN_PATTERN =
            Pattern.compile("[[\\p{ASCII}]&&[^" + SEPARATORS + "]&&[^\\p{Cntrl}]]+");
    private static final Pattern EQ_PATTERN = Pattern.compile("=");
    /**
     * A quoted string: characters other than quote or backslash, or a backslash followed by any
     * ASCII character, all between double quotes.
     */
    private static final Pattern TOKEN_QUOTED_PATTERN =
            Pattern.compile("\"([^\"\\\\]|\\\\\\p{ASCII})*\"");
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    /**
     * Linear whitespace: an optional CRLF or LF, followed by spaces or tabs.
     */
    private static final Pattern LWS_PATTERN =
            Pattern.compile("(\r?\n)?[ \t]+");

    /**
     * For example, the header Digest realm="x", nonce=abc yields auth-scheme=Digest, realm=x and
     * nonce=abc. Malformed input throws NoSuchElementException from mustMatch, and duplicate keys
     * keep the last value.
     */
    public static HashMap<String, String> splitAuthFields(String auth_str)
    {
        Tokenizer tokenizer = new Tokenizer(auth_str);
        String key, value;
        HashMap<String, String> map;

        map = new HashMap<String, String>();
        // If the header does not start with a token, the auth-scheme is stored as null.
        map.put("auth-scheme", tokenizer.match(TOKEN_PATTERN));

        while (true) {
            // skip empty fields
            if (tokenizer.match(COMMA_PATTERN) != null) continue;
            if (!tokenizer.hasMore()) return map;

            key = tokenizer.mustMatch(TOKEN_PATTERN);
            tokenizer.mustMatch(EQ_PATTERN);

            value = tokenizer.match(TOKEN_PATTERN);
            if (value == null) {
                String temp = tokenizer.mustMatch(TOKEN_QUOTED_PATTERN);
                // Only the surrounding quotes are removed, so backslash escapes inside the value
                // stay in the string as written.
                value = temp.substring(1, temp.length() - 1);
            }

            map.put(key, value);

            if (tokenizer.hasMore()) {
                // Any text left after a field must begin with a comma, or parsing throws.
                tokenizer.mustMatch(COMMA_PATTERN);
            }
        }
    }

    /**
     * Tries to authenticate to a digest auth server
     */
    static public HttpURLConnection tryAuth(HttpURLConnection conn, String user, String pass) {
        // Returns null if the header is missing or not Digest, if MD5 or ISO-8859-1 is
        // unavailable, or if reopening the URL fails. Otherwise the original connection is
        // disconnected and a new, unsent connection is returned.
        String auth_str = conn.getHeaderField("WWW-Authenticate");
        String response;
        StringBuilder auth_req;
        MessageDigest md;

        if (auth_str == null || !auth_str.startsWith("Digest ")) return null;

        HashMap<String, String> fields = splitAuthFields(auth_str);
        // qop may list several values, such as "auth,auth-int". Only an exact "auth" entry
        // switches to the qop form.
        boolean qopAuth = fields.get("qop") != null && Arrays.asList(fields.get("qop").split("\\s*,\\s*")).contains("auth");
        // The client nonce is a random 64-bit value in hex, and the nonce count is always sent as
        // 00000001.
        String cnonce = Long.toHexString(new SecureRandom().nextLong());

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        try {
            md.reset();
            // response = MD5(HA1:nonce:HA2), or MD5(HA1:nonce:nc:cnonce:auth:HA2) when the server
            // offers qop=auth, where HA1 = MD5(user:realm:pass) and HA2 = MD5(method:uri). Each
            // value is hex-encoded before the next step.
            md.update((user + ":" + fields.get("realm") + ":" + pass).getBytes("ISO-8859-1"));
            String a1 = bytesToHexString(md.digest());
            md.reset();
            // getFile returns the path plus any query string, and the same value is sent as the
            // uri field.
            md.update((conn.getRequestMethod() + ":" + conn.getURL().getFile()).getBytes("ISO-8859-1"));
            String a2 = bytesToHexString(md.digest());
            md.reset();
            md.update((a1 + ":" + fields.get("nonce") + (qopAuth ? ":00000001:" + cnonce + ":auth:" : ":") + a2).getBytes("ISO-8859-1"));
            response = bytesToHexString(md.digest());
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        auth_req = new StringBuilder("Digest ");
        auth_req.
                append("username").append("=\"").append(user).append("\",").
                append("realm").append("=\"").append(fields.get("realm")).append("\",").
                append("nonce").append("=\"").append(fields.get("nonce")).append("\",").
                append("uri").append("=\"").append(conn.getURL().getFile()).append("\",").
                append("response").append("=\"").append(response).append("\"");
        if (qopAuth) auth_req.append(",qop=auth,nc=00000001,cnonce=\"").append(cnonce).append("\"");
        // opaque is echoed back only when the server sent it.
        if (fields.get("opaque") != null) auth_req.append(",opaque=\"").append(fields.get("opaque")).append("\"");

        try {
            HttpURLConnection authConn = (HttpURLConnection) conn.getURL().openConnection();
            authConn.addRequestProperty("Authorization", auth_req.toString());
            conn.disconnect();
            return authConn;
        } catch (IOException e) {
            return null;
        }
    }

    private static final String HEX_LOOKUP = "0123456789abcdef";

    /**
     * The mask drops the sign extension of the byte. For example, byte 0xA7 (-89) gives 0xA0>>4 =
     * 10, which is 'a', and 0x07, which is '7', so the output is "a7".
     */
    public static String bytesToHexString(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(HEX_LOOKUP.charAt((b & 0xF0) >> 4));
            builder.append(HEX_LOOKUP.charAt((b & 0x0F) >> 0));
        }
        return builder.toString();
    }

    /**
     * Same HA1 as the first step of tryAuth. Returns an empty string if hashing fails.
     */
    static public String password_hash(String user, String realm, String pass) {
        String A1 = "";
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update((user + ":" + realm + ":" + pass).getBytes("ISO-8859-1"));

            A1 = bytesToHexString(md.digest());
        } catch (NoSuchAlgorithmException|UnsupportedEncodingException e) {
        }

        return A1;
    }

    /**
     * Holds the unparsed tail of the header. Every successful match cuts its text off the front.
     */
    private static class Tokenizer {
        private String remaining;

        public Tokenizer(String str)
        {
            remaining = str;
        }

        private void skipSpaces()
        {
            Matcher m = LWS_PATTERN.matcher(remaining);

            // lookingAt anchors at the start, so whitespace is only skipped when it comes first.
            if (!m.lookingAt()) return;

            remaining = remaining.substring(m.group().length());
        }

        public String match(Pattern p)
        {
            skipSpaces();
            Matcher m = p.matcher(remaining);

            // A non-match consumes nothing except the leading whitespace that was already skipped.
            if (!m.lookingAt()) return null;

            remaining = remaining.substring(m.group().length());
            return m.group();
        }

        public String mustMatch(Pattern p)
        {
            String rc = match(p);
            if (rc == null) throw new NoSuchElementException();
            return rc;
        }

        public boolean hasMore()
        {
            skipSpaces();
            return remaining.length() > 0;
        }
    }
}
