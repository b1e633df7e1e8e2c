/*
 * Stand-in of the CDN's EdgeGrid diagnostic-tools API, for tests and the example only: the real
 * API cannot be reached from here. JDK only; run with
 *   java stubs/CdnApiStub.java <port> <PKCS12 keystore> <keystore password>
 * It serves, over HTTPS,
 *   GET /diagnostic-tools/v1/verifycdnip?ip=...
 *   GET /diagnostic-tools/v2/ip-addresses/{ip}/is-cdn-ip
 * and answers {"isCdnIp": true|false} from the CDN_RANGES below, 400 for a malformed IP and 401
 * when the request carries no EdgeGrid Authorization header. The signature itself is not checked.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CdnApiStub {

    /** CDN ranges in CIDR form. */
    private static final String[] CDN_RANGES = {"23.32.0.0/11", "104.64.0.0/10", "184.24.0.0/13"};

    private static final Pattern V1 = Pattern.compile("/diagnostic-tools/v1/verifycdnip");
    private static final Pattern V2 = Pattern.compile("/diagnostic-tools/v2/ip-addresses/([^/]*)/is-cdn-ip");
    private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/diagnostic-tools/", CdnApiStub::handle);
        server.start();
        System.out.println("CDN API stand-in on https://localhost:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String ip = null;
        Matcher v2 = V2.matcher(path);
        if (V1.matcher(path).matches() && query != null && query.startsWith("ip=")) {
            ip = query.substring(3);
        } else if (v2.matches()) {
            ip = v2.group(1);
        } else {
            reply(exchange, 404, "{\"title\": \"Not Found\"}");
            return;
        }
        if (auth == null || !auth.startsWith("EG1-HMAC-SHA256 ")) {
            reply(exchange, 401, "{\"title\": \"Not authorized\"}");
            return;
        }
        Long address = toLong(ip);
        if (address == null) {
            reply(exchange, 400, "{\"title\": \"Invalid IP address\"}");
            return;
        }
        reply(exchange, 200, "{\"isCdnIp\": " + isCdnIp(address) + "}");
    }

    private static boolean isCdnIp(long address) {
        for (String range : CDN_RANGES) {
            String[] cidr = range.split("/");
            int bits = Integer.parseInt(cidr[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((address & mask) == (toLong(cidr[0]) & mask)) {
                return true;
            }
        }
        return false;
    }

    /** The dotted IPv4 address as a number, or null when it is malformed. */
    private static Long toLong(String ip) {
        Matcher m = IPV4.matcher(ip);
        if (!m.matches()) {
            return null;
        }
        long result = 0;
        for (int i = 1; i <= 4; i++) {
            int octet = Integer.parseInt(m.group(i));
            if (octet > 255) {
                return null;
            }
            result = (result << 8) + octet;
        }
        return result;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
