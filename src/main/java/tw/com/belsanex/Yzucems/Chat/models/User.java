package tw.com.belsanex.Yzucems.Chat.models;

import java.io.Serializable;

/**
 * A chat user document (collection collection_user_list); id is the user's Firebase uid.
 */
public class User implements Serializable {

    private String id;
    private String name;
    private String email;
    private String profilePicLink;

    public User() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getProfilePicLink() {
        return profilePicLink;
    }
}
