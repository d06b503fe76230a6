package com.lornera.duilu.network;

public class ApiUrls {

    public static final String baseUrl = buildBaseUrl();

    private static String buildBaseUrl(){
        // The backend stand-in (stubs/server) points this at itself; without it the given host stays.
        return System.getProperty("duilu.api.base", "http://api.server.example/?");
    }

    public static final String splashImageUpdateUrl = baseUrl + "c=version&m=check_splash_img_update";
    public static final String mainRollUrl = baseUrl + "c=main&m=main_roll_ex";
    public static final String productListUrl = baseUrl + "c=main&m=product_list";
    public static final String productDetailUrl = baseUrl + "c=main&m=product_detail_ex";
    public static final String investUrl = baseUrl + "c=interact&m=invest_ex";
    public static final String followProductUrl = baseUrl + "c=interact&m=follow_product";
    public static final String unfollowProductUrl = baseUrl + "c=interact&m=unfollow_product";
    public static final String productFollowInvestorListUrl = baseUrl + "c=main&m=product_follow_investor_list";
    public static final String investorListUrl = baseUrl + "c=investment&m=investor_list";
    public static final String userDetailUrl = baseUrl + "c=member&m=user_detail";
    public static final String followUserUrl = baseUrl + "c=interact&m=follow_user";
    public static final String unfollowUserUrl = baseUrl + "c=interact&m=unfollow_user";
    public static final String checkUpdateUrl = baseUrl + "c=version&m=check_update";

    public static final String checkMobileRegUrl = baseUrl + "c=member&m=check_mobile_reg";
    public static final String getSmsCodeUrl = baseUrl + "c=member&m=get_sms_code";
    public static final String checkSmsCodeUrl = baseUrl + "c=member&m=check_sms_code";
    public static final String registerUrl = baseUrl + "c=member&m=register";
    public static final String forgetPwdUrl = baseUrl + "c=member&m=forget_pwd";
    public static final String loginUrl = baseUrl + "c=member&m=login";
    public static final String checkOpenIdUrl = baseUrl + "c=member&m=check_openid";
    public static final String loginWxUrl = baseUrl + "c=member&m=login_wx";

    public static final String modifyUserUrl = baseUrl + "c=member&m=modify_user";
    public static final String chooseUserTypeUrl = baseUrl + "c=member&m=choose_user_type";

    public static final String uploadPicUrl = baseUrl + "c=image_manager&m=upload_pic";

    public static final String agreementPageUrl = baseUrl + "c=main&m=agreement_page_url";

    public static final String filterListUrl = baseUrl + "c=search&m=get_filter_list";
    public static final String filterProductListUrl = baseUrl + "c=search&m=filter_product_list";
    public static final String filterByKeywordUrl = baseUrl + "c=search&m=filter_by_keyword";

    public static final String myFollowedProductUrl = baseUrl + "c=interact&m=my_followed_product";
    public static final String myFollowedUserListUrl = baseUrl + "c=member&m=my_followed_user_list";
    public static final String myFansUrl = baseUrl + "c=interact&m=my_fans";
    public static final String userFollowedProductListUrl = baseUrl + "c=member&m=get_user_followed_product_list";

    public static final String ycTokenUrl = baseUrl + "c=im&m=get_yc_token";
    public static final String friendInfoListUrl = baseUrl + "c=im&m=friend_info_list";
    public static final String isFriendUrl = baseUrl + "c=im&m=is_friend";
    public static final String addFriendUrl = baseUrl + "c=im&m=add_friend";
    public static final String friendInfoUrl = baseUrl + "c=im&m=friend_info";
    public static final String addChatUrl = baseUrl + "c=im&m=add_chat";

    public static final String sendFeedbackMainUrl = baseUrl + "c=main&m=send_feedback";

    public static final String setUserPreferenceUrl = baseUrl + "c=member&m=set_user_preference";
    public static final String getUserPreferenceUrl = baseUrl + "c=member&m=get_user_preference";

    public static final String sendFeedbackUrl = baseUrl + "c=member&m=send_feedback";

    public static final String getBehaviorCountUrl = baseUrl + "c=member&m=my_behavior_count";

}
