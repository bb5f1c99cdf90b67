package vendor;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's web services (webservices.vendor.example) and the forms service
 * (webservices.mobileforms.example): one HTTPS server on 127.0.0.1:443 that stubs/hosts points
 * both names at. It works on the data files in stubs/data and keeps its state while it runs.
 */
public class VendorServer
{
    static final String DATA = "stubs/data/";
    static final Gson GSON = new Gson();

    /** Each registration form the server got, as its decoded fields. */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    /** Each card form the server got, as its JSON body. */
    public final List<String> cardForms = Collections.synchronizedList(new ArrayList<>());

    private final HttpsServer server;

    private VendorServer() throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/vendor.p12"))
        {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        // Binds where stubs/hosts puts the vendor's name: 127.0.0.1.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("webservices.vendor.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/register/", exchange -> {
            registrations.add(params(exchange));
            send(exchange, 200, "text/plain", "OK");
        });
        server.createContext("/v1/cardform/", exchange -> {
            cardForms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "application/json", "{\"success\":true}");
        });
        new CatalogService().register(server);
        new EventsService().register(server);
        new AccountsService().register(server);
    }

    /** Starts a server with the data files as they stand. */
    public static VendorServer start() throws Exception
    {
        VendorServer vendorServer = new VendorServer();
        vendorServer.server.start();
        return vendorServer;
    }

    public void stop()
    {
        server.stop(0);
    }

    static String readData(String name) throws IOException
    {
        return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
    }

    /** The query string's and the form body's fields, decoded. */
    static Map<String, String> params(HttpExchange exchange) throws IOException
    {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&"))
        {
            int equals = part.indexOf('=');
            if (equals > 0)
                fields.put(URLDecoder.decode(part.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(part.substring(equals + 1), "UTF-8"));
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException
    {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, Object answer) throws IOException
    {
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }
}
