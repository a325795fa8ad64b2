/*
 * Carries one reply's author name, author picture source and message text as a value object whose
 * final fields are set once by the constructor.
 */
package com.velnenor.moviecreator.rmm.facebook.model.entity;

/**
 * Facebook ReplyMessage.
 */
public class ReplyMessageModel {

    private final String userName;
    private final String userPictureSource;
    private final String replyMessage;

    /**
     * Construct instance.
     */
    public ReplyMessageModel(String userName, String userPictureSource, String replyMessage) {
        super();

        this.userName = userName;
        this.userPictureSource = userPictureSource;
        // Null or empty arguments are stored without checks, and the getters return them as given.
        this.replyMessage = replyMessage;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPictureSource() {
        return userPictureSource;
    }

    public String getReplyMessage() {
        return replyMessage;
    }
}
