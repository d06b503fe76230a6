/*
 * Holds every backend endpoint as a string constant built from one base URL. The base comes from
 * the system property duilu.api.base when it is set, otherwise from a fixed default. Each endpoint
 * then appends a "c=…&m=…" query pair. All constants are computed once during class
 * initialization, so the property must be set before ApiUrls is first touched; a later change has
 * no effect. A few constants are templates: share pages with %s placeholders and a VIP page that
 * callers extend with more query fields.
 */
package com.lornera.duilu.network;

public class ApiUrls {

    /**
     * Declared first because every later field concatenates it, and static fields initialize in
     * textual order.
     */
    public static final String baseUrl = buildBaseUrl();

    /**
     * The default ends in '?', and any override needs to as well. The endpoints start directly
     * with "c=", so baseUrl plus "c=member&m=login" forms the login URL only when a '?' comes
     * first.
     */
    private static String buildBaseUrl(){
        // The backend stand-in (stubs/server) points this at itself; without it the given host stays.
        return System.getProperty("duilu.api.base", "http://api.server.example/?");
    }

    /**
     * Endpoints differ only in their c and m values; the rest of the string is the shared base.
     */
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

    /**
     * Account endpoints used by the registration, SMS, login and WeChat methods of ApiRequests.
     */
    public static final String checkMobileRegUrl = baseUrl + "c=member&m=check_mobile_reg";
    public static final String getSmsCodeUrl = baseUrl + "c=member&m=get_sms_code";
    public static final String checkSmsCodeUrl = baseUrl + "c=member&m=check_sms_code";
    public static final String registerUrl = baseUrl + "c=member&m=register";
    public static final String forgetPwdUrl = baseUrl + "c=member&m=forget_pwd";
    public static final String loginUrl = baseUrl + "c=member&m=login";
    public static final String checkOpenIdUrl = baseUrl + "c=member&m=check_openid";
    public static final String loginWxUrl = baseUrl + "c=member&m=login_wx";

    /**
     * Shared by ApiRequests.updateUserImage and updateUser.
     */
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

    /**
     * Messaging endpoints, all under c=im.
     */
    public static final String ycTokenUrl = baseUrl + "c=im&m=get_yc_token";
    public static final String friendInfoListUrl = baseUrl + "c=im&m=friend_info_list";
    public static final String isFriendUrl = baseUrl + "c=im&m=is_friend";
    public static final String addFriendUrl = baseUrl + "c=im&m=add_friend";
    public static final String friendInfoUrl = baseUrl + "c=im&m=friend_info";
    public static final String addChatUrl = baseUrl + "c=im&m=add_chat";

    /**
     * Differs from sendFeedbackUrl below only in its c value; ApiRequests.sendFeedback posts to
     * the member one.
     */
    public static final String sendFeedbackMainUrl = baseUrl + "c=main&m=send_feedback";

    public static final String setUserPreferenceUrl = baseUrl + "c=member&m=set_user_preference";
    public static final String getUserPreferenceUrl = baseUrl + "c=member&m=get_user_preference";

    public static final String sendFeedbackUrl = baseUrl + "c=member&m=send_feedback";

    public static final String getBehaviorCountUrl = baseUrl + "c=member&m=my_behavior_count";

    public static final String homeConfigUrl = baseUrl + "c=main&m=home_config";
    public static final String hotsListUrl = baseUrl + "c=main&m=hots_list";
    public static final String successCaseListUrl = baseUrl + "c=main&m=success_case_list";
    public static final String thematicListUrl = baseUrl + "c=main&m=thematic_list";
    public static final String thematicProductListUrl = baseUrl + "c=main&m=thematic_product_list";
    public static final String investmentAgreementPageUrl = baseUrl + "c=main&m=investment_agreement_page_url";

    public static final String submitAppointmentUrl = baseUrl + "c=appointment&m=submit_appointment";
    public static final String appointmentListUrl = baseUrl + "c=appointment&m=appointment_list";

