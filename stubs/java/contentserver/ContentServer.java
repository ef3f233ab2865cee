package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's content server (the *.example hosts in the code never resolve). It serves the
 * frame, greeting, wallpaper and sticker lists from a data folder (stubs/content-data): every answer is
 * built from the PNG files found there, with image URLs pointing back at this server. It listens on
 * loopback only. The app reaches it when the System property "content.server" holds {@link #baseUrl()}
 * (read by Global.httpStack()).
 */
public class ContentServer {
    /** List endpoints -> data sub-folder; answer {"status":1,"result":[{"id","image","thumbnail_image"}]}. */
    static final Map<String, String> LISTS = new LinkedHashMap<>();
    /** Path prefixes under which the editors ask for sticker categories and stickers (data sub-folder "stickers"). */
    static final String[] STICKER_PREFIXES = {"/birthdayframes", "/stickers", "/greetings"};

    static {
        LISTS.put("/birthdayframes/api/app_portrait_frames", "portrait_frames");
        LISTS.put("/birthdayframes/api/app_landscape_frames", "landscape_frames");
        LISTS.put("/api/app_new_year_greetings", "greetings");
        LISTS.put("/photoapp/api/app_new_year_wallpapers", "wallpapers");
    }

    private final File dataDir;
    private final HttpServer server;

    private ContentServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving dataDir on loopback; port 0 takes any free port. */
    public static ContentServer start(File dataDir, int port) throws IOException {
        return new ContentServer(dataDir, port);
    }

    /** The value for the System property "content.server", e.g. http://127.0.0.1:43210 */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.startsWith("/files/")) {
            File file = new File(dataDir, path.substring("/files/".length())).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(dataDir.getPath() + File.separator)) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String json = null;
        if (LISTS.containsKey(path)) {
            json = listAnswer(LISTS.get(path));
        }
        for (String prefix : STICKER_PREFIXES) {
            if (path.equals(prefix + "/api/app_stickers_categories")) {
                json = categoriesAnswer();
            } else if (path.equals(prefix + "/api/app_sticker_add")) {
                json = stickersAnswer(queryParam(query, "stickers_cat_id"));
            }
        }
        if (json == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One item per PNG of the list folder, in name order, id 1..n; status 0 when the folder is missing. */
    private String listAnswer(String folder) {
        File[] files = pngs(new File(dataDir, folder));
        if (files == null) {
            return "{\"status\":0,\"result\":[]}";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < files.length; i++) {
            String url = fileUrl(folder + "/" + files[i].getName());
            result.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1)
                    .append(",\"image\":").append(quote(url)).append(",\"thumbnail_image\":").append(quote(url)).append("}");
        }
        return "{\"status\":1,\"result\":[" + result + "]}";
    }

    /** One category per sub-folder of stickers/, in name order, id 1..n, titled by the folder, shown by its first sticker. */
    private String categoriesAnswer() {
        File[] folders = categoryFolders();
        if (folders == null) {
            return "{\"status\":0,\"result\":[]}";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < folders.length; i++) {
            File[] stickers = pngs(folders[i]);
            String image = stickers == null || stickers.length == 0 ? "" : fileUrl("stickers/" + folders[i].getName() + "/" + stickers[0].getName());
            result.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1)
                    .append(",\"title\":").append(quote(folders[i].getName())).append(",\"image\":").append(quote(image)).append("}");
        }
        return "{\"status\":1,\"result\":[" + result + "]}";
    }

    /** The stickers of category id (its folder's PNGs, ids id*100+1..); status 0 for an unknown id. */
    private String stickersAnswer(String catId) {
        File[] folders = categoryFolders();
        int id;
        try {
            id = Integer.parseInt(catId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (folders == null || id < 1 || id > folders.length) {
            return "{\"status\":0,\"result\":[]}";
        }
        File folder = folders[id - 1];
        File[] stickers = pngs(folder);
        StringBuilder result = new StringBuilder();
        for (int i = 0; stickers != null && i < stickers.length; i++) {
            String name = stickers[i].getName();
            result.append(i == 0 ? "" : ",").append("{\"id\":").append(id * 100 + i + 1)
                    .append(",\"title\":").append(quote(name.substring(0, name.length() - 4)))
                    .append(",\"image\":").append(quote(fileUrl("stickers/" + folder.getName() + "/" + name))).append("}");
        }
        return "{\"status\":1,\"result\":[" + result + "]}";
    }

    private File[] categoryFolders() {
        File[] folders = new File(dataDir, "stickers").listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.sort(folders);
        }
        return folders;
    }

    private static File[] pngs(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        if (files != null) {
            Arrays.sort(files);
        }
        return files;
    }

    private String fileUrl(String relativePath) {
        try {
            return new URI("http", null, server.getAddress().getAddress().getHostAddress(), server.getAddress().getPort(),
                    "/files/" + relativePath, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(relativePath, e);
        }
    }

    private static String queryParam(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java contentserver.ContentServer [port [data folder]]: serves until killed and prints its base URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/content-data");
        ContentServer server = start(data, port);
        System.out.println(server.baseUrl());
    }
}
