/*
 * Holds one list row as plain fields with getters and setters. A screen parses a JSON item into it
 * field by field, and an adapter reads the same fields back. Nothing is validated or converted:
 * every value is stored as given, strings stay as the server sent them, and lists and maps are
 * kept by reference. Fields a screen does not set keep Java defaults, null for objects and false
 * or 0 for primitives. The four poll options are the exception and start as empty strings.
 */
package com.zentatia.oneconnect.Helpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row of any list screen: a post, page, comment, category, bill or offer. Each screen fills
 * the fields it shows.
 */
public class DataUtils {
    /**
     * address and the offer fields below it are filled from one Ads_List item in Offer_Fragment.
     * These are local_Ad_Id, expired_Date, latitude, longitude, tags, offerUser_Id and offer_Edit.
     * All keep the server's strings, so latitude and longitude are not numbers here.
     */
    private String address;
    /**
     * Bill values such as bill_Likes, bill_Views and bill_Price are strings, so any arithmetic on
     * them needs parsing first.
     */
    private String bill_Contect_No;
    private String bill_Date;
    private String bill_Id;
    private String bill_Image;
    private String bill_Like_Status;
    private String bill_Likes;
    private String bill_Price;
    private String bill_Views;
    /**
     * Every boolean in this class starts false, so a row that never sets one reads false.
     */
    private boolean category;
    private String categoryCodes;
    /**
     * categoryId and category_Id are two separate fields with separate setters; setting one leaves
     * the other null.
     */
    private String categoryId;
    private String categoryName;
    private String category_Id;
    private String comment_Date;
    private String comment_Id;
    private String expired_Date;
    private String first_Name;
    private boolean giveAns;
    private String image;
    private String last_Name;
    private String latitude;
    private String local_Ad_Id;
    private String longitude;
    private String message;
    private String offerUser_Id;
    private String offer_Edit;
    private boolean pageInfoShow;
    private boolean pagePost;
    private String page_About;
    private String page_Id;
    private String page_Images;
    /**
     * page_Imgs and page_Keywords hold the caller's own list. getPage_Imgs returns that same list,
     * so adding to it changes this row.
     */
    private ArrayList<String> page_Imgs;
    private String page_IsShow;
    private String page_IsVerified;
    private ArrayList<String> page_Keywords;
    private String page_Sub_Count;
    private String page_Subscribe;
    private String page_Title;
    private String page_User_Id;
    private boolean poll;
    private String poll_Ans;
    // "" = no such option (a poll may have fewer than four); the feed hides its button.
    private String poll_Option1 = "";
    private String poll_Option2 = "";
    private String poll_Option3 = "";
    private String poll_Option4 = "";
    /**
     * An int starting at 0, unlike the Integer totals below, which start null.
     */
    private int poll_Size;
    private boolean postEdit;
    /**
     * Kept by reference like the page lists; null until setPostImages is called.
     */
    private ArrayList<String> postImages;
    private String post_Back_Color;
    private String post_Category_Name;
    private String post_Comments;
    private String post_Date;
    private String post_Description;
    private String post_Id;
    private String post_Like_Status;
    private String post_Likes;
    /**
     * Null until setPost_Meta is called. Readers need a null check before looking up a key.
     */
    private HashMap<String, String> post_Meta;
    private String post_PDF;
    private String post_PDF_IMG;
    private String post_Title;
    private String post_User_Id;
    private String post_Video;
    private String post_Views;
    private String tags;
    private String title;
    /**
     * Vote totals are Integer, so an unset total is null and unboxing it to int throws
     * NullPointerException.
     */
    private Integer total_Option1;
    private Integer total_Option2;
    private Integer total_Option3;
    private Integer total_Option4;
    private String user_Id;
    private String user_Image;

