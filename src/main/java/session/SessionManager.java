package session;

import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.UserPreferences;

import app.core.ApiSession;
import app.core.PreferenceObjectStore;

/**
 * Holds the logged-in user, stored serialized in the "user_info" preferences
 * by {@link PreferenceObjectStore}.
 */
public class SessionManager extends PreferenceObjectStore<User> {

    private static final Object LOCK = new Object();

    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored user, or null when nobody is logged in.
     */
    public User getUser() {
        return load();
    }

    public void saveUser(User user) {
        if (user == null) {
            clearUser();
            return;
        }
        save(user);
        ApiSession.getInstance().clearCache();
    }

    /**
     * Removes the stored user (logout).
     */
    public void clearUser() {
        clear();
        ApiSession.getInstance().clearCache();
    }

    /**
     * The server no longer knows our token: forget the user and the token.
     */
    public void onTokenInvalid() {
        clearUser();
        UserPreferences.getInstance().setToken("");
    }
}
