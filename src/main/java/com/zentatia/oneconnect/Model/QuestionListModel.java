package com.zentatia.oneconnect.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the LIST_QUESTION reply: "Data" holds the questions (QUIZ objects), each with its
 * asker (User) and its most liked answer (Top_Answer, an empty object when there is none).
 */
public class QuestionListModel {

    @SerializedName("Data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /** One question. Like_Status "0" means the requester liked it. */
    public static class Datum {
        @SerializedName("Quiz_Id")
        private String quizId;
        @SerializedName("Quiz_Title")
        private String quizTitle;
        @SerializedName("Created")
        private String created;
        @SerializedName("Total_Answer")
        private int totalAnswer;
        @SerializedName("Total_Like")
        private int totalLike;
        @SerializedName("Like_Status")
        private String likeStatus;
        @SerializedName("Mobile_No")
        private String mobileNo;
        @SerializedName("Tags")
        private String tags;
        @SerializedName("User")
        private User user;
        @SerializedName("Top_Answer")
        private TopAnswer topAnswer;

        public String getQuizId() {
            return quizId;
        }

        public String getQuizTitle() {
            return quizTitle;
        }

        public String getCreated() {
            return created;
        }

        public int getTotalAnswer() {
            return totalAnswer;
        }

        public int getTotalLike() {
            return totalLike;
        }

        public String getLikeStatus() {
            return likeStatus;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        /** Tag names joined by " , ", "" when the question has none. */
        public String getTags() {
            return tags;
        }

        public User getUser() {
            return user;
        }

        public TopAnswer getTopAnswer() {
            return topAnswer;
        }
    }

    /** The question's most liked answer. Every field is null when the question has no answer. */
    public static class TopAnswer {
        @SerializedName("Answer_Id")
        private String answerId;
        @SerializedName("Quiz_Answer")
        private String quizAnswer;
        @SerializedName("Created")
        private String created;
        @SerializedName("Mobile_No")
        private String mobileNo;
        @SerializedName("Total_Like")
        private int totalLike;
        @SerializedName("Like_Status")
        private String likeStatus;
        @SerializedName("User")
        private User user;

        public String getAnswerId() {
            return answerId;
        }

        public String getQuizAnswer() {
            return quizAnswer;
        }

        public String getCreated() {
            return created;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public int getTotalLike() {
            return totalLike;
        }

        public String getLikeStatus() {
            return likeStatus;
        }

        public User getUser() {
            return user;
        }
    }

    /** The asker or answerer: User_Image is a bare file name under Services.USER_IMAGE. */
    public static class User {
        @SerializedName("User_Id")
        private String userId;
        @SerializedName("User_Image")
        private String userImage;

        public String getUserId() {
            return userId;
        }

        public String getUserImage() {
            return userImage;
        }
    }
}
