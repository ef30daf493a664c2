package com.galderex.hide.dto;

/**
 * Message statistics of one sender, built by DatabaseAdapter.getPriorityUsersList.
 */
public class UserTextInfo {

    private String senderName;
    private String lastMessageTime;
    private int totalNumberOfDaysTalk;
    private int totalNumberOfMessages;
    private String messengerType;

    public UserTextInfo() {
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setLastMessageTime(String lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getTotalNumberOfDaysTalk() {
        return totalNumberOfDaysTalk;
    }

    public void setTotalNumberOfDaysTalk(int totalNumberOfDaysTalk) {
        this.totalNumberOfDaysTalk = totalNumberOfDaysTalk;
    }

    public int getTotalNumberOfMessages() {
        return totalNumberOfMessages;
    }

    public void setTotalNumberOfMessages(int totalNumberOfMessages) {
        this.totalNumberOfMessages = totalNumberOfMessages;
    }

    public void setMessengerType(String messengerType) {
        this.messengerType = messengerType;
    }
}
