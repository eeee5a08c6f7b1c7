/*
 * Holds resource names as "R.type.name" strings that ResourceUtils.getResourceID resolves at run
 * time in the linking app. That method splits on dots and needs exactly three parts.
 */
package com.lordarex.sdk.activities;

/**
 * Names of LoginActivity's sub-views in x_user_login, and of its slide animations.
 */
public class LAYOUT_KEY {
    /**
     * "R.id.x_login_view" resolves to the id resource x_login_view; a name without exactly three
     * parts resolves to 0.
     */
    public static final String x_login_view = "R.id.x_login_view";
    public static final String x_register_user_view = "R.id.x_register_user_view";
    public static final String x_register_phone_view = "R.id.x_register_phone_view";
    public static final String x_findpwd_select_view = "R.id.x_findpwd_select_view";
    public static final String x_findpwd_help_view = "R.id.x_findpwd_help_view";
    public static final String x_findpwd_phone_viewone = "R.id.x_findpwd_phone_viewone";
    public static final String x_findpwd_phone_viewtwo = "R.id.x_findpwd_phone_viewtwo";
    public static final String x_bindphone_view = "R.id.x_bindphone_view";
    public static final String x_realname_auth = "R.id.x_realname_auth";

    /**
     * Animation names carry the x_p_pay prefix, and they resolve as anim resources.
     */
    public static final String anim_appear_to_left = "R.anim.x_p_pay_appear_to_left";
    public static final String anim_disappear_to_left = "R.anim.x_p_pay_disappear_to_left";
    public static final String anim_appear_to_right = "R.anim.x_p_pay_appear_to_right";
    public static final String anim_disappear_to_right = "R.anim.x_p_pay_disappear_to_right";
}
