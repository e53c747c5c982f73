/*
 * Holds the backend address strings: two bases resolved through ServerAddress, and every endpoint
 * built by appending a path to the API base. All are static fields, so the endpoint strings are
 * built once when the class loads, and reassigning URL later does not change them.
 */
package com.allafen.Utility;

import com.allafen.network.ServerAddress;

public class RestAPIURLs {

    /**
     * Index 0 is the API base that the endpoints append to, and index 1 is the bare server base
     * exposed as BASE_URL.
     */
    public static String[] restAPI =
            {ServerAddress.resolve("https://app-backend.example/api/"),
                    ServerAddress.resolve("https://app-backend.example")
            };
    public static String URL = restAPI[0];
    public static String BASE_URL = restAPI[1];

    public static String signup = URL + "signup";
    public static String login = URL + "auth/sign_in";
    /**
     * This field and complete_listen end in a slash, so a path segment such as an id can be
     * appended.
     */
    public static String loginSSO = URL + "verifications/";
    public static String verifyEmail = URL + "verifications/verifiy_code";
    public static String changePassword = URL + "users/changePassword";
    public static String forgotPass = URL + "recovery";
    public static String podcasts = URL + "podcasts";
    public static String organizations123 = URL + "organizations";
    public static String organizations = URL + "search";
    /**
     * Holds only a path fragment with no base prefix, unlike the fields around it.
     */
    public static String feedback_user = "feedback_user";
    public static String complete_listen = URL + "podcasts/";
    public static String notifications = URL + "android_notifications";
    public static String getnotifications = URL + "users/current_user_status";
    public static String sign_out = URL + "auth/sign_out";
    public static String forgot_password = URL+"auth/password";
    public static String organization_groups = URL+"organization_groups";
    public static String group_subscriptions = URL+"group_subscriptions";
    public static String podcast_based_on_group = URL+"podcasts/podcast_based_on_group";
    public static String share_preposal_idea = URL+"proposals";
    public static String create_audio = URL+"records";
    public static String delete_comment = URL+"listener_comments";
    public static String delete_comment_reply = URL+"comment_replies";
    public static String my_stat= URL+"users/user_engagement_report";
    public static String email_existence= URL+"users/find_user_existance";
    public static String app_feedback= URL+"feedbacks";
}
