/*
 * Stand-in for the OneConnect backend's database and file storage: the in-memory data of the test
 * server, filled from /backend/seed.json and the seed files beside it, then changed by requests.
 */
package backend;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static class Category {
        String id, name, code, parent = "0", type;
        boolean suggested;
    }

    static class Contact {
        String categoryId, name, number;
    }

    static class User {
        String id, mobile = "", mac = "", deviceKey = "", password = "";
        String firstName = "", lastName = "", gender = "", dob = "", email = "", occupation = "", image = "";
        String categoryId = "", pageId = "0", latitude = "", longitude = "";
        int seenPosts, seenPagePosts;   // newest post id the user got from POST_LIST_2 / PAGE_POST_LIST
    }

    static class Image {
        String id, file;

        Image(String id, String file) {
            this.id = id;
            this.file = file;
        }
    }

    static class Poll {
        List<String> choices = new ArrayList<>();
        Map<String, Integer> votes = new LinkedHashMap<>();   // User_Id -> 1..4
        boolean open = true;
    }

    /** A post or a page: its owner and its images. */
    static class WithImages {
        String id, userId = "";
        List<Image> images = new ArrayList<>();
    }

    static class Post extends WithImages {
        String categoryId = "", pageId = "0", status = "2", type = "None", title = "", description = "";
        String videoUrl = "", pdfFile = "", pdfImage = "", price = "", backColor = "#FFFFFF";
        String metaTitle = "", metaImage = "", metaDes = "", metaUrl = "";   // metaImage: a name under POST_IMAGE
        Set<String> likers = new LinkedHashSet<>(), viewers = new LinkedHashSet<>();
        Poll poll;
        long created, ageMinutes;
    }

    static class Comment {
        String id, postId, userId, message;
        long created;
    }

    static class Page extends WithImages {
        String categoryId = "", title = "", about = "", cName = "", cEmail = "", cWeb = "", cMobile = "";
        String isShow = "Y", verified = "N";
        List<String> keywords = new ArrayList<>();
        Set<String> subscribers = new LinkedHashSet<>();
        List<String[]> reports = new ArrayList<>();   // {User_Id, Report_Message}
    }

    static class Question {
        String id, nodeId, userId, title, tags = "";
        long created;
        Set<String> likers = new LinkedHashSet<>();
    }

    static class Answer {
        String id, quizId, userId, text;
        long created;
        Set<String> likers = new LinkedHashSet<>();
    }

    static class Bill {
        String id, categoryId, image, monthlyCost, contactNo;
        Set<String> likers = new LinkedHashSet<>(), viewers = new LinkedHashSet<>();
    }

    static class Tag {
        String id, name;
    }

    static class Ad {
        String id, categoryId, userId, title, image, address, expiredDate, latitude, longitude;
        List<String> tagIds = new ArrayList<>();
    }

    static class Chat {
        String fromId, toId, message, image;
        long created;
    }

    /** The shape of seed.json. */
    static class Seed {
        String adminMessage, emailId, pdfPreview, youtubeThumb;
        Map<String, List<String>> files;
        List<Category> categories;
        List<Contact> contacts;
        List<Bill> bills;
        List<Tag> tags;
        List<User> users;
        List<Page> pages;
        List<Post> posts;
    }

    String adminMessage, emailId, pdfPreview, youtubeThumb;
    final Map<String, Category> categories = new LinkedHashMap<>();
    final List<Contact> contacts = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Page> pages = new LinkedHashMap<>();
    final Map<String, Question> questions = new LinkedHashMap<>();
    final Map<String, Answer> answers = new LinkedHashMap<>();
    final Map<String, Bill> bills = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, Ad> ads = new LinkedHashMap<>();
    final List<Chat> chats = new ArrayList<>();
    final Map<String, String> otps = new HashMap<>();                  // Mobile_No -> last OTP_Number
    final Map<String, Map<String, byte[]>> files = new HashMap<>();    // store kind -> name -> bytes
    private final Map<String, Integer> counters = new HashMap<>();

    /** A fresh store from the seed. */
    static Store load() throws IOException {
        Seed seed;
        try (InputStream in = resource("seed.json")) {
            seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        Store s = new Store();
        s.adminMessage = seed.adminMessage;
        s.emailId = seed.emailId;
        s.pdfPreview = seed.pdfPreview;
        s.youtubeThumb = seed.youtubeThumb;
        for (Map.Entry<String, List<String>> e : seed.files.entrySet())
            for (String name : e.getValue()) s.files(e.getKey()).put(name, read(resource(name)));
        long now = System.currentTimeMillis();
        for (Category c : seed.categories) s.categories.put(s.seen("category", c.id), c);
        s.contacts.addAll(seed.contacts);
        for (Bill b : seed.bills) s.bills.put(s.seen("bill", b.id), b);
        for (Tag t : seed.tags) s.tags.put(s.seen("tag", t.id), t);
        for (User u : seed.users) s.users.put(s.seen("user", u.id), u);
        for (Page p : seed.pages) {
            s.pages.put(s.seen("page", p.id), p);
            for (Image i : p.images) s.seen("pageImage", i.id);
        }
        for (Post p : seed.posts) {
            p.created = now - p.ageMinutes * 60000L;
            s.posts.put(s.seen("post", p.id), p);
            for (Image i : p.images) s.seen("postImage", i.id);
        }
        return s;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = Store.class.getResourceAsStream("/backend/" + name);
        if (in == null) throw new IOException("seed resource missing: /backend/" + name);
        return in;
    }

    /** All bytes of a stream, which is then closed. */
    static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Moves an entity's counter past a seeded id. */
    private String seen(String kind, String id) {
        counters.put(kind, Math.max(counters.getOrDefault(kind, 0), Integer.parseInt(id)));
        return id;
    }

    /** The next id of an entity: decimal digits, counting from 1. */
    String nextId(String kind) {
        int n = counters.getOrDefault(kind, 0) + 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    Map<String, byte[]> files(String kind) {
        return files.computeIfAbsent(kind, k -> new HashMap<>());
    }

    /** Keeps an upload under a safe new name ([A-Za-z0-9._-], the upload's extension) and returns that name. */
    String saveFile(String kind, Multipart.Upload up) {
        String ext = "";
        int dot = up.filename.lastIndexOf('.');
        if (dot >= 0) ext = up.filename.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        if (ext.length() > 8) ext = ext.substring(0, 8);
        String name;
        do {
            name = kind + "-" + nextId("file") + (ext.isEmpty() ? "" : "." + ext);
        } while (files(kind).containsKey(name));
        files(kind).put(name, up.bytes);
        return name;
    }

    /** The name of the upload, kept in place of the old file (deleted); without an upload, the old name. */
    String replaceFile(String kind, String old, Multipart.Upload up) {
        if (up == null) return old;
        deleteFile(kind, old);
        return saveFile(kind, up);
    }

    void deleteFile(String kind, String name) {
        if (name != null && !name.isEmpty()) files(kind).remove(name);
    }

    User user(String id) {
        return users.get(id);
    }

    /** The category and its ancestors, from the top (City) down to it; empty for an unknown id. */
    List<Category> chain(String categoryId) {
        List<Category> chain = new ArrayList<>();
        for (Category c = categories.get(categoryId); c != null && chain.size() < 10; c = categories.get(c.parent))
            chain.add(c);
        Collections.reverse(chain);
        return chain;
    }

    String categoryName(String id) {
        Category c = categories.get(id);
        return c == null ? "" : c.name;
    }

    String parentName(String id) {
        Category c = categories.get(id);
        return c == null ? "" : categoryName(c.parent);
    }
}
