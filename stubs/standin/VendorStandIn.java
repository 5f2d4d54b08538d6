/*
 * Stand-in for the vendor's licence and diagnostics servers, for tests and local runs only. It is
 * not the vendor's server and grants nothing: the licence endpoints (redeem, check/restore
 * subscription, extend, deactivate) always refuse; the diagnostics endpoint appends what it
 * receives to diagnostics.log in the data folder and answers success; the product-id endpoint
 * serves stubs/product-id.json. The path of every request is appended to requests.log there.
 * It listens on 127.0.0.1 only, port 80 (http) and 443 (https, self-signed certificate from
 * stand-in.p12 in the data folder, made with keytool if missing).
 * The app's host names reach it through -Djdk.net.hosts.file=stubs/hosts.
 *
 * Run by hand:  java stubs/standin/VendorStandIn.java target/stand-in   (needs rights to bind ports 80/443)
 * Tests run it as a child process (src/test/java/standin/StandIn.java) with a last argument
 * --until-stdin-closes, so it ends with the test run. It prints "ready" once it listens.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorStandIn {
    static final String PASSWORD = "changeit";
    static final String REFUSAL = "{\"success\":\"0\",\"error_message\":\"refused by stand-in\"}";

    private static File dataDir;

    public static void main(String[] args) throws Exception {
        dataDir = new File(args.length > 0 ? args[0] : "target/stand-in");
        dataDir.mkdirs();
        File keystore = new File(dataDir, "stand-in.p12");
        if (!keystore.exists()) makeKeystore(keystore);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", VendorStandIn::handle);
        https.createContext("/", VendorStandIn::handle);
        http.start();
        https.start();
        System.out.println("ready");

        if (args.length > 1 && args[1].equals("--until-stdin-closes")) {
            while (System.in.read() != -1) { }
            System.exit(0);
        }
    }

    private static void makeKeystore(File keystore) throws Exception {
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", keystore.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "stand-in", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.vendor.example",
                "-ext", "SAN=dns:www.vendor.example,dns:www.diagnostics.example")
                .inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        append("requests.log", path);
        int status = 200;
        byte[] answer;
        switch (path) {
            case "/inapp/tpdf_redeem_code_1_12.php":
            case "/inapp/tpdf_check_subscription_1_10_2.php":
            case "/inapp/tplus_extend_subscription_android.php":
            case "/inapp/tpdf_deactivate_code.php":
                answer = REFUSAL.getBytes(StandardCharsets.UTF_8);
                break;
            case "/inapp/tpdf.json":
                answer = Files.readAllBytes(Paths.get("stubs", "product-id.json"));
                break;
            case "/tsnetwork/ts_diagnostics_v3.php":
                append("diagnostics.log", new String(body, StandardCharsets.UTF_8));
                answer = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
                break;
            default:
                status = 404;
                answer = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static synchronized void append(String file, String line) throws IOException {
        Files.write(new File(dataDir, file).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