    /**
     * Null until setAddress runs.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBill_Contect_No(String bill_Contect_No) {
        this.bill_Contect_No = bill_Contect_No;
    }

    public void setBill_Date(String bill_Date) {
        this.bill_Date = bill_Date;
    }

    public String getBill_Id() {
        return bill_Id;
    }

    public void setBill_Id(String bill_Id) {
        this.bill_Id = bill_Id;
    }

    public String getBill_Image() {
        return bill_Image;
    }

    public void setBill_Image(String bill_Image) {
        this.bill_Image = bill_Image;
    }

    public String getBill_Like_Status() {
        return bill_Like_Status;
    }

    public void setBill_Like_Status(String bill_Like_Status) {
        this.bill_Like_Status = bill_Like_Status;
    }

    public String getBill_Likes() {
        return bill_Likes;
    }

    public void setBill_Likes(String bill_Likes) {
        this.bill_Likes = bill_Likes;
    }

    public void setBill_Price(String bill_Price) {
        this.bill_Price = bill_Price;
    }

    public String getBill_Views() {
        return bill_Views;
    }

    public void setBill_Views(String bill_Views) {
        this.bill_Views = bill_Views;
    }

    public boolean isCategory() {
        return category;
    }

    public void setCategory(boolean category) {
        this.category = category;
    }

    public String getCategoryCodes() {
        return categoryCodes;
    }

    public void setCategoryCodes(String categoryCodes) {
        this.categoryCodes = categoryCodes;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategory_Id(String category_Id) {
        this.category_Id = category_Id;
    }

    public String getComment_Date() {
        return comment_Date;
    }

    public void setComment_Date(String comment_Date) {
        this.comment_Date = comment_Date;
    }

    public void setComment_Id(String comment_Id) {
        this.comment_Id = comment_Id;
    }

    public void setExpired_Date(String expired_Date) {
        this.expired_Date = expired_Date;
    }

    public String getFirst_Name() {
        return first_Name;
    }

    public void setFirst_Name(String first_Name) {
        this.first_Name = first_Name;
    }

    /**
     * Named get rather than is, unlike isCategory and isPostEdit; it reads the same kind of
     * boolean flag.
     */
    public boolean getGiveAns() {
        return giveAns;
    }

