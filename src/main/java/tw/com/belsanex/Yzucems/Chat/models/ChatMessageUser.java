package tw.com.belsanex.Yzucems.Chat.models;

/**
 * One row of ChatMessageRecyclerAdapter: a message and whose it is (userType 0 mine, 1 the other's).
 */
public class ChatMessageUser {

    private ChatMessage chatMessage;
    private int userType;

    public void setChatMessageUser(ChatMessage chatMessage, int userType) {
        this.chatMessage = chatMessage;
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    public int getContentType() {
        return chatMessage.getContentType();
    }

    public String getMessage() {
        return chatMessage.getMessage();
    }

    public String getProfilePicLink() {
        return chatMessage.getProfilePicLink();
    }
}
