/*
 * Stand-in for the OneConnect backend's endpoints: each method answers one Services URL from the
 * in-memory Store and the request, with the reply keys and formats that the app's callers read.
 */
package backend;

import backend.Store.Ad;
import backend.Store.Answer;
import backend.Store.Bill;
import backend.Store.Category;
import backend.Store.Chat;
import backend.Store.Comment;
import backend.Store.Image;
import backend.Store.Page;
import backend.Store.Poll;
import backend.Store.Post;
import backend.Store.Question;
import backend.Store.Tag;
import backend.Store.User;
import backend.Store.WithImages;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zentatia.oneconnect.Helpers.Services;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Api {

    private static final String DISPLAY = "dd MMM yyyy hh:mm a", MACHINE = "yyyy-MM-dd HH:mm:ss",
            DETAIL = "dd-MM-yyyy HH:mm:ss", DAY = "yyyy-MM-dd";
    private static final Pattern LINK = Pattern.compile("https?://([^/:?#\\s\"'<>]+)[^\\s\"'<>]*");
    private static final Comparator<Post> NEWEST = (a, b) -> a.created != b.created
            ? Long.compare(b.created, a.created) : Integer.compare(num(b.id), num(a.id));

    private final Store st;
    private final String postImageUrl;   // this server's POST_IMAGE prefix, for the full URLs

    Api(Store st, String base) {
        this.st = st;
        this.postImageUrl = base + Services.POST_IMAGE.substring(Services.SERVER.length());
    }

    // ---- start-up, login, node, profile

    JsonObject macCheck(Multipart r) {
        if (r.trimmed("Logout").equalsIgnoreCase("Yes")) {
            User u = st.user(r.text("User_Id"));
            if (u == null) return reply("0", "User not found");
            u.mac = "";
            u.deviceKey = "";
            return reply("1", "Logged out");
        }
        String mac = r.trimmed("Mac_Address");
        for (User u : st.users.values())
            if (!mac.isEmpty() && u.mac.equals(mac))
                return u.categoryId.isEmpty() ? reply("2", "Choose your node", "User_Id", u.id)
                        : reply("1", "Welcome back", "User_Id", u.id);
        return reply("0", "Device not registered");
    }

    JsonObject sendOtp(Multipart r) {
        String mobile = r.trimmed("Mobile_No");
        if (!mobile.matches("\\d+")) return reply("0", "Enter a valid mobile number");
        st.otps.put(mobile, r.text("OTP_Number"));
        System.out.println("SMS to " + mobile + ": " + r.text("OTP_Number"));
        return reply("1", "OTP sent");
    }

    JsonObject login(Multipart r) {
        if (!r.has("Mobile_No") && r.has("User_Email")) {
            String email = r.trimmed("User_Email");
            for (User u : st.users.values())
                if (!email.isEmpty() && u.email.equalsIgnoreCase(email) && !u.password.isEmpty() && u.password.equals(r.text("Password")))
                    return reply("1", "Login successful", "User_Data", userData(u));
            return reply("0", "Invalid email or password");
        }
        String mobile = r.trimmed("Mobile_No"), mac = r.trimmed("Mac_Address"), key = r.trimmed("Device_Key");
        if (mobile.isEmpty()) return reply("0", "Enter your mobile number");
        User user = null;
        for (User u : st.users.values()) if (u.mobile.equals(mobile)) user = u;
        boolean created = user == null;
        if (created) {
            user = new User();
            user.id = st.nextId("user");
            user.mobile = mobile;
            st.users.put(user.id, user);
        }
        for (User u : st.users.values()) {
            if (!mac.isEmpty() && u.mac.equals(mac)) u.mac = "";
            if (!key.isEmpty() && u.deviceKey.equals(key)) u.deviceKey = "";
        }
        user.mac = mac;
        user.deviceKey = key;
        if (created)
            return reply("2", "Registered", "User_Id", user.id, "Node_Status", "Off", "Category_Id", "", "Category_Name", "");
        return user.categoryId.isEmpty() ? reply("3", "Choose your node", "User_Id", user.id)
                : reply("1", "Login successful", "User_Id", user.id);
    }

    JsonObject category(Multipart r) {
        return reply("1", "Categories", "Category", categories(false));
    }

    JsonObject suggestedNode(Multipart r) {
        return reply("1", "Suggested nodes", "Category", categories(true));
    }

    JsonObject editCategory(Multipart r) {
        User u = st.user(r.text("User_Id"));
        Category c = st.categories.get(r.trimmed("Category_Id"));
        if (u == null || c == null || !isNode(c)) return reply("0", "Invalid user or node");
        u.categoryId = c.id;
        return reply("1", "Node updated", "Parent_Category_Name", st.categoryName(c.parent), "Type", c.type);
    }

    JsonObject showProfile(Multipart r) {
        User u = st.user(r.text("User_Id"));
        if (u == null) return reply("0", "User not found");
        if (!r.trimmed("Device_Key").isEmpty()) u.deviceKey = r.trimmed("Device_Key");
        return reply("1", "Profile", "User_Data", userData(u));
    }

    JsonObject changePass(Multipart r) {
        User u = st.user(r.text("User_Id"));
        if (u == null) return reply("0", "User not found");
        if (!u.password.equals(r.text("Old_Password"))) return reply("-1", "Old password is wrong");
        u.password = r.text("New_Password");
        return reply("1", "Password changed");
    }

    JsonObject msg(Multipart r) {
        JsonArray contacts = new JsonArray();
        if (!r.trimmed("Admin_Message").equalsIgnoreCase("Yes"))
            for (Category c : st.chain(r.trimmed("Category_Id")))
                for (Store.Contact k : st.contacts)
                    if (k.categoryId.equals(c.id)) contacts.add(obj("Contact_Name", k.name, "Contact_Number", k.number));
        return reply("1", st.adminMessage, "ContactNo", contacts);
    }

    JsonObject shareLink(Multipart r) {
        return reply("1", "Link created", "Url", r.text("Url"));
    }

    JsonObject editProfile(Multipart r) {
        User u = st.user(r.text("User_Id"));
        if (u == null) return reply("0", "User not found");
        u.firstName = r.trimmed("First_Name");
        u.lastName = r.trimmed("Last_Name");
        u.gender = r.trimmed("Gender");
        u.dob = r.trimmed("Dob");
        u.email = r.trimmed("User_Email");
        u.occupation = r.trimmed("Occupation");
        u.image = st.replaceFile("user", u.image, r.file("User_Image"));
        return reply("1", "Profile updated");
    }

    JsonObject forgotPassword(Multipart r) {
        String email = r.trimmed("User_Email");
        for (User u : st.users.values())
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email))
                return reply("1", "A password reset link has been sent to " + u.email);
        return reply("0", "Email Id not registered");
    }

    // ---- feed and posts

    JsonObject postList(Multipart r) {
        User u = st.user(r.text("User_Id"));
        if (u == null) return feed(reply("0", "User not found"), null, new ArrayList<>());
        String lat = r.trimmed("latitude"), lng = r.trimmed("longitude");
        if (!lat.isEmpty() && !lng.isEmpty() && !(lat.equals("0.0") && lng.equals("0.0"))) {
            u.latitude = lat;
            u.longitude = lng;
        }
        JsonObject o = feed(reply("1", "Posts"), u, posts(p -> !u.categoryId.isEmpty() && p.categoryId.equals(u.categoryId)));
        JsonArray tab = new JsonArray();
        for (Category c : st.chain(u.categoryId))
            tab.add(obj("Key", c.type, "Category_Id", c.id, "Category_Name", c.name));
        o.add("Tab", tab);
        return o;
    }

    JsonObject postList2(Multipart r) {
        User u = st.user(r.text("User_Id"));
        if (u == null) return feed(reply("0", "User not found"), null, new ArrayList<>());
        Set<String> ids = new HashSet<>(Arrays.asList(r.trimmed("Category_Id_C"), r.trimmed("Category_Id_N"), r.trimmed("Category_Id_S")));
        ids.remove("");
        List<Post> list = posts(p -> ids.contains(p.categoryId));
        for (Post p : list) u.seenPosts = Math.max(u.seenPosts, num(p.id));
        return feed(reply("1", "Posts"), u, list);
    }

    JsonObject pagePostList(Multipart r) {
        User u = st.user(r.text("User_Id"));
        if (u == null) return feed(reply("0", "User not found"), null, new ArrayList<>());
        Set<String> pageIds = subscribedPages(u.id);
        List<Post> list = posts(p -> pageIds.contains(p.pageId));
        for (Post p : list) u.seenPagePosts = Math.max(u.seenPagePosts, num(p.id));
        return feed(reply("1", "Posts"), u, list);
    }

    /** Adds the list and the counters every feed reply carries. */
    private JsonObject feed(JsonObject o, User u, List<Post> list) {
        JsonArray posts = new JsonArray();
        for (Post p : list) posts.add(post(p, u == null ? "" : u.id, 'F'));
        o.add("Post", posts);
        int members = 0, unread = 0, unreadPage = 0;
        Set<String> pageIds = new HashSet<>(), scope = new HashSet<>();
        if (u != null) {
            for (User m : st.users.values()) if (!u.categoryId.isEmpty() && m.categoryId.equals(u.categoryId)) members++;
            pageIds = subscribedPages(u.id);
            for (Category c : st.chain(u.categoryId)) scope.add(c.id);
            for (Post p : st.posts.values()) {
                if (scope.contains(p.categoryId) && num(p.id) > u.seenPosts) unread++;
                if (pageIds.contains(p.pageId) && num(p.id) > u.seenPagePosts) unreadPage++;
            }
        }
        put(o, "User_Follow", members + (members == 1 ? " Member" : " Members"),
                "Total_Subscribe_Pages", String.valueOf(pageIds.size()),
                "Read_Status", String.valueOf(unread), "Read_Status_Page", String.valueOf(unreadPage));
        return o;
    }

    JsonObject like(Multipart r) {
        Post p = st.posts.get(r.text("Post_Id"));
        String uid = r.text("User_Id");
        if (p == null || st.user(uid) == null) return reply("0", "Post not found");
        if (p.likers.remove(uid)) return reply("2", "Unliked");
        p.likers.add(uid);
        return reply("1", "Liked");
    }

    JsonObject commentList(Multipart r) {
        Post p = st.posts.get(r.text("Post_Id"));
        String uid = r.text("User_Id");
        if (p == null) return reply("0", "Post not found", "Post", new JsonObject(), "Comment", new JsonArray());
        if (!uid.isEmpty()) p.viewers.add(uid);
        JsonArray comments = new JsonArray();
        for (Comment c : st.comments.values()) {
            if (!c.postId.equals(p.id)) continue;
            User a = st.user(c.userId);
            comments.add(obj("Comment_Id", c.id, "User_Id", c.userId, "Message", c.message,
                    "First_Name", a == null ? "" : a.firstName, "Last_Name", a == null ? "" : a.lastName,
                    "User_Image", a == null ? "" : a.image, "Date", date(c.created, DISPLAY)));
        }
        return reply("1", "Comments", "Post", post(p, uid, 'D'), "Comment", comments);
    }

    JsonObject comment(Multipart r) {
        Post p = st.posts.get(r.text("Post_Id"));
        if (p == null) return reply("0", "Post not found");
        if (r.trimmed("Message").isEmpty()) return reply("0", "Enter a comment");
        Comment c = new Comment();
        c.id = st.nextId("comment");
        c.postId = p.id;
        c.userId = r.text("User_Id");
        c.message = r.trimmed("Message");
        c.created = System.currentTimeMillis();
        st.comments.put(c.id, c);
        return reply("1", "Comment added", "Comment_Id", num(c.id));
    }

    JsonObject pollAnswer(Multipart r) {
        Post p = st.posts.get(r.text("Post_Id"));
        String uid = r.text("User_Id");
        Poll poll = p == null ? null : p.poll;
        int choice = num(r.trimmed("Choice_Id"));
        if (poll == null || !poll.open || st.user(uid) == null || poll.votes.containsKey(uid)
                || choice < 1 || choice > Math.min(4, poll.choices.size()))
            return reply("0", "You cannot vote on this poll");
        poll.votes.put(uid, choice);
        return reply("1", "Vote recorded");
    }

    JsonObject addPost(Multipart r) {
        String pageId = r.trimmed("Page_Id").isEmpty() ? "0" : r.trimmed("Page_Id");
        Page page = st.pages.get(pageId);
        if (r.trimmed("Post_Title").isEmpty() || r.trimmed("Description").isEmpty())
            return reply("0", "Title and description are required");
        if (!pageId.equals("0") && page == null) return reply("0", "Page not found");
        Post p = new Post();
        p.id = st.nextId("post");
        p.categoryId = r.trimmed("Category_Id");
        p.pageId = pageId;
        p.status = r.trimmed("Post_Status").isEmpty() ? (page == null ? "2" : "1") : r.trimmed("Post_Status");
        p.userId = r.trimmed("Editor_Id");
        p.created = System.currentTimeMillis();
        setContent(p, r);
        st.posts.put(p.id, p);
        return reply("1", "Post added successfully");
    }

    JsonObject postUserUpdate(Multipart r) {
        Post p = st.posts.get(r.text("Post_Id"));
        if (p == null) return reply("0", "Post not found");
        if (r.trimmed("Post_Title").isEmpty() || r.trimmed("Description").isEmpty())
            return reply("0", "Title and description are required");
        setContent(p, r);
        return reply("1", "Post updated successfully");
    }

    /** Title, description, type and the media of that type (images appended, PDF replaced), Meta from the first link. */
    private void setContent(Post p, Multipart r) {
        p.title = r.trimmed("Post_Title");
        p.description = r.trimmed("Description");
        p.type = "None";
        for (String t : new String[]{"Image", "PDF", "Video"}) if (t.equalsIgnoreCase(r.trimmed("Post_Type"))) p.type = t;
        if (p.type.equals("Image"))
            for (Multipart.Upload up : indexed(r, "Post_Image"))
                p.images.add(new Image(st.nextId("postImage"), st.saveFile("post", up)));
        else {
            for (Image i : p.images) st.deleteFile("post", i.file);
            p.images.clear();
        }
        if (p.type.equals("PDF")) {
            p.pdfFile = st.replaceFile("pdf", p.pdfFile, r.file("Pdf_File"));
        } else {
            st.deleteFile("pdf", p.pdfFile);
            p.pdfFile = "";
        }
        p.pdfImage = p.pdfFile.isEmpty() ? "" : st.pdfPreview;
        p.videoUrl = p.type.equals("Video") ? r.trimmed("Video_Url") : "";
        Matcher m = LINK.matcher(p.description);
        boolean link = m.find();
        p.metaUrl = link ? m.group() : "";
        p.metaTitle = link ? m.group(1) : "";
        p.metaDes = "";
        p.metaImage = "";
    }

    /** The files NAME[0], NAME[1], ... in index order. */
    private static List<Multipart.Upload> indexed(Multipart r, String name) {
        Pattern part = Pattern.compile(Pattern.quote(name) + "\\[(\\d+)]");
        TreeMap<Integer, Multipart.Upload> byIndex = new TreeMap<>();
        for (String key : r.files.keySet()) {
            Matcher m = part.matcher(key);
            if (m.matches()) byIndex.put(Integer.parseInt(m.group(1)), r.files.get(key));
        }
        return new ArrayList<>(byIndex.values());
    }

    JsonObject postSingle(Multipart r) {
        Post p = st.posts.get(r.text("Post_Id"));
        if (p == null) return reply("0", "Post not found");
        return reply("1", "Post", "Post", post(p, r.text("User_Id"), 'E'));
    }

    JsonObject delPost(Multipart r) {
        Post p = st.posts.remove(r.text("Post_Id"));
        if (p == null) return reply("0", "Post not found");
        for (Image i : p.images) st.deleteFile("post", i.file);
        st.deleteFile("pdf", p.pdfFile);
        st.comments.values().removeIf(c -> c.postId.equals(p.id));
        return reply("1", "Post deleted");
    }

    JsonObject delPostImg(Multipart r) {
        return removeImage(st.posts.values(), "post", r.text("Image_Id"), r.text("User_Id"));
    }

    JsonObject deletePostImage(Multipart r) {
        return removeImage(st.posts.values(), "post", r.text("Image_Id"), null);
    }

    /** Deletes an image of a post or a page (files of that store kind); with an owner, only if that user owns it. */
    private JsonObject removeImage(Collection<? extends WithImages> all, String kind, String imageId, String owner) {
        for (WithImages w : all)
            for (Iterator<Image> it = w.images.iterator(); it.hasNext(); ) {
                Image i = it.next();
                if (!i.id.equals(imageId)) continue;
                if (owner != null && !owner.equals(w.userId)) return reply("0", "Only the owner can delete this image");
                it.remove();
                st.deleteFile(kind, i.file);
                return reply("1", "Image deleted");
            }
        return reply("0", "Image not found");
    }

    JsonObject viewAddCount(Multipart r) {
        Post p = st.posts.get(r.text("Post_Id"));
        if (p == null) return reply("0", "Post not found", "Count", 0);
        if (!r.text("User_Id").isEmpty()) p.viewers.add(r.text("User_Id"));
        return reply("1", "View added", "Count", p.viewers.size());
    }

    // ---- pages

    JsonObject pageList(Multipart r) {
        String cat = r.trimmed("Category_Id"), uid = r.text("User_Id");
        boolean subscribed = r.trimmed("Subscribe_Pages").equalsIgnoreCase("Y");
        JsonArray list = new JsonArray();
        int total = 0, totalSubscribed = 0;
        for (Page pg : st.pages.values()) {
            boolean mine = !uid.isEmpty() && pg.subscribers.contains(uid);
            if (pg.categoryId.equals(cat)) total++;
            if (mine) totalSubscribed++;
            if (subscribed ? mine : pg.categoryId.equals(cat)) list.add(page(pg, uid, false));
        }
        return reply("1", list.size() == 0 ? "No pages available" : "Pages", "Total_Pages", String.valueOf(total),
                "Total_Subscribe_Pages", String.valueOf(totalSubscribed), "Page", list);
    }

    JsonObject page(Multipart r) {
        Page pg = st.pages.get(r.text("Page_Id"));
        if (pg == null) return reply("0", "Page not found");
        return reply("1", "Page", "Page", page(pg, r.text("User_Id"), true));
    }

    JsonObject pageAdd(Multipart r) {
        User u = st.user(r.text("User_Id"));
        if (u == null) return reply("0", "User not found");
        if (st.pages.containsKey(u.pageId)) return reply("0", "You already have a page");
        if (r.trimmed("Page_Title").isEmpty() || r.trimmed("Page_About").isEmpty()) return reply("0", "Page title and about are required");
        Page pg = new Page();
        pg.id = st.nextId("page");
        pg.userId = u.id;
        pg.categoryId = r.trimmed("Category_Id");
        setPage(pg, r);
        st.pages.put(pg.id, pg);
        u.pageId = pg.id;
        return reply("1", "Page created successfully", "Page_Id", pg.id);
    }

    JsonObject pageUpdate(Multipart r) {
        Page pg = st.pages.get(r.text("Page_Id"));
        if (pg == null) return reply("0", "Page not found");
        if (!pg.userId.equals(r.text("User_Id"))) return reply("0", "Only the owner can edit this page");
        if (r.trimmed("Page_Title").isEmpty() || r.trimmed("Page_About").isEmpty()) return reply("0", "Page title and about are required");
        if (st.categories.containsKey(r.trimmed("Category_Id"))) pg.categoryId = r.trimmed("Category_Id");
        setPage(pg, r);
        return reply("1", "Page updated successfully");
    }

    /** Text fields and Keywords replaced, sent images appended. */
    private void setPage(Page pg, Multipart r) {
        pg.title = r.trimmed("Page_Title");
        pg.about = r.trimmed("Page_About");
        pg.cName = r.trimmed("Page_C_Name");
        pg.cEmail = r.trimmed("Page_C_Email");
        pg.cWeb = r.trimmed("Page_C_Web");
        pg.cMobile = r.trimmed("Page_C_Mobile");
        pg.keywords = split(r.text("Keywords"));
        for (Multipart.Upload up : indexed(r, "Page_Image"))
            pg.images.add(new Image(st.nextId("pageImage"), st.saveFile("page", up)));
    }

    JsonObject pageSubscribe(Multipart r) {
        Page pg = st.pages.get(r.text("Page_Id"));
        String uid = r.text("User_Id");
        if (pg == null || st.user(uid) == null) return reply("0", "Page not found");
        if (pg.subscribers.remove(uid)) return reply("2", "Unsubscribed from " + pg.title);
        pg.subscribers.add(uid);
        return reply("1", "Subscribed to " + pg.title);
    }

    JsonObject pageReport(Multipart r) {
        Page pg = st.pages.get(r.text("Page_Id"));
        if (pg == null) return reply("0", "Page not found");
        if (r.trimmed("Report_Message").isEmpty()) return reply("0", "Enter a reason");
        pg.reports.add(new String[]{r.text("User_Id"), r.trimmed("Report_Message")});
        return reply("1", "Thank you, the page has been reported");
    }

    JsonObject pageImgDel(Multipart r) {
        return removeImage(st.pages.values(), "page", r.text("Page_Image_Id"), r.text("User_Id"));
    }

    // ---- questions and answers

    JsonObject listQuestion(Multipart r) {
        String uid = r.text("User_Id"), node = r.trimmed("Node_Id");
        boolean mine = r.trimmed("Type").equals("1");
        List<String> tags = split(r.text("Tags"));
        JsonArray data = new JsonArray();
        List<Question> list = new ArrayList<>(st.questions.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Question q = list.get(i);
            if (mine ? !q.userId.equals(uid) : !q.nodeId.equals(node)) continue;
            if (!tags.isEmpty() && Collections.disjoint(tags, split(q.tags))) continue;
            data.add(quiz(q, uid));
        }
        return reply("1", data.size() == 0 ? "No questions yet" : "Questions", "Data", data);
    }

    JsonObject addQuestion(Multipart r) {
        if (r.trimmed("Quiz_Title").isEmpty()) return reply("0", "Please enter your question");
        Question q = new Question();
        q.id = st.nextId("quiz");
        q.nodeId = r.trimmed("Node_Id");
        q.userId = r.text("User_Id");
        q.title = r.trimmed("Quiz_Title");
        q.created = System.currentTimeMillis();
        st.questions.put(q.id, q);
        return reply("1", "Question added successfully");
    }

    JsonObject modifyQuestion(Multipart r) {
        Question q = st.questions.get(r.text("Quiz_Id"));
        if (q == null || !q.userId.equals(r.text("User_Id"))) return reply("0", "Only the asker can change this question");
        if (r.trimmed("Type").equals("2")) {
            if (r.trimmed("Quiz_Title").isEmpty()) return reply("0", "Please enter your question");
            q.title = r.trimmed("Quiz_Title");
            return reply("1", "Question updated successfully");
        }
        if (r.trimmed("Type").equals("3")) {
            st.questions.remove(q.id);
            st.answers.values().removeIf(a -> a.quizId.equals(q.id));
            return reply("1", "Question deleted");
        }
        return reply("0", "Unknown Type");
    }

    JsonObject likeQuestion(Multipart r) {
        Question q = st.questions.get(r.text("Quiz_Id"));
        return setLike(q == null ? null : q.likers, r);
    }

    JsonObject likeAnswer(Multipart r) {
        Answer a = st.answers.get(r.text("Answer_Id"));
        return setLike(a == null ? null : a.likers, r);
    }

    /** Status "1" adds the user's like, "2" removes it (a set, not a toggle). */
    private JsonObject setLike(Set<String> likers, Multipart r) {
        String uid = r.text("User_Id");
        if (likers == null || st.user(uid) == null) return reply("0", "Not found");
        if (r.trimmed("Status").equals("1")) {
            likers.add(uid);
            return reply("1", "Liked");
        }
        if (r.trimmed("Status").equals("2")) {
            likers.remove(uid);
            return reply("1", "Unliked");
        }
        return reply("0", "Unknown Status");
    }

    JsonObject getAnswer(Multipart r) {
        Question q = st.questions.get(r.text("Quiz_Id"));
        if (q == null) return reply("0", "Question not found", "Data", new JsonArray());
        String uid = r.text("User_Id");
        List<Answer> list = answersOf(q.id);
        for (int i = 0; i < list.size(); i++) if (list.get(i).id.equals(r.trimmed("Answer_Id"))) list.add(0, list.remove(i));
        JsonArray data = new JsonArray();
        for (Answer a : list) data.add(answer(a, uid));
        return reply("1", "Answers", "Quiz", quiz(q, uid), "Data", data);
    }

    JsonObject submitAnswer(Multipart r) {
        Question q = st.questions.get(r.text("Quiz_Id"));
        if (q == null) return reply("0", "Question not found");
        if (r.trimmed("Quiz_Answer").isEmpty()) return reply("0", "Please enter your answer");
        Answer a = new Answer();
        a.id = st.nextId("answer");
        a.quizId = q.id;
        a.userId = r.text("User_Id");
        a.text = r.trimmed("Quiz_Answer");
        a.created = System.currentTimeMillis();
        st.answers.put(a.id, a);
        return reply("1", "Answer submitted");
    }

    // ---- bill boards, offers, chat

    JsonObject billBoardList(Multipart r) {
        String uid = r.text("User_Id");
        Set<String> scope = new HashSet<>();
        for (Category c : st.chain(r.trimmed("Category_Id"))) scope.add(c.id);
        JsonArray data = new JsonArray();
        int unread = 0;
        for (Bill b : st.bills.values()) {
            if (!scope.contains(b.categoryId)) continue;
            if (r.trimmed("View_Add").equalsIgnoreCase("Yes") && !uid.isEmpty()) b.viewers.add(uid);
            if (!b.viewers.contains(uid)) unread++;
            data.add(obj("Bill_Id", b.id, "Bill_Image", b.image, "Monthly_Cost", b.monthlyCost,
                    "Contact_No", b.contactNo, "Like", b.likers.size(), "View", b.viewers.size(),
                    "Like_Status", b.likers.contains(uid) ? 1 : 0));
        }
        return reply("1", data.size() == 0 ? "No bill boards" : "Bill boards", "Email_Id", st.emailId,
                "UnRead", unread, "Data", data);
    }

    JsonObject billBoardLikeView(Multipart r) {
        Bill b = st.bills.get(r.text("Bill_Id"));
        String uid = r.text("User_Id");
        if (b == null || st.user(uid) == null) return reply("0", "Bill board not found", "Count", 0);
        if (r.trimmed("Type").equals("2")) {
            boolean liked = !b.likers.remove(uid);
            if (liked) b.likers.add(uid);
            return reply(liked ? "1" : "2", liked ? "Liked" : "Unliked", "Count", b.viewers.size());
        }
        if (!r.trimmed("Type").equals("1")) return reply("0", "Unknown Type", "Count", b.viewers.size());
        b.viewers.add(uid);
        return reply("1", "Viewed", "Count", b.viewers.size());
    }

    JsonObject tagList(Multipart r) {
        List<Tag> tags = new ArrayList<>(st.tags.values());
        tags.sort(Comparator.comparing(t -> t.name.toLowerCase()));
        JsonArray a = new JsonArray();
        for (Tag t : tags) a.add(obj("Tag_Id", t.id, "Tag_Name", t.name));
        return reply("1", "Tags", "Tags", a);
    }

    JsonObject localAdsList(Multipart r) {
        String uid = r.text("User_Id"), today = date(System.currentTimeMillis(), DAY);
        List<String> wanted = split(r.text("Tag_Id"));
        List<Ad> list = new ArrayList<>(st.ads.values());
        JsonArray data = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            Ad ad = list.get(i);
            if (!ad.categoryId.equals(r.trimmed("Category_Id")) || ad.expiredDate.compareTo(today) < 0) continue;
            if (!wanted.isEmpty() && Collections.disjoint(wanted, ad.tagIds)) continue;
            List<String> names = new ArrayList<>();
            for (String id : ad.tagIds) if (st.tags.containsKey(id)) names.add(st.tags.get(id).name);
            data.add(obj("Local_Ad_Id", ad.id, "Category_Id", ad.categoryId, "Title", ad.title, "Image", ad.image,
                    "Address", ad.address, "Tags", String.join(", ", names), "Tag_Id", String.join(",", ad.tagIds),
                    "Expired_Date", ad.expiredDate, "Latitude", ad.latitude, "Longitude", ad.longitude,
                    "User_Id", ad.userId, "isEdit", ad.userId.equals(uid) ? "Y" : "N"));
        }
        return reply("1", data.size() == 0 ? "No offers available" : "Offers", "Ads_List", data);
    }

    JsonObject manageAds(Multipart r) {
        String status = r.trimmed("Status"), uid = r.text("User_Id");
        boolean add = status.equals("1");
        Ad ad = add ? new Ad() : st.ads.get(r.text("Local_Ad_Id"));
        if (!add && !status.equals("2") && !status.equals("3")) return reply("0", "Unknown Status");
        if (!add && (ad == null || !ad.userId.equals(uid))) return reply("0", "Offer not found");
        if (status.equals("3")) {
            st.ads.remove(ad.id);
            st.deleteFile("ads", ad.image);
            return reply("1", "Offer deleted");
        }
        if (add && (st.user(uid) == null || r.file("Image") == null)) return reply("0", "An image is required");
        if ((add || r.has("Title")) && r.trimmed("Title").isEmpty()) return reply("0", "A title is required");
        if ((add || r.has("Expired_Date")) && !r.trimmed("Expired_Date").matches("\\d{4}-\\d{2}-\\d{2}"))
            return reply("0", "Expired_Date must be yyyy-MM-dd");
        if (add) {
            ad.id = st.nextId("ad");
            ad.userId = uid;
            st.ads.put(ad.id, ad);
        }
        if (add || r.has("Title")) ad.title = r.trimmed("Title");
        if (add || r.has("Address")) ad.address = r.trimmed("Address");
        if (add || r.has("Expired_Date")) ad.expiredDate = r.trimmed("Expired_Date");
        if (add || r.has("Latitude")) ad.latitude = r.trimmed("Latitude");
        if (add || r.has("Longitude")) ad.longitude = r.trimmed("Longitude");
        if (add || r.has("Category_Id")) ad.categoryId = r.trimmed("Category_Id");
        if (add || r.has("Tag_Id")) {
            ad.tagIds = split(r.text("Tag_Id"));
            ad.tagIds.retainAll(st.tags.keySet());
        }
        ad.image = st.replaceFile("ads", ad.image, r.file("Image"));
        return add ? reply("1", "Offer added", "Local_Ad_Id", ad.id) : reply("1", "Offer updated");
    }

    JsonObject chatList(Multipart r) {
        String uid = r.text("User_Id"), to = r.text("To_Id");
        JsonArray a = new JsonArray();
        for (Chat c : st.chats)
            if ((c.fromId.equals(uid) && c.toId.equals(to)) || (c.fromId.equals(to) && c.toId.equals(uid)))
                a.add(obj("From_Id", c.fromId, "Message", c.message, "Image", c.image,
                        "Time", date(c.created, DISPLAY)));
        return reply("1", "Chat", "Chat", a);
    }

    JsonObject chatSend(Multipart r) {
        if (r.text("User_Id").isEmpty() || r.text("To_Id").isEmpty()) return reply("0", "Unknown chat");
        if (r.trimmed("Message").isEmpty() && r.file("Image") == null) return reply("0", "Nothing to send");
        Chat c = new Chat();
        c.fromId = r.text("User_Id");
        c.toId = r.text("To_Id");
        c.message = r.trimmed("Message");
        c.image = r.file("Image") == null ? "" : st.saveFile("chat", r.file("Image"));
        c.created = System.currentTimeMillis();
        st.chats.add(c);
        return reply("1", "Sent");
    }

    // ---- shared reply objects

    private JsonObject userData(User u) {
        Category c = st.categories.get(u.categoryId);
        return obj("User_Id", u.id, "First_Name", u.firstName, "Last_Name", u.lastName, "Gender", u.gender, "Dob", u.dob,
                "User_Email", u.email, "Occupation", u.occupation, "Mobile_No", u.mobile, "User_Image", u.image,
                "Category_Id", u.categoryId, "Category_Name", c == null ? "" : c.name, "Category_Code", c == null ? "" : c.code,
                "Parent_Category_Name", st.parentName(u.categoryId), "Type", c == null ? "" : c.type, "Page_Id", u.pageId);
    }

    /** A post as feed items (F), COMMENT_LIST (D) or POST_SINGLE (E) want it. */
    private JsonObject post(Post p, String viewer, char form) {
        Page pg = st.pages.get(p.pageId);
        Category c = st.categories.get(p.categoryId);
        int comments = 0;
        for (Comment k : st.comments.values()) if (k.postId.equals(p.id)) comments++;
        JsonArray images = new JsonArray();
        for (Image i : p.images)
            images.add(obj("Post_Image", form == 'E' ? postImageUrl + i.file : i.file, "Image_Id", i.id));
        return obj("Post_Id", p.id, "Page_Id", p.pageId, "Page_Title", pg == null ? "" : pg.title,
                "Page_Image", pg == null || pg.images.isEmpty() ? "" : pg.images.get(0).file,
                "Page_IsVerified", pg == null ? "N" : pg.verified, "Post_User_Id", p.userId, "Post_Type", p.type,
                "Category_Id", p.categoryId, "Category_Name", c == null ? null : c.name,
                "Title", p.title, "Description", p.description, "Date", date(p.created, DISPLAY),
                "Full_Date", date(p.created, form == 'D' ? DETAIL : MACHINE), "Likes", String.valueOf(p.likers.size()),
                "Comments", String.valueOf(comments), "Views", String.valueOf(p.viewers.size()),
                "Like_Status", p.likers.contains(viewer) ? "1" : "0", "Price", p.price, "Video_Url", p.videoUrl,
                "Pdf_File", p.pdfFile, "Pdf_Image", p.pdfImage, "Post_Image", images, "Meta_Title", p.metaTitle,
                "Meta_Image", p.metaImage.isEmpty() ? "" : postImageUrl + p.metaImage, "Meta_Des", p.metaDes,
                "Meta_Url", p.metaUrl, "Post_Back_Color", p.backColor,
                "poll_result", p.poll == null ? new JsonPrimitive("") : poll(p.poll, viewer));
    }

    private static JsonObject poll(Poll poll, String viewer) {
        Integer vote = poll.votes.get(viewer);
        JsonArray main = new JsonArray();
        for (int n = 1; n <= Math.min(4, poll.choices.size()); n++) {
            int total = 0;
            for (Integer v : poll.votes.values()) if (v == n) total++;
            main.add(obj("Choice", poll.choices.get(n - 1), "Total_Choice", total));
        }
        return obj("Poll_Status", !poll.open || vote != null ? "N" : "Y", "Choice_Id", vote == null ? "0" : String.valueOf(vote),
                "Main", main);
    }

    private JsonObject page(Page pg, String viewer, boolean withPosts) {
        JsonArray keywords = new JsonArray(), images = new JsonArray();
        for (String k : pg.keywords) keywords.add(k);
        for (Image i : pg.images) images.add(obj("Page_Image_Id", i.id, "Page_Image", i.file));
        JsonObject o = obj("Page_Id", pg.id, "Page_Title", pg.title, "Page_About", pg.about, "Page_C_Name", pg.cName,
                "Page_C_Email", pg.cEmail, "Page_C_Web", pg.cWeb, "Page_C_Mobile", pg.cMobile, "Page_User_Id", pg.userId,
                "Subscribe", pg.subscribers.contains(viewer) ? "1" : "0",
                "Subscribe_Count", String.valueOf(pg.subscribers.size()), "IsShow", pg.isShow,
                "Page_IsVerified", pg.verified, "Keywords", keywords, "Page_Images", images);
        if (withPosts) {
            JsonArray posts = new JsonArray();
            for (Post p : posts(p -> p.pageId.equals(pg.id))) posts.add(post(p, viewer, 'F'));
            o.add("Page_Post", posts);
        }
        return o;
    }

    /** QUIZ; Like_Status "0" = the viewer liked (the reverse of posts). */
    private JsonObject quiz(Question q, String viewer) {
        Answer top = null;
        List<Answer> answers = answersOf(q.id);
        for (Answer a : answers) if (top == null || a.likers.size() > top.likers.size()) top = a;
        User asker = st.user(q.userId);
        return obj("Quiz_Id", q.id, "Quiz_Title", q.title, "Created", date(q.created, MACHINE),
                "Total_Answer", answers.size(), "Total_Like", q.likers.size(), "Like_Status", q.likers.contains(viewer) ? "0" : "1",
                "Mobile_No", asker == null ? "" : asker.mobile, "Tags", q.tags, "User", userRef(q.userId),
                "Top_Answer", top == null ? new JsonObject() : answer(top, viewer));
    }

    private JsonObject answer(Answer a, String viewer) {
        User u = st.user(a.userId);
        return obj("Answer_Id", a.id, "Quiz_Id", a.quizId, "Quiz_Answer", a.text, "Created", date(a.created, MACHINE),
                "Mobile_No", u == null ? "" : u.mobile, "Total_Like", a.likers.size(),
                "Like_Status", a.likers.contains(viewer) ? "0" : "1", "User", userRef(a.userId));
    }

    private JsonObject userRef(String userId) {
        User u = st.user(userId);
        return obj("User_Id", userId, "User_Image", u == null ? "" : u.image);
    }

    // ---- helpers

    private List<Category> nodes() {
        List<Category> list = new ArrayList<>();
        for (Category c : st.categories.values()) if (isNode(c)) list.add(c);
        list.sort(Comparator.comparing(c -> c.name.toLowerCase()));
        return list;
    }

    private JsonArray categories(boolean suggestedOnly) {
        JsonArray a = new JsonArray();
        for (Category c : nodes())
            if (!suggestedOnly || c.suggested)
                a.add(obj("Category_Id", c.id, "Category_Name", c.name, "Category_Code", c.code));
        return a;
    }

    private static boolean isNode(Category c) {
        return "Node".equals(c.type) || "Sub Node".equals(c.type);
    }

    private List<Post> posts(Predicate<Post> keep) {
        List<Post> list = new ArrayList<>();
        for (Post p : st.posts.values()) if (keep.test(p)) list.add(p);
        list.sort(NEWEST);
        return list;
    }

    private List<Answer> answersOf(String quizId) {
        List<Answer> list = new ArrayList<>();
        for (Answer a : st.answers.values()) if (a.quizId.equals(quizId)) list.add(a);
        return list;
    }

    private Set<String> subscribedPages(String userId) {
        Set<String> ids = new HashSet<>();
        for (Page pg : st.pages.values()) if (pg.subscribers.contains(userId)) ids.add(pg.id);
        return ids;
    }

    /** Comma-separated values, trimmed, empty ones dropped. */
    private static List<String> split(String s) {
        List<String> list = new ArrayList<>();
        for (String v : s.split(",")) if (!v.trim().isEmpty()) list.add(v.trim());
        return list;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String date(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /** {Status, Message, then the given key/value pairs}. */
    static JsonObject reply(String status, String message, Object... more) {
        return put(obj("Status", status, "Message", message), more);
    }

    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** Adds key/value pairs: JSON elements as they are, numbers as numbers, null as JSON null, the rest as text. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v == null) o.add(k, JsonNull.INSTANCE);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
}
