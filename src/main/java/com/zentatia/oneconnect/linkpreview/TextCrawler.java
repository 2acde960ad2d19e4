/*
 * makePreview calls onPre on the caller's thread, then a new thread runs crawl, which normalises
 * the address, reads the whole body and hands it to parse to fill a SourceContent; the result is
 * posted to the main looper for onPos. Tags are found with regular expressions rather than an HTML
 * parser, and attributes() splits any matched tag for the meta, img and link passes. resolve turns
 * image sources and canonical links into absolute http(s) URLs against the page address.
 */
package com.zentatia.oneconnect.linkpreview;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a link preview: reads the page on a background thread, then its title (og:title, else
 * the title tag), description (og:description, else meta description), images (og:image, then
 * every img src, as absolute URLs) and canonical URL (link rel=canonical, else og:url, else the
 * address read). onPos runs on the main thread.
 */
public class TextCrawler {
    /**
     * Each pattern matches a whole opening tag; whitespace is required after the name, so a bare
     * <meta> with no attributes is never matched.
     */
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * The lazy group with DOTALL takes the first title element, even across line breaks.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Group 3 holds a double-quoted value, 4 a single-quoted one, 5 an unquoted one; for
     * content='A b' group 4 is "A b". Attributes with no value are not matched.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([a-zA-Z_:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

    /**
     * Bound to the main looper, so onPos runs on the main thread whatever thread called
     * makePreview.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        // Each call starts its own thread; there is no pooling or cancelling of earlier previews.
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

    private SourceContent crawl(String url) {
        SourceContent content = new SourceContent();
        String address = url.trim();
        if (!address.matches("(?i)^https?://.*")) {
            address = "http://" + address;
        }
        // Set before fetching, so a failed read still returns the normalised address.
        content.setCannonicalUrl(address);
        try {
            URL base = new URL(address);
            // The body is decoded as UTF-8 whatever charset the page declares.
            Scanner scanner = new Scanner(base.openStream(), "UTF-8");
            // The \A delimiter makes the whole stream one token; an empty body makes next() throw,
            // which the catch below turns into success staying false.
            String html = scanner.useDelimiter("\\A").next();
            scanner.close();
            parse(html, base, content);
            content.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private static void parse(String html, URL base, SourceContent content) {
        Map<String, String> metas = new HashMap<>();
        Matcher metaTags = META.matcher(html);
        while (metaTags.find()) {
            Map<String, String> attributes = attributes(metaTags.group());
            String key = attributes.get("property");
            // property is preferred over name, so og tags written with name= are still found.
            if (key == null) key = attributes.get("name");
            String value = attributes.get("content");
            // Keys are lowercased and the first one kept, so of two og:image metas only the first
            // counts, and "OG:Title" matches "og:title".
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
        // If both are missing, clean(null) yields "".
        if (isEmpty(description)) description = metas.get("description");
        content.setDescription(clean(description));

        List<String> images = new ArrayList<>();
        // og:image goes in first, so it is images[0] when present.
        addImage(images, base, metas.get("og:image"));
        Matcher imgTags = IMG.matcher(html);
        while (imgTags.find()) {
            // Relative src values are resolved against the page; duplicates and non-http results
            // are dropped by addImage.
            addImage(images, base, attributes(imgTags.group()).get("src"));
        }
        content.setImages(images);

        String canonical = null;
        Matcher linkTags = LINK.matcher(html);
        // Stops at the first link with rel canonical and a non-blank href; a multi-word rel such
        // as "canonical alternate" does not match.
        while (canonical == null && linkTags.find()) {
            Map<String, String> attributes = attributes(linkTags.group());
            String rel = attributes.get("rel");
            if (rel != null && rel.trim().equalsIgnoreCase("canonical") && !isEmpty(attributes.get("href"))) {
                canonical = attributes.get("href");
            }
        }
        if (canonical == null) canonical = metas.get("og:url");
        String resolved = resolve(base, canonical);
        // When resolve gives null, the address set in crawl stays.
        if (resolved != null) content.setCannonicalUrl(resolved);
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find()) {
            // Takes the value from whichever of the three alternatives matched.
            String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            String name = m.group(1).toLowerCase(Locale.US);
            // For a repeated attribute the first occurrence wins.
            if (!attributes.containsKey(name)) {
                attributes.put(name, value);
            }
        }
        return attributes;
    }

    private static void addImage(List<String> images, URL base, String src) {
        String image = resolve(base, src);
        // Duplicates are found with a linear List.contains.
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
            // Any other scheme, such as ftp, gives null.
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) return null;
            return url.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String clean(String text) {
        if (text == null) return "";
        // Entities are decoded and whitespace runs collapsed: "Tom &amp;\n  Jerry" becomes "Tom &
        // Jerry".
        return Html.fromHtml(text).toString().replaceAll("\\s+", " ").trim();
    }

    private static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, so a blank og:title still falls back to the title
        // tag.
        return text == null || text.trim().length() == 0;
    }
}
