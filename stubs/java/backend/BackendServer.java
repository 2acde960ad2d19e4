/*
 * Stand-in for the OneConnect backend: a loopback HTTP server that answers every URL in
 * Helpers.Services the way the app expects, from an in-memory store.
 * Run main() for a server of its own, or BackendServer.start(0) from a test.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zentatia.oneconnect.Helpers.Services;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    interface Endpoint {
        JsonObject handle(Multipart r) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> filePrefixes = new HashMap<>();   // path prefix -> store kind
    private final String shareLink, youtubeId, youtubeImagePrefix, youtubeImageSuffix;

    private BackendServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Api a = new Api(store, url());
        route(Services.MAC_CHECK, a::macCheck);
        route(Services.SEND_OTP, a::sendOtp);
        route(Services.LOGIN, a::login);
        route(Services.CATEGORY, a::category);
        route(Services.SUGGESTED_NODE, a::suggestedNode);
        route(Services.EDIT_CATEGORY, a::editCategory);
        route(Services.SHOW_PROFILE, a::showProfile);
        route(Services.CHANGE_PASS, a::changePass);
        route(Services.MSG, a::msg);
        route(Services.SHARE_LINK, a::shareLink);
        route(Services.EDIT_PROFILE, a::editProfile);
        route(Services.FORGOT_PASSWORD, a::forgotPassword);
        route(Services.POST_LIST, a::postList);
        route(Services.POST_LIST_2, a::postList2);
        route(Services.PAGE_POST_LIST, a::pagePostList);
        route(Services.LIKE, a::like);
        route(Services.COMMENT_LIST, a::commentList);
        route(Services.COMMENT, a::comment);
        route(Services.POLL_ANSWER, a::pollAnswer);
        route(Services.ADD_POST, a::addPost);
        route(Services.POST_USER_UPDATE, a::postUserUpdate);
        route(Services.POST_SINGLE, a::postSingle);
        route(Services.DEL_POST, a::delPost);
        route(Services.DEL_POST_IMG, a::delPostImg);
        route(Services.DELETE_POST_IMAGE, a::deletePostImage);
        route(Services.VIEW_ADD_COUNT, a::viewAddCount);
        route(Services.PAGE_LIST, a::pageList);
        route(Services.PAGE, a::page);
        route(Services.PAGE_ADD, a::pageAdd);
        route(Services.PAGE_UPDATE, a::pageUpdate);
        route(Services.PAGE_SUBSCRIBE, a::pageSubscribe);
        route(Services.PAGE_REPORT, a::pageReport);
        route(Services.PAGE_IMG_DEL, a::pageImgDel);
        route(Services.LIST_QUESTION, a::listQuestion);
        route(Services.ADD_QUESTION, a::addQuestion);
        route(Services.MODIFY_QUESTION, a::modifyQuestion);
        route(Services.LIKE_QUESTION, a::likeQuestion);
        route(Services.LIKE_ANSWER, a::likeAnswer);
        route(Services.GET_ANSWER, a::getAnswer);
        route(Services.SUBMIT_ANSWER, a::submitAnswer);
        route(Services.BILL_BOARD_LIST, a::billBoardList);
        route(Services.BILL_BOARD_LIKE_VIEW, a::billBoardLikeView);
        route(Services.TAG_LIST, a::tagList);
        route(Services.LOCAL_ADS_LIST, a::localAdsList);
        route(Services.MANAGE_ADS, a::manageAds);
        route(Services.CHAT_LIST, a::chatList);
        route(Services.CHAT_SEND, a::chatSend);
        filePrefixes.put(path(Services.USER_IMAGE), "user");
        filePrefixes.put(path(Services.POST_IMAGE), "post");
        filePrefixes.put(path(Services.PAGE_IMAGE_IMG), "page");
        filePrefixes.put(path(Services.POST_PDF), "pdf");
        filePrefixes.put(path(Services.POST_PDF_IMAGE), "pdf_image");
        filePrefixes.put(path(Services.BILL_IMAGE_IMG), "bill");
        filePrefixes.put(path(Services.LOCAL_ADS_IMG), "ads");
        filePrefixes.put(path(Services.CHAT_IMG), "chat");
        shareLink = path(Services.SHARE_LINK);
        youtubeId = path(Services.YOUTUBE_ID);
        String pattern = path(Services.YOUTUBE_IMAGE);
        youtubeImagePrefix = pattern.substring(0, pattern.indexOf("%s"));
        youtubeImageSuffix = pattern.substring(pattern.indexOf("%s") + 2);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts a server with a fresh store on 127.0.0.1 and the given port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    /** The base address to hand to Services.setServer(...), e.g. "http://127.0.0.1:8080/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last OTP_Number SEND_OTP got for that number (the SMS the stand-in does not send), or null. */
    public String lastOtp(String mobile) {
        synchronized (store) {
            return store.otps.get(mobile);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("OneConnect backend stand-in at " + server.url());
    }

    /** The server path of a Services URL: what follows Services.SERVER, with a leading "/". */
    private static String path(String constant) {
        if (!constant.startsWith(Services.SERVER)) throw new IllegalStateException(constant + " is not on " + Services.SERVER);
        return "/" + constant.substring(Services.SERVER.length());
    }

    private void route(String constant, Endpoint endpoint) {
        endpoints.put(path(constant), endpoint);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Endpoint endpoint = endpoints.get(path);
            if (endpoint != null) {
                Multipart r = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
                JsonObject reply;
                String key = path.equals(shareLink) ? "AccessKey" : "Accesskey";
                if (!r.text(key).equals(Services.Accesskey)) {
                    reply = Api.reply("0", "Invalid Accesskey");
                } else {
                    try {
                        synchronized (store) {
                            reply = endpoint.handle(r);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reply = Api.reply("0", "Server error: " + e);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(youtubeId)) {
                String id = path.substring(youtubeId.length());
                String body = id.matches("[A-Za-z0-9_-]{11}") ? id : "Not Found";
                send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = file(path);
                if (file == null) send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), file);
            }
        } finally {
            ex.close();
        }
    }

    /** A stored file under one of the prefixes (the longest that matches), or null. */
    private byte[] file(String path) {
        synchronized (store) {
            if (path.startsWith(youtubeImagePrefix) && path.endsWith(youtubeImageSuffix)
                    && path.length() > youtubeImagePrefix.length() + youtubeImageSuffix.length())
                return store.files("youtube").get(store.youtubeThumb);
            String best = null;
            for (String prefix : filePrefixes.keySet())
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            if (best == null) return null;
            String name = path.substring(best.length());
            return name.isEmpty() || name.contains("/") ? null : store.files(filePrefixes.get(best)).get(name);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
