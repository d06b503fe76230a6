/*
 * Provides static entry points for the app's server calls, grouped by screen area. Each method
 * either forwards to an ApiRequests method or builds a RequestParams, often starting from
 * pageParams, and posts it with HttpRequests.doPost to an ApiUrls address; results go to the
 * handler passed in. Several methods are plain aliases of one another, so changing one request
 * shape changes all of its aliases.
 */
package com.lornera.duilu.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.network.HttpRequests;
import com.lornera.duilu.network.ResponseCallback;

import java.io.File;
import java.util.List;

/**
 * 新版接口：参数的构造方式与network.ApiRequests相同，经network.HttpRequests发送；
 * ApiRequests已有的接口直接转调。
 */
public final class ApiClient {

    /**
     * Page and size are sent as decimal strings under "page" and "size", and callers add their own
     * keys on top of the returned params.
     */
    private static RequestParams pageParams(int page, int size) {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        return params;
    }

    // ---------------- 首页/项目 ----------------

    /** 首页轮播图 */
    public static void getBanners(int page, int size, AsyncHttpResponseHandler handler) {
        // Banners come from the roll list request in ApiRequests.
        ApiRequests.getRollList(page, size, handler);
    }

    /** 首页配置(入口等) */
    public static void getHomeConfig(AsyncHttpResponseHandler handler) {
        // Posts an empty RequestParams, so this method adds no keys to the request.
        HttpRequests.doPost(ApiUrls.homeConfigUrl, new RequestParams(), handler);
    }

    public static void getProductList(int page, int size, String tabType, AsyncHttpResponseHandler handler) {
        ApiRequests.getProductList(page, size, tabType, handler);
    }

    public static void getProductDetail(String productId, AsyncHttpResponseHandler handler) {
        ApiRequests.getProductDetail(productId, handler);
    }

    /** 项目的关注投资人 */
    public static void getProductInvestors(String productId, int page, int size, AsyncHttpResponseHandler handler) {
        ApiRequests.getProductFollowInvestors(productId, page, size, handler);
    }

    /** 投资/跟投 */
    public static void invest(String productId, String investType, String message, String investMoney, String count,
                              AsyncHttpResponseHandler handler) {
        // Arguments pass through in the same order, and the amount and count stay strings as
        // given.
        ApiRequests.investProduct(productId, investType, message, investMoney, count, handler);
    }

    /** 热门项目 */
    public static void getHotsList(int page, int size, AsyncHttpResponseHandler handler) {
        // The hot, success case, thematic, appointment and several other lists post only
        // pageParams, each to its own address.
        HttpRequests.doPost(ApiUrls.hotsListUrl, pageParams(page, size), handler);
    }

    /** 成功案例 */
    public static void getSuccessCases(int page, int size, AsyncHttpResponseHandler handler) {
        HttpRequests.doPost(ApiUrls.successCaseListUrl, pageParams(page, size), handler);
    }

    /** 专题列表 */
    public static void getThematicList(int page, int size, AsyncHttpResponseHandler handler) {
        HttpRequests.doPost(ApiUrls.thematicListUrl, pageParams(page, size), handler);
    }

    /** 专题下的项目 */
    public static void getThematicProducts(int page, int size, String subjectId, AsyncHttpResponseHandler handler) {
        RequestParams params = pageParams(page, size);
        params.add("subject_id", subjectId);
        HttpRequests.doPost(ApiUrls.thematicProductListUrl, params, handler);
    }

    // ---------------- 约谈 ----------------

    public static void submitAppointment(String productId, String provinceCode, String cityCode, String time,
                                         String address, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("product_id", productId);
        params.add("province_code", provinceCode);
        params.add("city_code", cityCode);
        params.add("appointment_time", time);
        params.add("address", address);
        // All five values are sent as the caller's strings; appointment_time, for example, is not
        // converted here.
        HttpRequests.doPost(ApiUrls.submitAppointmentUrl, params, handler);
    }

    public static void getAppointments(int page, int size, AsyncHttpResponseHandler handler) {
        HttpRequests.doPost(ApiUrls.appointmentListUrl, pageParams(page, size), handler);
    }

    // ---------------- 投资人/机构 ----------------

