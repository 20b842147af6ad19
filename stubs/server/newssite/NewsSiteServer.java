/*
 * Stand-in for the news website, which no run or test may reach: serves the sample files of
 * stubs/news-site (news list, article pages, dictionaries, mp3 and images) over HTTP on this
 * machine, on a free port of localhost.
 */
package newssite;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class NewsSiteServer {
    public static final File ROOT = new File("stubs/news-site");

    private final HttpServer server;

    private NewsSiteServer(HttpServer server) {
        this.server = server;
    }

    public static NewsSiteServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(ROOT, exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(ROOT.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new NewsSiteServer(server);
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "application/json; charset=utf-8";
    }

    /** The address of the news list, the one setting that points the app at this site. */
    public String dataFileUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/news-list.json";
    }

    public void stop() {
        server.stop(0);
    }
}
