package org.torlerel.pakistan;

import org.junit.rules.ExternalResource;
import org.torlerel.pakistan.stub.StandInServer;

import java.util.Locale;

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
            App.settle();
        } finally {
            server.stop();
            System.clearProperty(HTTPRequestImp.BASE_URL_PROPERTY);
        }
    }
}
