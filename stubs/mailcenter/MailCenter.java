/*
 * Stand-in for the publisher's mail center, a server that can't be had here. An HTTP server on
 * the loopback address: GET /Mailcenter.aspx records the mail it is asked to send (appid, to,
 * wtsend, Sendername, sender), prints it and answers 200; any other path, or a request without
 * "to", gets an error status. The program reaches it through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>). Run: java mailcenter.MailCenter <port>
 */
package mailcenter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class MailCenter {
    /** Each recorded mail: its query parameters by name. */
    public static final Vector received = new Vector();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", MailCenter::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        if (exchange.getRequestURI().getPath().equals("/Mailcenter.aspx")) {
            // Letters left raw in the query arrive as UTF-8 bytes, which the server reads as Latin-1.
            String query = exchange.getRequestURI().getRawQuery();
            Map mail = parameters(query == null ? null : new String(query.getBytes("ISO-8859-1"), "UTF-8"));
            status = mail.containsKey("to") ? 200 : 400;
            if (status == 200) {
                received.addElement(mail);
                System.out.println("mail center: " + mail);
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static Map parameters(String query) throws UnsupportedEncodingException {
        Map result = new HashMap();
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int equals = pairs[i].indexOf('=');
            if (equals > 0) {
                result.put(pairs[i].substring(0, equals), URLDecoder.decode(pairs[i].substring(equals + 1), "UTF-8"));
            }
        }
        return result;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("mail center listening on 127.0.0.1:" + port);
    }
}
