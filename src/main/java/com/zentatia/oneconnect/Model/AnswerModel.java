package com.zentatia.oneconnect.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the GET_ANSWER reply: "Quiz" is the question (a QUIZ, as in LIST_QUESTION) shown
 * at the top of QuestionDetailActivity and "Data" its answers (ANSWER objects), as AnswerAdapter
 * lists them.
 */
public class AnswerModel {

    @SerializedName("Quiz")
    private QuestionListModel.Datum quiz;
    @SerializedName("Data")
    private List<Datum> data;

    public QuestionListModel.Datum getQuiz() {
        return quiz;
    }

    public List<Datum> getData() {
        return data;
    }

    /** One answer. Like_Status "0" means the requester liked it. */
    public static class Datum {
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

        public void setLike(String likeStatus, int totalLike) {
            this.likeStatus = likeStatus;
            this.totalLike = totalLike;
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
