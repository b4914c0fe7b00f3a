package tw.com.belsanex.Yzucems.Chat.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A chatroom document (collection collection_chatrooms); field names are the stored keys.
 * isRead maps each member's uid to whether that member has read the last message; timestamp is in ms.
 */
public class Chatroom implements Serializable {

    private String id;
    private List<String> userIDs;
    private Map<String, Boolean> isRead;
    private long timestamp;
    private String lastMessage;

    public Chatroom() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getUserIDs() {
        return userIDs;
    }

    public void setUserIDs(List<String> userIDs) {
        this.userIDs = userIDs;
    }

    public Map<String, Boolean> getIsRead() {
        return isRead;
    }

    public void setIsRead(Map<String, Boolean> isRead) {
        this.isRead = isRead;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
}
