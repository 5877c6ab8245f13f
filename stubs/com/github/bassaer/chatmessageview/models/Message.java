// Stand-in for bassaer ChatMessageView's Message model (com.github.bassaer:chatmessageview, not
// served by any registry). Only the members the app calls: Message.Builder with setUser,
// setRightMessage, setMessageText, setCreatedAt and build, and the getters ui.ChatViewModify reads.
package com.github.bassaer.chatmessageview.models;

import java.util.Calendar;

public class Message {
    private User user;
    private boolean rightMessage;
    private String messageText;
    private Calendar createdAt;

    public User getUser() {
        return user;
    }

    public boolean isRightMessage() {
        return rightMessage;
    }

    public String getMessageText() {
        return messageText;
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public static class Builder {
        private final Message message = new Message();

        public Builder() {
            message.createdAt = Calendar.getInstance();
        }

        public Builder setUser(User user) {
            message.user = user;
            return this;
        }

        public Builder setRightMessage(boolean rightMessage) {
            message.rightMessage = rightMessage;
            return this;
        }

        public Builder setMessageText(String messageText) {
            message.messageText = messageText;
            return this;
        }

        public Builder setCreatedAt(Calendar createdAt) {
            message.createdAt = createdAt;
            return this;
        }

        public Message build() {
            return message;
        }
    }
}
