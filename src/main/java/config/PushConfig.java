/*
 * Builds the push service permission name by appending the application ID.
 */
package config;

public final class PushConfig {

    //个推服务的权限名
    public static final class PushPermission{
        public static final String PERMISSION = "getui.permission.GetuiService."
                + BuildConfig.APPLICATION_ID;
    }
}
