/*
 * Robolectric tests that run a local ad-config server and route the app's HTTP through it as a
 * proxy. Each test accepts the consent dialog and checks which AdView, if any, ends up in the ad
 * layout. Every test sets server before accepting, and the After method stops it.
 */
package com.briterel.schoolbell;

import static com.briterel.schoolbell.SchoolBellTest.accept;
import static com.briterel.schoolbell.SchoolBellTest.adLayout;
import static com.briterel.schoolbell.SchoolBellTest.banner;
import static com.briterel.schoolbell.SchoolBellTest.proxyTo;
import static com.briterel.schoolbell.SchoolBellTest.start;
import static org.junit.Assert.assertEquals;

import adserver.AdConfigServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The banner takes its company and id from the ad-config stand-in in stubs/server.
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    private HttpServer server;

    /**
     * Needs server already set: the proxy port is read from it, and accepting is what starts the
     * banner.
     */
    private SchoolBell accepted() throws Exception {
        proxyTo(server.getAddress().getPort());
        SchoolBell activity = start().get();
        accept(false);
        return activity;
    }

    private SchoolBell acceptedWith(String data_file) throws Exception {
        // Port 0 lets the system choose a free port, which accepted reads back from the server.
        server = AdConfigServer.start(0, data_file);
        return accepted();
    }

    /**
     * Writes the lines to a temporary properties file and returns its path, so a test can have
     * one-off server data.
     */
    private String data(String lines) throws Exception {
        File file = File.createTempFile("ads", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), lines.getBytes("UTF-8"));
        return file.getPath();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void bannerCarriesTheServedId() throws Exception {
        SchoolBell activity = acceptedWith("stubs/server/adserver/ads.properties");
        assertEquals("ca-app-pub-0000000000000000/1000000001", banner(activity).getAdUnitId());
    }

    @Test
    public void commentBeforeTheRootElementStillGivesTheServedId() throws Exception {
        // A hand-made server on the path the app requests, sending a body that AdConfigServer
        // cannot produce.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apps/ad", exchange -> {
            byte[] body = "<!-- ad config --><admob id=\"ca-app-pub-1/2\"/>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        assertEquals("ca-app-pub-1/2", banner(accepted()).getAdUnitId());
    }

    @Test
    public void idZeroKeepsTheDefaultId() throws Exception {
        // The data names only another package, so this app gets admob with id 0, and the banner
        // keeps SchoolBell's own id.
        SchoolBell activity = acceptedWith(data("com.other.app=admob ca-app-pub-1/2\n"));
        assertEquals(SchoolBell._ADMOB_ID, banner(activity).getAdUnitId());
    }

    @Test
    public void otherCompanyAddsNoBanner() throws Exception {
        SchoolBell activity = acceptedWith(data("com.briterel.schoolbell=othernet 12345\n"));
        // A company other than admob gives no AdView at all, so the layout stays empty.
        assertEquals(0, adLayout(activity).getChildCount());
    }

}
