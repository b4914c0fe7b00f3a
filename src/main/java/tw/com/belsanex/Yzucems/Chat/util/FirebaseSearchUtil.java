/*
 * Looks up User objects in a list the caller already holds, either by id or as the other member of
 * a chatroom, skipping the signed-in Firebase user; nothing is fetched from Firestore.
 */
package tw.com.belsanex.Yzucems.Chat.util;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

import tw.com.belsanex.Yzucems.Chat.models.Chatroom;
import tw.com.belsanex.Yzucems.Chat.models.User;

public class FirebaseSearchUtil {

    private FirebaseFirestore mDb;

    public FirebaseSearchUtil() {
        mDb = FirebaseFirestore.getInstance();
    }

    /**
     * Chatroom ids are scanned in order, so the first id that is not the current user's and has a
     * match in users wins; null comes back when none matches.
     */
    public User getUserFromChatroom(Chatroom chatroom, ArrayList<User> users) {
        for (String userId : chatroom.getUserIDs()) {
            if (!userId.equals(FirebaseAuth.getInstance().getUid())) {
                for (User user : users) {
                    if (user.getId().equals(userId)) {
                        return user;
                    }
                }
            }
        }
        return null;
    }

    public User getUserFromID(String id, ArrayList<User> users) {
        for (User user : users) {
            if (user.getId().equals(id)) {
                return user;
            }
        }
        return null;
    }


}
