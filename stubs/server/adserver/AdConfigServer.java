// Stand-in for the ad-config server that arAd2 asks (http://apps-host.example/apps/ad), which can't
// be had here. GET /apps/ad?app=PACKAGE answers <COMPANY id="AD_UNIT_ID"/> from a data file whose
// lines read PACKAGE=COMPANY AD_UNIT_ID; an unknown app gets <admob id="0"/>.
// Run: java stubs/server/adserver/AdConfigServer.java PORT [DATA_FILE]
// and point the app's JVM at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AdConfigServer {

    public static HttpServer start(int port, String data_file) throws IOException {
        Properties ads = new Properties();
        try (Reader reader = new FileReader(data_file)) {
            ads.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps/ad", exchange -> {
            String app = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("app=")) {
                    app = URLDecoder.decode(param.substring(4), "UTF-8");
                }
            }
            String[] ad = ads.getProperty(app, "admob 0").trim().split("\\s+");
            byte[] body = ("<" + ad[0] + " id=\"" + ad[1] + "\"/>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        String data_file = args.length > 1 ? args[1] : "stubs/server/adserver/ads.properties";
        HttpServer server = start(Integer.parseInt(args[0]), data_file);
        System.out.println("ad-config stand-in on port " + server.getAddress().getPort() + ", data " + data_file);
    }

}