    /**
     * Same string as investorListUrl, because it is initialized from that field, which must stay
     * declared above it.
     */
    public static final String INVESTOR_LIST = investorListUrl;
    public static final String OFFICE_FUND_LIST = baseUrl + "c=investment&m=office_fund_list";
    public static final String OFFICE_FINANCE_LIST = baseUrl + "c=investment&m=office_finance_list";
    public static final String fundAndInstListUrl = baseUrl + "c=investment&m=fund_and_inst_list";
    public static final String myLeadingInvestListUrl = baseUrl + "c=investment&m=my_leading_invest_list";
    public static final String myFollowingInvestListUrl = baseUrl + "c=investment&m=my_following_invest_list";

    /**
     * Foundation detail, membership and follow endpoints; follow and unfollow sit under c=interact
     * like the product and user ones.
     */
    public static final String foundationListUrl = baseUrl + "c=foundation&m=foundation_list";
    public static final String foundationDetailUrl = baseUrl + "c=foundation&m=foundation_detail";
    public static final String followFoundationUrl = baseUrl + "c=interact&m=follow_foundation";
    public static final String unfollowFoundationUrl = baseUrl + "c=interact&m=unfollow_foundation";
    public static final String foundationMemberListUrl = baseUrl + "c=foundation&m=foundation_member_list";
    public static final String foundationInvestProductListUrl = baseUrl + "c=foundation&m=foundation_invest_product_list";
    public static final String foundationFollowedProductListUrl = baseUrl + "c=foundation&m=foundation_followed_product_list";

    /**
     * Branch and union list endpoints, all under c=branch.
     */
    public static final String INDUSTRY_UNION_LIST = baseUrl + "c=branch&m=industry_union_list";
    public static final String REGIONAL_INSTITUTION_LIST = baseUrl + "c=branch&m=regional_institution_list";
    public static final String branchListUrl = baseUrl + "c=branch&m=branch_list";
    public static final String vipBranchListUrl = baseUrl + "c=branch&m=vip_branch_list";
    public static final String branchMemberListUrl = baseUrl + "c=branch&m=branch_member_list";

    /**
     * Search endpoints beyond the product filters listed earlier.
     */
    public static final String hotwordsUrl = baseUrl + "c=search&m=get_hotwords";
    public static final String searchPersonUrl = baseUrl + "c=search&m=search_person";
    public static final String searchFriendUrl = baseUrl + "c=search&m=search_person_to_add";

    public static final String vipAuthUrl = baseUrl + "c=member&m=vip_auth";
    /** VIP页面(网页)，调用方追加&user_id=…&token=… */
    public static final String VIP_PAGE_URL = baseUrl + "c=vip&m=vip_page";
    /**
     * VIP share endpoints for members and for guests.
     */
    public static final String VIP_SHARE_URL = baseUrl + "c=vip&m=vip_share";
    public static final String VIP_GUEST_SHARE_URL = baseUrl + "c=vip&m=vip_guest_share";
    /** 分享页：第一个%s为被分享的id，第二个为当前用户id */
    public static final String SHARE_URL = baseUrl + "c=share&m=institution&share_user_id=%s&user_id=%s";
    /**
     * Takes two %s arguments filled in order by String.format. Because baseUrl is part of the
     * format string, a '%' in a configured base would be read as a format specifier.
     */
    public static final String FOUNDATION_SHARE_URL = baseUrl + "c=share&m=foundation&share_user_id=%s&user_id=%s";

    /**
     * Contact matching, friend acceptance and SMS invitation endpoints.
     */
    public static final String matchContactsUrl = baseUrl + "c=im&m=match_contacts";
    public static final String acceptFriendUrl = baseUrl + "c=im&m=accept_friend";
    public static final String inviteBySmsUrl = baseUrl + "c=im&m=invite_by_sms";

}