    public void setGiveAns(boolean giveAns) {
        this.giveAns = giveAns;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLast_Name() {
        return last_Name;
    }

    public void setLast_Name(String last_Name) {
        this.last_Name = last_Name;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocal_Ad_Id() {
        return local_Ad_Id;
    }

    public void setLocal_Ad_Id(String local_Ad_Id) {
        this.local_Ad_Id = local_Ad_Id;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOfferUser_Id(String offerUser_Id) {
        this.offerUser_Id = offerUser_Id;
    }

    public String getOffer_Edit() {
        return offer_Edit;
    }

    public void setOffer_Edit(String offer_Edit) {
        this.offer_Edit = offer_Edit;
    }

    public boolean isPageInfoShow() {
        return pageInfoShow;
    }

    public void setPageInfoShow(boolean pageInfoShow) {
        this.pageInfoShow = pageInfoShow;
    }

    public void setPagePost(boolean pagePost) {
        this.pagePost = pagePost;
    }

    public String getPage_About() {
        return page_About;
    }

    public void setPage_About(String page_About) {
        this.page_About = page_About;
    }

    public String getPage_Id() {
        return page_Id;
    }

    public void setPage_Id(String page_Id) {
        this.page_Id = page_Id;
    }

    public String getPage_Images() {
        return page_Images;
    }

    public void setPage_Images(String page_Images) {
        this.page_Images = page_Images;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<String> getPage_Imgs() {
        return page_Imgs;
    }

    public void setPage_Imgs(ArrayList<String> page_Imgs) {
        this.page_Imgs = page_Imgs;
    }

    public String getPage_IsShow() {
        return page_IsShow;
    }

    public void setPage_IsShow(String page_IsShow) {
        this.page_IsShow = page_IsShow;
    }

    public String getPage_IsVerified() {
        return page_IsVerified;
    }

    public void setPage_IsVerified(String page_IsVerified) {
        this.page_IsVerified = page_IsVerified;
    }

    public ArrayList<String> getPage_Keywords() {
        return page_Keywords;
    }

    public void setPage_Keywords(ArrayList<String> page_Keywords) {
        this.page_Keywords = page_Keywords;
    }

    public String getPage_Sub_Count() {
        return page_Sub_Count;
    }

    public void setPage_Sub_Count(String page_Sub_Count) {
        this.page_Sub_Count = page_Sub_Count;
    }

    public String getPage_Subscribe() {
        return page_Subscribe;
    }

    public void setPage_Subscribe(String page_Subscribe) {
        this.page_Subscribe = page_Subscribe;
    }

    public String getPage_Title() {
        return page_Title;
    }

    public void setPage_Title(String page_Title) {
        this.page_Title = page_Title;
    }

    public String getPage_User_Id() {
        return page_User_Id;
    }

    public void setPage_User_Id(String page_User_Id) {
        this.page_User_Id = page_User_Id;
    }

    /**
     * False for every row whose screen never calls setPoll.
     */
    public boolean getPoll() {
        return poll;
    }

    public void setPoll(boolean poll) {
        this.poll = poll;
    }

    public String getPoll_Ans() {
        return poll_Ans;
    }

    public void setPoll_Ans(String poll_Ans) {
        this.poll_Ans = poll_Ans;
    }

    /**
     * Returns "" for an option the row never set, never null unless null was passed in.
     */
    public String getPoll_Option1() {
        return poll_Option1;
    }

    /**
     * Passing null replaces the "" default, so a check against "" no longer treats that option as
     * absent.
     */
    public void setPoll_Option1(String poll_Option1) {
        this.poll_Option1 = poll_Option1;
    }

    public String getPoll_Option2() {
        return poll_Option2;
    }

    public void setPoll_Option2(String poll_Option2) {
        this.poll_Option2 = poll_Option2;
    }

    public String getPoll_Option3() {
        return poll_Option3;
    }

    public void setPoll_Option3(String poll_Option3) {
        this.poll_Option3 = poll_Option3;
    }

    public String getPoll_Option4() {
        return poll_Option4;
    }

    public void setPoll_Option4(String poll_Option4) {
        this.poll_Option4 = poll_Option4;
    }

    public int getPoll_Size() {
        return poll_Size;
    }

    /**
     * Stored without any check against how many of the four options are non-empty.
     */
    public void setPoll_Size(int poll_Size) {
        this.poll_Size = poll_Size;
    }

    public boolean isPostEdit() {
        return postEdit;
    }

    public void setPostEdit(boolean postEdit) {
        this.postEdit = postEdit;
    }

    public ArrayList<String> getPostImages() {
        return postImages;
    }

    /**
     * Keeps the given list by reference. Later changes the caller makes to it show through
     * getPostImages.
     */
    public void setPostImages(ArrayList<String> postImages) {
        this.postImages = postImages;
    }

    public String getPost_Back_Color() {
        return post_Back_Color;
    }

    public void setPost_Back_Color(String post_Back_Color) {
        this.post_Back_Color = post_Back_Color;
    }

    public String getPost_Category_Name() {
        return post_Category_Name;
    }

    public void setPost_Category_Name(String post_Category_Name) {
        this.post_Category_Name = post_Category_Name;
    }

    public String getPost_Comments() {
        return post_Comments;
    }

    public void setPost_Comments(String post_Comments) {
        this.post_Comments = post_Comments;
    }

    public String getPost_Date() {
        return post_Date;
    }

    public void setPost_Date(String post_Date) {
        this.post_Date = post_Date;
    }

    public String getPost_Description() {
        return post_Description;
    }

    public void setPost_Description(String post_Description) {
        this.post_Description = post_Description;
    }

    public String getPost_Id() {
        return post_Id;
    }

    public void setPost_Id(String post_Id) {
        this.post_Id = post_Id;
    }

    public String getPost_Like_Status() {
        return post_Like_Status;
    }

    public void setPost_Like_Status(String post_Like_Status) {
        this.post_Like_Status = post_Like_Status;
    }

    public String getPost_Likes() {
        return post_Likes;
    }

    public void setPost_Likes(String post_Likes) {
        this.post_Likes = post_Likes;
    }

    public HashMap<String, String> getPost_Meta() {
        return post_Meta;
    }

    /**
     * The map is kept as given, so entries added by the caller afterwards are visible here.
     */
    public void setPost_Meta(HashMap<String, String> post_Meta) {
        this.post_Meta = post_Meta;
    }

    public String getPost_PDF() {
        return post_PDF;
    }

    public void setPost_PDF(String post_PDF) {
        this.post_PDF = post_PDF;
    }

    public String getPost_PDF_IMG() {
        return post_PDF_IMG;
    }

    public void setPost_PDF_IMG(String post_PDF_IMG) {
        this.post_PDF_IMG = post_PDF_IMG;
    }

    public String getPost_Title() {
        return post_Title;
    }

    public void setPost_Title(String post_Title) {
        this.post_Title = post_Title;
    }

    public void setPost_User_Id(String post_User_Id) {
        this.post_User_Id = post_User_Id;
    }

    public String getPost_Video() {
        return post_Video;
    }

    public void setPost_Video(String post_Video) {
        this.post_Video = post_Video;
    }

    public String getPost_Views() {
        return post_Views;
    }

    public void setPost_Views(String post_Views) {
        this.post_Views = post_Views;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * May return null; check for null before comparing or unboxing.
     */
    public Integer getTotal_Option1() {
        return total_Option1;
    }

    /**
     * Accepts null, which sets a total back to unset.
     */
    public void setTotal_Option1(Integer total_Option1) {
        this.total_Option1 = total_Option1;
    }

    public Integer getTotal_Option2() {
        return total_Option2;
    }

    public void setTotal_Option2(Integer total_Option2) {
        this.total_Option2 = total_Option2;
    }

    public Integer getTotal_Option3() {
        return total_Option3;
    }

    public void setTotal_Option3(Integer total_Option3) {
        this.total_Option3 = total_Option3;
    }

    public Integer getTotal_Option4() {
        return total_Option4;
    }

    public void setTotal_Option4(Integer total_Option4) {
        this.total_Option4 = total_Option4;
    }

    public void setUser_Id(String user_Id) {
        this.user_Id = user_Id;
    }

    public void setUser_Image(String user_Image) {
        this.user_Image = user_Image;
    }
}
