package com.misavik.nianhua.ui.bean;

/**
 * URLs of the API server. The base is the system property "nianhua.api.base"
 * (default: a server on this machine); every request is a POST with a JSON body.
 */
public class Request {

    /**
     * Read only when the class initializes, so setting the property after that has no effect; the
     * value must end in "/" because endpoint names are added straight after it.
     */
    public static final String BASE_URL = System.getProperty("nianhua.api.base", "http://127.0.0.1:8080/api/");

    public static final String THIRD_PARTY_LOGIN = BASE_URL + "third_party_login";
    public static final String BIND_PUSH = BASE_URL + "bind_push";
    public static final String GET_USER_INFO = BASE_URL + "get_user_info";
    public static final String START = BASE_URL + "start";
    public static final String CHECK_VERSION = BASE_URL + "check_version";
    public static final String LOGOUT = BASE_URL + "logout";
    public static final String UPDATE_NICKNAME = BASE_URL + "update_nickname";
    public static final String UPDATE_PHONE = BASE_URL + "update_phone";
    public static final String UPDATE_SEX = BASE_URL + "update_sex";
    public static final String UPDATE_FEELING = BASE_URL + "update_feeling";
    public static final String UPLOADIMG = BASE_URL + "uploadimg";
    public static final String APPRAISE_LIST = BASE_URL + "appraise_list";
    public static final String START_APPRAISE = BASE_URL + "start_appraise";
    public static final String SAVE_APPRAISE_RESULT = BASE_URL + "save_appraise_result";
    public static final String APPRAISE_RESULT = BASE_URL + "appraise_result";
    public static final String MY_APPRAISE_LIST = BASE_URL + "my_appraise_list";
    public static final String ARTICLE_LIST = BASE_URL + "article_list";
    public static final String ARTICLE_DETAIL = BASE_URL + "article_detail";
    public static final String ARTICLE_COMMENT = BASE_URL + "article_comment";
    public static final String ADD_COLLECTION = BASE_URL + "add_collection";
    /**
     * The path segment is sent exactly as spelled here, so any change to the spelling changes the
     * URL that is requested.
     */
    public static final String DELETE_COLLETION = BASE_URL + "delete_colletion";
    public static final String COLLETION_LIST = BASE_URL + "colletion_list";
    public static final String WALLPAPER_LIST = BASE_URL + "wallpaper_list";
    public static final String WALLPAPER_DETAIL = BASE_URL + "wallpaper_detail";
    public static final String ACTIVE_LIST = BASE_URL + "active_list";
    public static final String ACTIVE_DETAIL = BASE_URL + "active_detail";
    public static final String MESSAGE_LIST = BASE_URL + "message_list";
    /** The article's web page, a format with the article id. */
    public static final String ARTICLE_SHARE = BASE_URL.replace("/api/", "/share/article?id=%s");

    /**
     * A private constructor, so the class is only used for its static constants.
     */
    private Request() {
    }
}
