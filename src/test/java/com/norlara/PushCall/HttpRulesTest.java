/*
 * Tests of the HTTP rules behind the bind and push-ratio requests: parsing a digest challenge,
 * building the Authorization answer, the HA1 hash, how cgi_port picks the port, and sending
 * nothing when a field is empty. The bind and update tests go to ServerTest's server, while the
 * answer test uses a Challenged connection that never opens a socket.
 */
package com.norlara.PushCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class HttpRulesTest extends ServerTest {
    @Test
    public void challengeParsing() {
        // The scheme goes under "auth-scheme". The empty element between the two commas and the
        // CRLF with its leading space are skipped, and nonce may be unquoted. A comma inside
        // quotes stays in the value, and the second realm replaces the first.
        Map<String, String> fields = HttpDigestAuth.splitAuthFields("Digest realm=\"door.example\",, nonce=abc ,\r\n realm=\"last, kept\"");
        Map<String, String> expected = new HashMap<>();
        expected.put("auth-scheme", "Digest");
        expected.put("realm", "last, kept");
        expected.put("nonce", "abc");
        assertEquals(expected, fields);
        // Three malformed forms: a name without =, two pairs with no comma between them, and an
        // unclosed quote. Each must throw NoSuchElementException, and fail marks any string that
        // parsed.
        for (String malformed : new String[] { "Digest realm", "Digest realm=\"x\" nonce=y", "Digest realm=\"open" }) {
            try {
                HttpDigestAuth.splitAuthFields(malformed);
                fail(malformed);
            } catch (NoSuchElementException e) {
                // expected
            }
        }
    }

    private static String md5(String text) throws Exception {
        // Hex of MD5 over the ISO-8859-1 bytes, matching how the expected response is built below.
        return HttpDigestAuth.bytesToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1")));
    }

    /** A connection that only holds what it is given, and is challenged for qop and with an opaque. */
    private static class Challenged extends HttpURLConnection {
        Challenged(URL url) {
            super(url);
        }

        @Override
        public String getHeaderField(String name) {
            // Every header name gets the same challenge, which offers two qop values and an
            // opaque.
            return "Digest realm=\"door.example\", qop=\"auth,auth-int\", nonce=\"n1\", opaque=\"o1\"";
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    @Test
    public void answerToAQopChallengeCountsItsNonceAndEchoesTheOpaque() throws Exception {
        // A custom URLStreamHandler makes the URL open a Challenged connection, so tryAuth reads
        // the challenge without any network.
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new Challenged(url);
            }
        };
        HttpURLConnection challenged = (HttpURLConnection) new URL(null, "http://127.0.0.1/fs-control/bind", handler).openConnection();
        challenged.setRequestMethod("PUT");
        Map<String, String> answer = HttpDigestAuth.splitAuthFields(
                HttpDigestAuth.tryAuth(challenged, "200", "0000").getRequestProperty("Authorization"));
        assertEquals("o1", answer.get("opaque"));
        assertEquals("auth", answer.get("qop"));
        // The expected response is MD5(HA1:nonce:nc:cnonce:qop:HA2), with HA2 = MD5(method:path).
        // nc and cnonce are taken from the answer itself, since the client picks them.
        assertEquals(md5(HttpDigestAuth.password_hash("200", "door.example", "0000") + ":n1:" + answer.get("nc") + ":"
                + answer.get("cnonce") + ":auth:" + md5("PUT:/fs-control/bind")), answer.get("response"));
    }

    @Test
    public void passwordHashIsHa1() {
        // RFC 2617's example
        assertEquals("93f6d63f63019171263d2eef11aeea09", HttpDigestAuth.password_hash("Mufasa", "testrealm@host.com", "Circle Of Life"));
    }

    @Test
    public void cgiPortReplacesTheServersPortUnless80Or0() {
        String port = Integer.toString(server.getPort());
        // Three cases: a server with no port and cgi_port set to the server's port; a server with
        // its port and cgi_port 80; and the same with cgi_port 0. In each case both requests must
        // reach the server.
        for (String[] serverAndCgiPort : new String[][] { { "127.0.0.1", port }, { "127.0.0.1:" + port, "80" }, { "127.0.0.1:" + port, "0" } }) {
            prefs().edit().putString("server", serverAndCgiPort[0]).putString("cgi_port", serverAndCgiPort[1])
                    .putString("password", "0000").commit();
            assertTrue(serverAndCgiPort[0] + " " + serverAndCgiPort[1], TaskBind.doBind(app, "token"));
            assertTrue(TaskUpdatePushRatio.doUpdate(app, "door", "200", "missed_call", "2026-12-01 08:30:00"));
            // Puts the extension back with password 0000 before the next case.
            server.addExtension("door.example", "200", "0000");
        }
        // cgi_port 1 replaces the server's working port, so the update cannot reach it and returns
        // false.
        prefs().edit().putString("server", "127.0.0.1:" + port).putString("cgi_port", "1").commit();
        assertFalse(TaskUpdatePushRatio.doUpdate(app, "door", "200", "missed_call", "2026-12-01 08:30:00"));
    }

    @Test
    public void emptyFieldsSendNothing() {
        // An empty token sends nothing. An empty domain, an empty date or an empty first argument
        // likewise make both calls return false, with the server recording neither a push ratio
        // nor a push key.
        assertFalse(TaskBind.doBind(app, ""));
        assertNull(extension().pushKey);
        prefs().edit().putString("domain", "").commit();
        assertFalse(TaskBind.doBind(app, "token"));
        assertFalse(TaskUpdatePushRatio.doUpdate(app, "door", "200", "missed_call", "2026-12-01 08:30:00"));
        prefs().edit().putString("domain", "door.example").commit();
        assertFalse(TaskUpdatePushRatio.doUpdate(app, "door", "200", "missed_call", ""));
        assertFalse(TaskUpdatePushRatio.doUpdate(app, "", "200", "missed_call", "2026-12-01 08:30:00"));
        assertTrue(server.pushRatios.isEmpty());
        assertNull(extension().pushKey);
    }
}