    public static void getInvestorList(int page, int size, AsyncHttpResponseHandler handler) {
        // This overload takes no type or url and always posts to investorListUrl.
        HttpRequests.doPost(ApiUrls.investorListUrl, pageParams(page, size), handler);
    }

    /** 投资人列表，url为ApiUrls.INVESTOR_LIST/OFFICE_FUND_LIST/OFFICE_FINANCE_LIST */
    public static void getInvestorList(int page, int size, String type, String url, AsyncHttpResponseHandler handler) {
        // The type key is sent to whichever list address the caller passes as url, so the caller
        // chooses the endpoint.
        RequestParams params = pageParams(page, size);
        params.add("type", type);
        HttpRequests.doPost(url, params, handler);
    }

    /** 基金与机构列表(两组分页) */
    public static void getFundAndInstList(int fundPage, int fundSize, int instPage, int instSize,
                                          AsyncHttpResponseHandler handler) {
        // Funds and institutions are paged separately in one request, each with its own page and
        // size keys.
        RequestParams params = new RequestParams();
        params.add("fund_page", String.valueOf(fundPage));
        params.add("fund_size", String.valueOf(fundSize));
        params.add("inst_page", String.valueOf(instPage));
        params.add("inst_size", String.valueOf(instSize));
        HttpRequests.doPost(ApiUrls.fundAndInstListUrl, params, handler);
    }

    public static void getMyLeadingInvestList(int page, int size, AsyncHttpResponseHandler handler) {
        HttpRequests.doPost(ApiUrls.myLeadingInvestListUrl, pageParams(page, size), handler);
    }

    public static void getMyFollowingInvestList(int page, int size, AsyncHttpResponseHandler handler) {
        HttpRequests.doPost(ApiUrls.myFollowingInvestListUrl, pageParams(page, size), handler);
    }

    public static void getFoundationList(int page, int size, AsyncHttpResponseHandler handler) {
        HttpRequests.doPost(ApiUrls.foundationListUrl, pageParams(page, size), handler);
    }

    /**
     * fid is the only key; no paging keys are sent.
     */
    public static void getFoundationDetail(String fid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("fid", fid);
        HttpRequests.doPost(ApiUrls.foundationDetailUrl, params, handler);
    }

    public static void getFoundation(String fid, AsyncHttpResponseHandler handler) {
        // Alias of getFoundationDetail, sending the same request.
        getFoundationDetail(fid, handler);
    }

    /**
     * followFoundation and unfollowFoundation send the same fid key and differ only in address.
     */
    public static void followFoundation(String fid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("fid", fid);
        HttpRequests.doPost(ApiUrls.followFoundationUrl, params, handler);
    }

    public static void unfollowFoundation(String fid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("fid", fid);
        HttpRequests.doPost(ApiUrls.unfollowFoundationUrl, params, handler);
    }

    public static void getFoundationMembers(String fid, int page, int size, AsyncHttpResponseHandler handler) {
        // The member, invested-product and followed-product lists all combine pageParams with fid.
        RequestParams params = pageParams(page, size);
        params.add("fid", fid);
        HttpRequests.doPost(ApiUrls.foundationMemberListUrl, params, handler);
    }

    /** 机构投资的项目，queryType区分列表 */
    public static void getFoundationInvestProducts(String fid, String queryType, int page, int size,
                                                   AsyncHttpResponseHandler handler) {
        // query_type is passed as given; this method does not check its values.
        RequestParams params = pageParams(page, size);
        params.add("fid", fid);
        params.add("query_type", queryType);
        HttpRequests.doPost(ApiUrls.foundationInvestProductListUrl, params, handler);
    }

    public static void getFoundationFollowedProducts(String fid, int page, int size, AsyncHttpResponseHandler handler) {
        RequestParams params = pageParams(page, size);
        params.add("fid", fid);
        HttpRequests.doPost(ApiUrls.foundationFollowedProductListUrl, params, handler);
    }

    // ---------------- 人脉(分会) ----------------

    /** 分会列表，url为ApiUrls.INDUSTRY_UNION_LIST/REGIONAL_INSTITUTION_LIST */
    public static void getBranchList(String url, AsyncHttpResponseHandler handler, String branchType, int page, int size) {
        // In this method and in requestBranchList the handler comes before the branch type and
        // paging values, unlike the other list methods.
        RequestParams params = pageParams(page, size);
        params.add("branch_type", branchType);
        HttpRequests.doPost(url, params, handler);
    }

