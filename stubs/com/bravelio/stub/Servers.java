// Stand-in for the servers the app names that cannot be had here (age gate, e-mail sign-up, firmware CMS, the SDK's
// stats ingress): one HTTPS server on 127.0.0.1:443, plus the address the internet check connects to.
package com.bravelio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Started once for a test run (a surefire listener, named in pom.xml). Host names reach it through the hosts file
 * (stubs/hosts, -Djdk.net.hosts.file); its certificate is made by the build (target/srv.p12) and trusted through
 * -Djavax.net.ssl.trustStore. Its data are in stubs/servers: the age gate per country and the firmware images;
 * sign-ups are kept in the file -Djams.signUps names.
 */
public class Servers extends RunListener {
    static final String FIRMWARE_PATH = "/api/v1/products/specdrums/content_packs/nordic_main_app_ota/versions/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Gson gson = new Gson();
    private static boolean started;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("jams.serverKeystore", "target/srv.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Initialise the JDK's TLS tables now: once Robolectric puts Conscrypt first among the providers they fail.
        ssl.createSSLEngine();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Servers::handle);
        server.start();
        // The internet check only opens a TCP connection: accept and close.
        ServerSocket reachable = new ServerSocket(53, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try (Socket ignored = reachable.accept()) {
                    // reachable
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        started = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (host.equals("agecheck.toyco.example") && path.equals("/") && method.equals("GET")) {
                ageGate(exchange);
            } else if (host.equals("api.toyco.example") && path.equals("/v2/signups/signup/") && method.equals("POST")) {
                signUp(exchange);
            } else if (host.equals("cms-api.firmware-host.example") && method.equals("GET")) {
                firmware(exchange, host, path);
            } else if (host.startsWith("warehouse") && path.startsWith("/api/v1/ingress") && method.equals("POST")) {
                gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                send(exchange, 200, "{}");
            } else {
                send(exchange, 404, "{\"message\":\"Not found\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"message\":\"Bad request\"}");
        }
    }

    /** The age gate of the country the request comes from (a setting here: jams.country, else the data's own). */
    private static void ageGate(HttpExchange exchange) throws IOException {
        JsonObject data = gson.fromJson(read(new File(dataDir(), "agegate.json")), JsonObject.class);
        String country = System.getProperty("jams.country", data.get("country").getAsString());
        JsonObject gates = data.getAsJsonObject("ageGates");
        if (!gates.has(country)) {
            send(exchange, 404, "{\"message\":\"Unknown country\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("AgeGate", gates.get(country).getAsInt());
        answer.addProperty("Country", country);
        send(exchange, 200, answer.toString());
    }

    private static void signUp(HttpExchange exchange) throws IOException {
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String email = body.get("email").getAsString().trim().toLowerCase();
        if (!EMAIL.matcher(email).matches() || !body.has("events") || !body.has("thirteen_or_over")) {
            send(exchange, 400, "{\"message\":\"Invalid sign-up\"}");
            return;
        }
        String sid;
        boolean known;
        synchronized (Servers.class) {
            // Sign-ups are kept in a file: e-mail = sign-up id.
            File file = new File(System.getProperty("jams.signUps", "target/signups.properties"));
            Properties signUps = new Properties();
            if (file.isFile()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    signUps.load(in);
                }
            }
            known = signUps.containsKey(email);
            if (!known) {
                signUps.setProperty(email, UUID.randomUUID().toString());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    signUps.store(out, "e-mail sign-ups");
                }
            }
            sid = signUps.getProperty(email);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("sid", sid);
        answer.addProperty("message", known ? "Already signed up" : "Signed up");
        send(exchange, 200, answer.toString());
    }

    /** Published versions are the images in stubs/servers/firmware, named <major>.<minor>.<revision>.zip. */
    private static void firmware(HttpExchange exchange, String host, String path) throws IOException {
        File folder = new File(dataDir(), "firmware");
        if (path.startsWith("/files/")) {
            File image = new File(folder, path.substring("/files/".length()));
            if (image.getParentFile().equals(folder) && image.isFile()) {
                send(exchange, 200, Files.readAllBytes(image.toPath()), "application/zip");
            } else {
                send(exchange, 404, "{\"message\":\"No such file\"}");
            }
            return;
        }
        if (!path.startsWith(FIRMWARE_PATH)) {
            send(exchange, 404, "{\"message\":\"Not found\"}");
            return;
        }
        String name = path.substring(FIRMWARE_PATH.length());
        List<String> versions = new ArrayList<>();
        String[] files = folder.list();
        for (String file : files == null ? new String[0] : files) {
            if (file.matches("\\d+\\.\\d+\\.\\d+\\.zip")) versions.add(file.substring(0, file.length() - 4));
        }
        if (name.equals("published")) {
            JsonObject answer = new JsonObject();
            answer.add("versions", gson.toJsonTree(versions));
            send(exchange, 200, answer.toString());
        } else if (versions.contains(name)) {
            String url = "https://" + host + "/files/" + name + ".zip";
            send(exchange, 200, "{\"version\":\"" + name + "\",\"variants\":[{\"name\":\"nordic\",\"assets\":[{\"url\":\"" + url + "\"}]}]}");
        } else {
            send(exchange, 404, "{\"message\":\"Unknown version\"}");
        }
    }

    private static File dataDir() {
        return new File(System.getProperty("jams.serverData", "stubs/servers"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
