package com.zentatia.oneconnect.linkpreview;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a link preview: fetches the page over HTTP on a background thread and reads its title
 * (og:title, else the title tag), description (og:description, else meta description), images
 * (og:image, then every img src, as absolute URLs) and canonical URL (link rel=canonical, else
 * og:url, else the address finally read). A URL that answers with an image is its own preview
 * image. Both callbacks run on the main thread.
 */
public class TextCrawler {
    private static final int TIMEOUT_MILLIS = 15000;
    private static final int MAX_BYTES = 1024 * 1024;
    private static final int MAX_REDIRECTS = 5;

    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([a-zA-Z_:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([A-Za-z0-9_.:-]+)",
            Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onPre();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = crawl(url);
                final boolean isNull = content.getTitle().length() == 0
                        && content.getDescription().length() == 0 && content.getImages().isEmpty();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, isNull);
                    }
                });
            }
        }, "TextCrawler").start();
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private SourceContent crawl(String url) {
        SourceContent content = new SourceContent();
        String address = url == null ? "" : url.trim();
        if (!address.matches("(?i)^https?://.*")) {
            address = "http://" + address;
        }
        content.setCannonicalUrl(address);

        HttpURLConnection connection = null;
        try {
            URL current = new URL(address);
            // Redirects are followed by hand, since HttpURLConnection does not follow http <-> https.
            for (int i = 0; ; i++) {
                connection = (HttpURLConnection) current.openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) OneConnect");
                connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,*/*");
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null && i < MAX_REDIRECTS) {
                    current = new URL(current, location);
                    connection.disconnect();
                    continue;
                }
                if (code < 200 || code >= 300) {
                    return content;
                }
                break;
            }
            String finalUrl = current.toString();
            content.setCannonicalUrl(finalUrl);

            String contentType = connection.getContentType();
            if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("image/")) {
                List<String> images = new ArrayList<>();
                images.add(finalUrl);
                content.setImages(images);
                content.setSuccess(true);
                return content;
            }

            byte[] body = read(connection.getInputStream());
            String html = new String(body, charsetOf(contentType, body));
            parse(html, current, content);
            content.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return content;
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while (out.size() < MAX_BYTES && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** The charset named by the Content-Type header, else by the page's meta tags, else UTF-8. */
    private static Charset charsetOf(String contentType, byte[] body) {
        String name = null;
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) name = m.group(1);
        }
        if (name == null) {
            String head = new String(body, 0, Math.min(body.length, 4096), Charset.forName("ISO-8859-1"));
            Matcher metas = META.matcher(head);
            while (name == null && metas.find()) {
                Matcher m = CHARSET.matcher(metas.group());
                if (m.find()) name = m.group(1);
            }
        }
        try {
            if (name != null) return Charset.forName(name);
        } catch (Exception ignored) {
        }
        return Charset.forName("UTF-8");
    }

    private static void parse(String html, URL base, SourceContent content) {
        Map<String, String> metas = new HashMap<>();
        Matcher metaTags = META.matcher(html);
        while (metaTags.find()) {
            Map<String, String> attributes = attributes(metaTags.group());
            String key = attributes.get("property");
            if (key == null) key = attributes.get("name");
            String value = attributes.get("content");
            if (key != null && value != null && !metas.containsKey(key.toLowerCase(Locale.US))) {
                metas.put(key.toLowerCase(Locale.US), value);
            }
        }

        String title = metas.get("og:title");
        if (isEmpty(title)) {
            Matcher m = TITLE.matcher(html);
            title = m.find() ? m.group(1) : "";
        }
        content.setTitle(clean(title));

        String description = metas.get("og:description");
        if (isEmpty(description)) description = metas.get("description");
        content.setDescription(clean(description));

        List<String> images = new ArrayList<>();
        addImage(images, base, metas.get("og:image"));
        Matcher imgTags = IMG.matcher(html);
        while (imgTags.find()) {
            addImage(images, base, attributes(imgTags.group()).get("src"));
        }
        content.setImages(images);

        String canonical = null;
        Matcher linkTags = LINK.matcher(html);
        while (canonical == null && linkTags.find()) {
            Map<String, String> attributes = attributes(linkTags.group());
            String rel = attributes.get("rel");
            if (rel != null && rel.trim().equalsIgnoreCase("canonical") && !isEmpty(attributes.get("href"))) {
                canonical = attributes.get("href");
            }
        }
        if (canonical == null) canonical = metas.get("og:url");
        String resolved = resolve(base, canonical);
        if (resolved != null) content.setCannonicalUrl(resolved);
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            String name = m.group(1).toLowerCase(Locale.US);
            if (!attributes.containsKey(name)) {
                attributes.put(name, value);
            }
        }
        return attributes;
    }

    private static void addImage(List<String> images, URL base, String src) {
        String image = resolve(base, src);
        if (image != null && !images.contains(image)) {
            images.add(image);
        }
    }

    /** An absolute http(s) URL for href against the page's URL, or null. */
    private static String resolve(URL base, String href) {
        if (isEmpty(href)) return null;
        try {
            URL url = new URL(base, Html.fromHtml(href).toString().trim());
            String protocol = url.getProtocol();
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) return null;
            return url.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String clean(String text) {
        if (text == null) return "";
        return Html.fromHtml(text).toString().replaceAll("\\s+", " ").trim();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
