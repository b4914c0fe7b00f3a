/*
 * Application subclass that keeps one User in memory for the whole app process: setUser stores it
 * and getUser_2 returns it, null until set.
 */
package tw.com.belsanex.Yzucems.Chat;

import android.app.Application;

import tw.com.belsanex.Yzucems.Chat.models.User;

/*
這是個全域變數；藉由此來記錄整個APP中的此使用者(is user)。
 */
public class UserClient extends Application{

    private User user = null;

    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
