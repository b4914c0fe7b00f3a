package tw.com.belsanex.Yzucems.Chat.models;

import java.io.Serializable;

/**
 * A message document in a chatroom's chat_messages sub-collection. contentType 0 is text (message),
 * 1 is a picture whose address is in profilePicLink; timestamp is in ms.
 */
public class ChatMessage implements Serializable {

    private String ownerID;
    private String message;
    private String profilePicLink;
    private int contentType;
    private long timestamp;

    public ChatMessage() {
    }

    public ChatMessage(String ownerID, String message, String profilePicLink, int contentType, long timestamp) {
        this.ownerID = ownerID;
        this.message = message;
        this.profilePicLink = profilePicLink;
        this.contentType = contentType;
        this.timestamp = timestamp;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public String getMessage() {
        return message;
    }

    public String getProfilePicLink() {
        return profilePicLink;
    }

    public int getContentType() {
        return contentType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
