/*
 * Stand-in for Dropbox's API server (api.dropboxapi.com / content.dropboxapi.com), which can't
 * be reached from this machine. It serves, over plain HTTP on 127.0.0.1, the four calls that
 * the app's Dropbox SDK client makes (current account, file metadata, download, upload), with
 * the files kept in a folder on this machine and one access token that it accepts.
 * The app reaches it through LocalHttpRequestor when the system property
 * "lifestrategy.dropbox.url" names it (see DropboxSyncTask.createClient).
 */
package localdropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every request under /2/ on a loopback port that the system picks, and checks the bearer
 * token before it dispatches on the path. A file's path is read with a regex from the JSON body
 * (get_metadata) or from the Dropbox-API-Arg header (download, upload), and only its last name is
 * kept, so every file sits directly in the one folder.
 */
public class LocalDropboxServer {

    private static final Pattern PATH = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]*)\"");

    private final File folder;
    private final String accessToken;
    private final HttpServer server;

    public LocalDropboxServer(File folder, String accessToken) throws IOException {
        this.folder = folder;
        this.accessToken = accessToken;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/2/", this::handle);
        server.start();
    }

    /** The base URL to set as "lifestrategy.dropbox.url". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File getFolder() {
        return folder;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (!("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
            return;
        }
        String call = exchange.getRequestURI().getPath();
        String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        if (call.equals("/2/users/get_current_account")) {
            send(exchange, 200, account());
        } else if (call.equals("/2/files/get_metadata")) {
            File file = file(new String(body, StandardCharsets.UTF_8));
            if (file.isFile()) {
                send(exchange, 200, metadata(file));
            } else {
                notFound(exchange);
            }
        } else if (call.equals("/2/files/download")) {
            File file = file(arg);
            if (!file.isFile()) {
                notFound(exchange);
                return;
            }
            exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            sendBytes(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (call.equals("/2/files/upload")) {
            File file = file(arg);
            Files.write(file.toPath(), body);
            send(exchange, 200, metadata(file));
        } else {
            send(exchange, 400, "Unknown call " + call);
        }
    }

    private File file(String json) {
        Matcher matcher = PATH.matcher(json == null ? "" : json);
        String path = matcher.find() ? matcher.group(1) : "";
        // Unlike Dropbox, which keeps folders, this drops any folder part of the path, so
        // "/a/x.txt" and "/b/x.txt" name the same file here.
        return new File(folder, new File(path).getName());
    }

    private static String account() {
        return "{\"account_id\": \"dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\","
                + " \"name\": {\"given_name\": \"Local\", \"surname\": \"User\", \"familiar_name\": \"Local\","
                + " \"display_name\": \"Local User\", \"abbreviated_name\": \"LU\"},"
                + " \"email\": \"user@localhost\", \"email_verified\": true, \"disabled\": false,"
                + " \"locale\": \"en\", \"referral_link\": \"http://localhost/referrals\", \"is_paired\": false,"
                + " \"account_type\": {\".tag\": \"basic\"},"
                + " \"root_info\": {\".tag\": \"user\", \"root_namespace_id\": \"1\", \"home_namespace_id\": \"1\"}}";
    }

    private static String metadata(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String modified = format.format(new Date(file.lastModified()));
        String path = "/" + file.getName();
        return "{\".tag\": \"file\", \"name\": \"" + file.getName() + "\", \"id\": \"id:" + file.getName() + "\","
                + " \"client_modified\": \"" + modified + "\", \"server_modified\": \"" + modified + "\","
                + " \"rev\": \"" + String.format("%012x", file.lastModified()) + "\", \"size\": " + file.length() + ","
                + " \"path_lower\": \"" + path.toLowerCase() + "\", \"path_display\": \"" + path + "\"}";
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 409, "{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        sendBytes(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
