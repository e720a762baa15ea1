/*
 * Tests HTTPRequestImp, which keeps the outcome of a call in static state read through getters:
 * token, status code, request status, parsed object or array, and error message. Each test makes a
 * call and then reads that state. signIn posts the login form with the password as MD5 hex, made
 * by Session.getMD5Hex, and later calls send the token it kept. The last test points the client at
 * a local server that answers every request with 500.
 */
package org.torlerel.pakistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestImpTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    static void signIn(String userName, String password) throws Exception {
        List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("UserName", userName),
                new BasicNameValuePair("Password", Session.getMD5Hex(password)));
        // Login goes through post rather than post_new; its answer gives the token the first test
        // checks.
        HTTPRequestImp.post("login/", form, false, false);
    }

    @Test
    public void signInKeepsTheTokenThatLaterCallsSend() throws Exception {
        signIn("agent1", "agent123");
        assertFalse(HTTPRequestImp.isHasError());
        // The kept token has the cookie-style name=value form.
        assertTrue(HTTPRequestImp.getToken().startsWith("AuthenticationToken="));
        // The parsed login answer holds the role, which is 2 for this account.
        assertEquals(2, HTTPRequestImp.getJson().getInt("UserRole"));

        // A null form is accepted for calls that need no parameters.
        HTTPRequestImp.post_new("getpendingpollingstations/", null, true, true);
        assertEquals(200, HTTPRequestImp.getStatusCode());
        // -1 is the request status when the answer is a plain array, unlike the status numbers in
        // the tests below.
        assertEquals(-1, HTTPRequestImp.getRequestStatus());
        assertEquals("Girls Primary School Hayatabad", HTTPRequestImp.getJarray().getJSONObject(0).getString("Name"));
    }

    @Test
    public void callWithoutSignInIsASessionExpired() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HTTPRequestImp.post_new("getpendingpollingstations/", null, true, true);
        // Without signing in first, the request status is 7, which getParsedStatus maps to the
        // session-expired message.
        assertEquals(7, HTTPRequestImp.getRequestStatus());
        assertEquals(context.getString(R.string.error_session_exp), HTTPRequestImp.getParsedStatus(context));
    }

    @Test
    public void statusObjectInPlaceOfAnArrayIsThatStatus() throws Exception {
        signIn("agent1", "agent123");
        // Station 99 is unknown, so this array call gets a status object instead, read as status
        // 13.
        HTTPRequestImp.post_new("getcandidates/",
                Arrays.<NameValuePair>asList(new BasicNameValuePair("pollingStation", "99")), true, true);
        assertEquals(13, HTTPRequestImp.getRequestStatus());
    }

    @Test
    public void answerOtherThan200IsAnError() throws Exception {
        signIn("agent1", "agent123");
        // An unknown path gets 404, and the error message is just that code as text.
        HTTPRequestImp.post_new("no-such-call/", null, true, true);
        assertEquals(404, HTTPRequestImp.getStatusCode());
        assertTrue(HTTPRequestImp.isHasError());
        assertEquals("404", HTTPRequestImp.getErrorMsg());
    }

    @Test
    public void signInAnsweredOtherThan200StaysAnErrorWhateverItsBody() throws Exception {
        // Port 0 takes any free port. This server answers every path with 500, a token cookie and
        // a valid "{}" body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Set-Cookie", "AuthenticationToken=expired");
                // 2 is the byte length of the "{}" body written below.
                exchange.sendResponseHeaders(500, 2);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("{}".getBytes("UTF-8"));
                }
            }
        });
        failing.start();
        // Points the client at this server through the system property it reads its base URL from.
        System.setProperty(HTTPRequestImp.BASE_URL_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            HTTPRequestImp.post("login/", null, false, false);
        } finally {
            // Stopped in finally with no delay, so the port is freed even if post throws.
            failing.stop(0);
        }
        // Neither the cookie nor the parseable body turns the 500 into success; the message is the
        // code.
        assertTrue(HTTPRequestImp.isHasError());
        assertEquals("500", HTTPRequestImp.getErrorMsg());
    }
}
