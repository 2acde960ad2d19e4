package com.zentatia.oneconnect.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the LIST_QUESTION reply: "Data" holds the questions (QUIZ objects), each with its
 * asker (User) and its most liked answer (Top_Answer, an empty object when there is none); both
 * reuse the AnswerModel classes of the same keys.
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
        private AnswerModel.User user;
        /** The most liked answer (an ANSWER); every field is null when the question has none. */
        @SerializedName("Top_Answer")
        private AnswerModel.Datum topAnswer;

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

        public void setLike(String likeStatus, int totalLike) {
            this.likeStatus = likeStatus;
            this.totalLike = totalLike;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        /** Tag names joined by " , ", "" when the question has none. */
        public String getTags() {
            return tags;
        }

        public AnswerModel.User getUser() {
            return user;
        }

        public AnswerModel.Datum getTopAnswer() {
            return topAnswer;
        }
    }
}