    public static void requestBranchList(AsyncHttpResponseHandler handler, int page, int size) {
        // Sends the same paging keys as getBranchList, but to a fixed address and with no
        // branch_type.
        HttpRequests.doPost(ApiUrls.branchListUrl, pageParams(page, size), handler);
    }

    public static void getVipBranchList(AsyncHttpResponseHandler handler) {
        HttpRequests.doPost(ApiUrls.vipBranchListUrl, new RequestParams(), handler);
    }

    public static void getBranchMembers(String branchId, int page, int size, AsyncHttpResponseHandler handler) {
        RequestParams params = pageParams(page, size);
        params.add("branch_id", branchId);
        HttpRequests.doPost(ApiUrls.branchMemberListUrl, params, handler);
    }

    // ---------------- 搜索 ----------------

    /** 热词，type: 0项目 1人 */
    public static void getHotwords(int type, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("type", String.valueOf(type));
        HttpRequests.doPost(ApiUrls.hotwordsUrl, params, handler);
    }

    public static void searchProjects(int page, int size, String keyword, AsyncHttpResponseHandler handler) {
        // The three searches share pageParams plus keyword and differ only in the address they
        // post to.
        RequestParams params = pageParams(page, size);
        params.add("keyword", keyword);
        HttpRequests.doPost(ApiUrls.filterByKeywordUrl, params, handler);
    }

    public static void searchPersons(int page, int size, String keyword, AsyncHttpResponseHandler handler) {
        RequestParams params = pageParams(page, size);
        params.add("keyword", keyword);
        HttpRequests.doPost(ApiUrls.searchPersonUrl, params, handler);
    }

    /** 搜索可加为好友的人 */
    public static void searchPersonsToAdd(int page, int size, String keyword, AsyncHttpResponseHandler handler) {
        RequestParams params = pageParams(page, size);
        params.add("keyword", keyword);
        HttpRequests.doPost(ApiUrls.searchFriendUrl, params, handler);
    }

    // ---------------- 我的 ----------------

    public static void getUserCounts(ResponseCallback handler) {
        // One of the methods here that take a ResponseCallback instead of an
        // AsyncHttpResponseHandler.
        ApiRequests.getBehaviorCount(handler);
    }

    public static void getMyFollowedProducts(int page, int size, AsyncHttpResponseHandler handler) {
        ApiRequests.getMyFollowedProducts(page, size, handler);
    }

    /** 我关注的投资人(用户类型2) */
    public static void getMyFollowedInvestors(int page, int size, AsyncHttpResponseHandler handler) {
        ApiRequests.getMyFollowedUsers(page, size, "2", handler);
    }

    public static void getMyFollowedByType(int page, int size, String type, AsyncHttpResponseHandler handler) {
        // type is passed straight to getMyFollowedUsers; getMyFollowedInvestors is this call with
        // "2".
        ApiRequests.getMyFollowedUsers(page, size, type, handler);
    }

    public static void getMyFans(int page, int size, AsyncHttpResponseHandler handler) {
        ApiRequests.getMyFans(page, size, handler);
    }

    public static void getUserFollowedProducts(int page, int size, String userId, AsyncHttpResponseHandler handler) {
        ApiRequests.getUserFollowedProducts(page, size, userId, handler);
    }

    // ---------------- 用户资料 ----------------

    /** 修改用户信息 */
    public static void post(RequestParams params, ResponseCallback handler) {
        // post and updateUserInfo are the same call, and both hand params to
        // ApiRequests.updateUser unchanged.
        ApiRequests.updateUser(params, handler);
    }

    public static void updateUserInfo(RequestParams params, ResponseCallback handler) {
        ApiRequests.updateUser(params, handler);
    }

    public static void setUserRole(String userName, String userRole, String imagePath, ResponseCallback handler) {
        // Forwards name, role and image path to ApiRequests.chooseUserType in that order.
        ApiRequests.chooseUserType(userName, userRole, imagePath, handler);
    }

