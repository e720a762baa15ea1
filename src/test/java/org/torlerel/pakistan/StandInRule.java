package org.torlerel.pakistan;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.torlerel.pakistan.stub.StandInServer;

import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server on a free port of this machine and points the app at it, signed out;
 * afterwards lets the test's background tasks end, so that none reaches into the next test.
 */
public class StandInRule extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(0);
        System.setProperty(HTTPRequestImp.BASE_URL_PROPERTY, server.getBaseUrl());
        HTTPRequestImp.setToken(null);
        HTTPRequestImp.setSessionId(null);
        Session.setUserDTO(null);
        Session.setConsumerDTO(null);
        Session.setLocaleSettings(new Locale("en"));
    }

    @Override
    protected void after() {
        try {
            FutureTask<Void> queued = new FutureTask<>(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
            AsyncTask.SERIAL_EXECUTOR.execute(queued);
            queued.get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            server.stop();
            System.clearProperty(HTTPRequestImp.BASE_URL_PROPERTY);
        }
    }
}
