/*
 * Holds constants for the open platforms the app uses: WeChat, Weibo, QQ and a partner app id. The
 * login and share managers import these values to create SDK clients, build auth requests and
 * label shared content.
 */
package app.oauth;

public class OpenPlatformKeys {

    // WeChat
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    /**
     * Sent as the state field of the WeChat SendAuth request.
     */
    public static final String WX_STATE = "none";
    /**
     * Scope that requests the user's profile information during WeChat authorization.
     */
    public static final String WX_SCOPE = "snsapi_userinfo";
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
    public static final String WEIBO_REDIRECT_URI = "https://api.weibo.com/oauth2/default.html";
    /**
     * A comma-separated list of Weibo permissions, joined by string concatenation into one value.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,"
            + "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write";
    // QQ
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Kept beside QQ_APP_ID; the shown QQ code uses only the app id.
     */
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    public static final String PARTNER_APP_ID = "YOUR_PARTNER_APP_ID";

}