    public static void uploadPictures(List<File> fileList, AsyncHttpResponseHandler handler) {
        // uploadPictures, uploadImages and uploadFiles all forward the same list to
        // ApiRequests.uploadPicture.
        ApiRequests.uploadPicture(fileList, handler);
    }

    public static void uploadImages(List<File> fileList, AsyncHttpResponseHandler handler) {
        ApiRequests.uploadPicture(fileList, handler);
    }

    public static void uploadFiles(List<File> fileList, AsyncHttpResponseHandler handler) {
        ApiRequests.uploadPicture(fileList, handler);
    }

    /** 保存身份证正面(上传后得到的image_path) */
    public static void updateCardFront(String imagePath, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Sends user_card_front as its only key to the modify-user address; bindCardFront and
        // uploadCardFront forward here.
        params.add("user_card_front", imagePath);
        HttpRequests.doPost(ApiUrls.modifyUserUrl, params, handler);
    }

    /** 保存身份证反面 */
    public static void updateCardBack(String imagePath, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Same as updateCardFront but under user_card_back; bindCardBack and uploadCardBack
        // forward here.
        params.add("user_card_back", imagePath);
        HttpRequests.doPost(ApiUrls.modifyUserUrl, params, handler);
    }

    public static void bindCardFront(String imagePath, AsyncHttpResponseHandler handler) {
        updateCardFront(imagePath, handler);
    }

    public static void bindCardBack(String imagePath, AsyncHttpResponseHandler handler) {
        updateCardBack(imagePath, handler);
    }

    public static void uploadCardFront(String imagePath, AsyncHttpResponseHandler handler) {
        updateCardFront(imagePath, handler);
    }

    public static void uploadCardBack(String imagePath, AsyncHttpResponseHandler handler) {
        updateCardBack(imagePath, handler);
    }

    /** 申请VIP认证 */
    public static void checkVipAuth(AsyncHttpResponseHandler handler) {
        // Sends empty params; verifyVipAuth is an alias.
        HttpRequests.doPost(ApiUrls.vipAuthUrl, new RequestParams(), handler);
    }

    public static void verifyVipAuth(AsyncHttpResponseHandler handler) {
        checkVipAuth(handler);
    }

    public static void getPreferences(ResponseCallback handler) {
        ApiRequests.getUserPreference(handler);
    }

    public static void setPreferences(String value, String type, ResponseCallback handler) {
        // value and type pass through in that order, with the value first.
        ApiRequests.setUserPreference(value, type, handler);
    }

    public static void getUserProtocol(ResponseCallback handler) {
        ApiRequests.getAgreementUrl(handler);
    }

    public static void getInvestmentProtocol(AsyncHttpResponseHandler handler) {
        // The only method here that sends a GET, via HttpRequests.doGet, and it sends no params.
        HttpRequests.doGet(ApiUrls.investmentAgreementPageUrl, handler);
    }

    /** 意见反馈 */
    public static void submitFeedback(String message, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // String.valueOf turns a null message into the text "null" rather than passing null.
        params.add("message", String.valueOf(message));
        HttpRequests.doPost(ApiUrls.sendFeedbackMainUrl, params, handler);
    }

    public static void wxLogin(String openid, String checkToken, AsyncHttpResponseHandler handler) {
        // Forwards openid and checkToken to ApiRequests.checkOpenId in that order.
        ApiRequests.checkOpenId(openid, checkToken, handler);
    }

    // ---------------- 通讯录 ----------------

    /** 上传通讯录(json数组)，返回已注册的联系人 */
    public static void matchContacts(String contacts, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The caller serializes the array, and this method sends the string as is.
        params.add("contacts", contacts);
        HttpRequests.doPost(ApiUrls.matchContactsUrl, params, handler);
    }

    public static void addFriend(String userId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // addFriend and acceptFriend send the same related_user_id key and differ only in address.
        params.add("related_user_id", userId);
        HttpRequests.doPost(ApiUrls.addFriendUrl, params, handler);
    }

    public static void acceptFriend(String userId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("related_user_id", userId);
        HttpRequests.doPost(ApiUrls.acceptFriendUrl, params, handler);
    }

    public static void inviteBySms(String mobile, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        // The mobile number is sent as given, without formatting.
        HttpRequests.doPost(ApiUrls.inviteBySmsUrl, params, handler);
    }
}
