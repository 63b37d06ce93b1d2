/*
 * Stand-in for the desktop server that the app finds and opens. The real server is a host program
 * and is not rebuilt here. This one advertises one mDNS service over JmDNS on 127.0.0.1 with TXT
 * WebSocketSupport=true, port 45000, and serves the files of a folder over HTTP on
 * 127.0.0.1:45000. Run: DesktopServer SERVICE_TYPE NAME FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Collections;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class DesktopServer implements Closeable {
    public static final int PORT = 45000;
    private final JmDNS jmdns;
    private HttpServer httpServer;

    /** Advertises the service under name; serve starts the HTTP side. */
    public DesktopServer(String serviceType, String name) throws IOException {
        jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), name);
        jmdns.registerService(ServiceInfo.create(serviceType, name, PORT, 0, 0,
                Collections.singletonMap("WebSocketSupport", "true")));
    }

    public DesktopServer serve(final File folder) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        httpServer.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(file.getName()));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        httpServer.start();
        return this;
    }

    @Override
    public void close() throws IOException {
        jmdns.unregisterAllServices();
        jmdns.close();
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    public static void main(String[] args) throws IOException {
        new DesktopServer(args[0], args[1]).serve(new File(args[2]));
        System.out.println("Serving " + args[2] + " as '" + args[1] + "' on http://127.0.0.1:" + PORT);
    }
}
