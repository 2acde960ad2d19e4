package com.zentatia.oneconnect.linkpreview;

/**
 * Told by TextCrawler.makePreview, on the main thread: onPre before the page is fetched, onPos
 * with what was read. isNull is true when the page gave nothing to show (no title, description
 * or image), whether or not it was fetched.
 */
public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
