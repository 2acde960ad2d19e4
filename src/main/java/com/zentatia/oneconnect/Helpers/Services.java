/*
 * Holds the backend base URL and every endpoint and file address derived from it. The static block
 * calls setServer once when the class loads, so the fields are filled before any other code reads
 * them. setServer rebuilds every URL field from the new base, and the two key strings stay as they
 * are.
 */
package com.zentatia.oneconnect.Helpers;

import android.content.Context;

/**
 * The backend's addresses. Every URL is built on SERVER, the one address setting: the system
 * property "oneconnect.server" or this machine's loopback, and setServer() points the app elsewhere.
 */
public class Services {

    /**
     * Accesskey and YOUTUBE_API are final and do not depend on SERVER, so setServer leaves them
     * unchanged.
     */
    public static final String Accesskey = "OneConnect-Key-1";
    public static final String YOUTUBE_API = "oneconnect-youtube-player";

    /**
     * SERVER and the URL fields below are not final, because setServer reassigns all of them.
     */
    public static String SERVER;

    /**
     * These strings are null only until the static block runs. Code that copied one before a later
     * setServer call keeps the old address.
     */
    public static String MAC_CHECK, SEND_OTP, LOGIN, CATEGORY, SUGGESTED_NODE, EDIT_CATEGORY, SHOW_PROFILE,
            CHANGE_PASS, MSG, SHARE_LINK, EDIT_PROFILE, FORGOT_PASSWORD;
    public static String POST_LIST, POST_LIST_2, PAGE_POST_LIST, LIKE, COMMENT_LIST, COMMENT, POLL_ANSWER, ADD_POST,
            POST_USER_UPDATE, POST_SINGLE, DEL_POST, DEL_POST_IMG, DELETE_POST_IMAGE, VIEW_ADD_COUNT;
    public static String PAGE_LIST, PAGE, PAGE_ADD, PAGE_UPDATE, PAGE_SUBSCRIBE, PAGE_REPORT, PAGE_IMG_DEL;
    public static String LIST_QUESTION, ADD_QUESTION, MODIFY_QUESTION, LIKE_QUESTION, LIKE_ANSWER, GET_ANSWER,
            SUBMIT_ANSWER;
    public static String BILL_BOARD_LIST, BILL_BOARD_LIKE_VIEW, TAG_LIST, LOCAL_ADS_LIST, MANAGE_ADS, CHAT_LIST,
            CHAT_SEND;
    public static String YOUTUBE_ID, YOUTUBE_IMAGE;
    public static String USER_IMAGE, POST_IMAGE, PAGE_IMAGE_IMG, POST_PDF, POST_PDF_IMAGE, BILL_IMAGE_IMG,
            LOCAL_ADS_IMG, CHAT_IMG;

    static {
        // When the system property is absent, the loopback default is used.
        setServer(System.getProperty("oneconnect.server", "http://127.0.0.1:8080/"));
    }

    /** Points every address at the server whose base URL (ending with "/") is given. */
    public static void setServer(String server) {
        SERVER = server;
        String api = server + "api/";
        MAC_CHECK = api + "mac_check";
        SEND_OTP = api + "send_otp";
        LOGIN = api + "login";
        CATEGORY = api + "category";
        SUGGESTED_NODE = api + "suggested_node";
        EDIT_CATEGORY = api + "edit_category";
        SHOW_PROFILE = api + "show_profile";
        CHANGE_PASS = api + "change_pass";
        MSG = api + "msg";
        SHARE_LINK = api + "share_link";
        EDIT_PROFILE = api + "edit_profile";
        FORGOT_PASSWORD = api + "forgot_password";
        POST_LIST = api + "post_list";
        POST_LIST_2 = api + "post_list_2";
        PAGE_POST_LIST = api + "page_post_list";
        LIKE = api + "like";
        COMMENT_LIST = api + "comment_list";
        COMMENT = api + "comment";
        POLL_ANSWER = api + "poll_answer";
        ADD_POST = api + "add_post";
        POST_USER_UPDATE = api + "post_user_update";
        POST_SINGLE = api + "post_single";
        DEL_POST = api + "del_post";
        DEL_POST_IMG = api + "del_post_img";
        DELETE_POST_IMAGE = api + "delete_post_image";
        VIEW_ADD_COUNT = api + "view_add_count";
        PAGE_LIST = api + "page_list";
        PAGE = api + "page";
        PAGE_ADD = api + "page_add";
        PAGE_UPDATE = api + "page_update";
        PAGE_SUBSCRIBE = api + "page_subscribe";
        PAGE_REPORT = api + "page_report";
        PAGE_IMG_DEL = api + "page_img_del";
        LIST_QUESTION = api + "list_question";
        ADD_QUESTION = api + "add_question";
        MODIFY_QUESTION = api + "modify_question";
        LIKE_QUESTION = api + "like_question";
        LIKE_ANSWER = api + "like_answer";
        GET_ANSWER = api + "get_answer";
        SUBMIT_ANSWER = api + "submit_answer";
        BILL_BOARD_LIST = api + "bill_board_list";
        BILL_BOARD_LIKE_VIEW = api + "bill_board_like_view";
        TAG_LIST = api + "tag_list";
        LOCAL_ADS_LIST = api + "local_ads_list";
        MANAGE_ADS = api + "manage_ads";
        CHAT_LIST = api + "chat_list";
        CHAT_SEND = api + "chat_send";
        // The trailing "/" lets an id be appended directly.
        YOUTUBE_ID = api + "youtube_id/";
        // File addresses sit under "files/", beside "api/" rather than inside it.
        String files = server + "files/";
        // This is a format pattern: String.format(YOUTUBE_IMAGE, id) gives ".../files/youtube/" +
        // id + ".jpg".
        YOUTUBE_IMAGE = files + "youtube/%s.jpg";
        USER_IMAGE = files + "user/";
        POST_IMAGE = files + "post/";
        PAGE_IMAGE_IMG = files + "page/";
        POST_PDF = files + "pdf/";
        POST_PDF_IMAGE = files + "pdf_image/";
        BILL_IMAGE_IMG = files + "bill/";
        LOCAL_ADS_IMG = files + "ads/";
        CHAT_IMG = files + "chat/";
    }

    /**
     * Only forwards to ConnectionDetection.isConnectingToInternet and returns its answer.
     */
    public static boolean isConnectingToInternet(Context context) {
        return ConnectionDetection.isConnectingToInternet(context);
    }
}
