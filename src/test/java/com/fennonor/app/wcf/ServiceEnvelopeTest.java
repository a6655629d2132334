/*
 * Checks the reply rules shared by services: a non-zero result goes to onFailed with its reason, a
 * reply lacking a result is a parse error, an HTTP error is a network failure, and cancel drops
 * the next reply. The answer() server takes the backend's place by setting BaseService.BACKEND to
 * its own port.
 */
package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennonor.mycardtoon.activity.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The reply rules every service shares, shown through CommentService and AccountService. */
public class ServiceEnvelopeTest extends ServiceTestBase {

    /** A server that gives every request the same answer; the services are pointed at it. */
    HttpServer answer(final int status, String body) throws Exception {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // backend setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The length is sent before the body so the client reads exactly these bytes, and
            // close ends the exchange.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty(BaseService.BACKEND, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void aResultOtherThanZeroReachesOnFailedWithTheReason() throws Exception {
        loginDemo();
        Reply refused = new Reply();
        // Blank content is refused by the backend, and its reason reaches onFailed as the message.
        new CommentService(context).addComment("me", " ", post(refused));
        assertEquals("内容不能为空", failed(refused));
        Reply sent = new Reply();
        new CommentService(context).addComment("me", "Nice app", post(sent));
        assertEquals(context.getString(R.string.submit_feedback_success), ok(sent));
    }

    @Test
    public void aReplyWithoutResultIsAParseError() throws Exception {
        HttpServer server = answer(200, "{\"reason\":\"no result here\"}");
        try {
            Reply r = new Reply();
            new CommentService(context).addComment("me", "hello", post(r));
            // The status is 200, yet without a result field the reply goes to onFailed as a parse
            // error.
            assertEquals("JSON 解析错误", failed(r));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anHttpErrorIsReportedAsANetworkFailure() throws Exception {
        HttpServer server = answer(500, "down");
        try {
            Reply r = new Reply();
            new CommentService(context).addComment("me", "hello", post(r));
            assertEquals(context.getString(R.string.network_connection_isfailed), failed(r));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancelKeepsThePendingReplyFromTheListenerOnly() throws Exception {
        loginDemo();
        AccountService service = new AccountService(context);
        service.cancel();
        Reply dropped = new Reply();
        service.getBalance(post(dropped));
        // The loop idles the main looper until the dropped reply has cleared isInterrupt, at most
        // 1000 rounds of 10 ms, about ten seconds.
        for (int i = 0; i < 1000 && service.isInterrupt; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("the reply never came", service.isInterrupt);
        // The listener was never called for the cancelled request, while the next call below is
        // delivered as usual.
        assertNull(dropped.args);

        Reply next = new Reply();
        service.getBalance(post(next));
        ok(next);
    }
}
