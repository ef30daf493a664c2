package com.galderex.hide.dto;

/**
 * One message of a conversation as shown by ChatAdapter. viewType is "story_view" for a message
 * row; ChatAdapter binds only those rows.
 */
public class MessageModel {

    private String message;
    private String timestamp;
    private int messageBy;
    private boolean deletedMsg = false;
    private String viewType = "story_view";

    public MessageModel() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getMessageBy() {
        return messageBy;
    }

    public void setMessageBy(int messageBy) {
        this.messageBy = messageBy;
    }

    public boolean isDeletedMsg() {
        return deletedMsg;
    }

    public void setDeletedMsg(boolean deletedMsg) {
        this.deletedMsg = deletedMsg;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
