package org.torlerel.pakistan;

import org.junit.rules.ExternalResource;
import org.torlerel.pakistan.stub.StandInServer;

/**
 * Starts the stand-in server on a free port of this machine and points the app at it, signed out.
 */
public class StandInRule extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(0);
        System.setProperty(HTTPRequestImp.BASE_URL_PROPERTY, server.getBaseUrl());
        HTTPRequestImp.setToken(null);
        HTTPRequestImp.setSessionId(null);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(HTTPRequestImp.BASE_URL_PROPERTY);
    }
}
