package com.zentatia.oneconnect.linkpreview;

import java.util.ArrayList;
import java.util.List;

/**
 * What TextCrawler read from a page. Texts are never null ("" when absent); images are absolute
 * URLs, the page's og:image first, then its img tags in page order. isSuccess is true once the
 * page was fetched and read.
 */
public class SourceContent {
    private boolean success;
    private String cannonicalUrl = "";
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    /** The page's canonical address (link rel=canonical or og:url), else the address it was read from. */
    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    void setImages(List<String> images) {
        this.images = images;
    }
}
