/*
 * Each method builds form parameters for one backend call and hands them to HttpRequests along
 * with the caller's response handler. Nothing is returned; results arrive only through that
 * handler. Each method pairs a fixed ApiUrls constant with its own field names, and page and size
 * are turned into decimal strings. All methods use the async doPost or doGet, except
 * checkSplashImageUpdate, which uses doSyncPost. User-id, token and identity headers are not set
 * here; HttpRequests adds them to the client.
 */
package com.lornera.duilu.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

public final class ApiRequests {

    /**
     * 检查启动image的更新
     * @param lastImageMd5 当前image的md5
     * @param handler 自定义处理回调处理器
     */
    public static void checkSplashImageUpdate(String lastImageMd5, AsyncHttpResponseHandler handler) {
        // This is the only method here that goes through doSyncPost, so it uses the synchronous
        // client and not the async one that all other methods share.
        RequestParams params = new RequestParams();
        params.add("current_md5", lastImageMd5);
        HttpRequests.doSyncPost(ApiUrls.splashImageUpdateUrl, params, handler);
    }

    /**
     * 首页图片轮播接口
     * @param page 页码
     * @param size 页大小
     * @param handler 自定义处理回调处理器
     */
    public static void getRollList(int page, int size, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Example: page 2 and size 20 are posted as the strings "2" and "20".
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        HttpRequests.doPost(ApiUrls.mainRollUrl, params, handler);
    }

    /**
     * 获取项目列表
     * @param page 页码
     * @param size 页大小
     * @param tabType 子页卡类型
     * @param handler 自定义处理回调处理器
     */
    public static void getProductList(int page, int size, String tabType, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        // tabType is passed through as given, with no check on its value.
        params.add("tab_type", tabType);
        HttpRequests.doPost(ApiUrls.productListUrl, params, handler);
    }

    /**
     * 获取项目详情
     * @param product_id 项目id
     * @param handler 自定义处理回调处理器
     */
    public static void getProductDetail(String product_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("product_id", product_id);
        HttpRequests.doPost(ApiUrls.productDetailUrl, params, handler);
    }

    /**
     * 投资项目
     * @param product_id 项目id
     * @param invest_type 交易类型
     * @param message 留言
     * @param invest_money 投资额
     * @param count 跟投人数
     * @param handler 自定义处理回调处理器
     */
    public static void investProduct(String product_id, String invest_type, String message, String invest_money, String count, AsyncHttpResponseHandler handler) {
        // All investment fields are strings posted unchanged. The follower count goes out under
        // the key follow_investor_count.
        RequestParams params = new RequestParams();
        params.add("product_id", product_id);
        params.add("invest_type", invest_type);
        params.add("message", message);
        params.add("invest_money", invest_money);
        params.add("follow_investor_count", count);
        HttpRequests.doPost(ApiUrls.investUrl, params, handler);
    }

    /**
     * 添加关注项目
     * @param product_id 项目id
     * @param handler
     */
    public static void followProduct(String product_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("product_id", product_id);
        HttpRequests.doPost(ApiUrls.followProductUrl, params, handler);
    }

    /**
     * 添加取关项目
     * @param product_id 项目id
     * @param handler
     */
    public static void unfollowProduct(String product_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("product_id", product_id);
        HttpRequests.doPost(ApiUrls.unfollowProductUrl, params, handler);
    }

    /**
     * 获取项目的关注投资人列表
     * @param product_id 项目id
     * @param page
     * @param size
     * @param handler
     */
    public static void getProductFollowInvestors(String product_id, int page, int size, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("product_id", product_id);
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        HttpRequests.doPost(ApiUrls.productFollowInvestorListUrl, params, handler);
    }

    /**
     * 获取投资者列表
     * @param page  页码
     * @param size  页大小
     * @param tabType 子页卡类型
     * @param handler
     */
    public static void getInvestorList(int page, int size, String tabType, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        params.add("tab_type", tabType);
        HttpRequests.doPost(ApiUrls.investorListUrl, params, handler);
    }

    /**
     * 获取用户详情
     * @param investor_id 用户id
     * @param handler
     */
    public static void getUserDetail(String investor_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The investor id is posted under the key user_id.
        params.add("user_id", investor_id);
        HttpRequests.doPost(ApiUrls.userDetailUrl, params, handler);
    }

    /**
     * 添加关注投资人
     * @param investor_id 投资人id
     * @param handler
     */
    public static void followUser(String investor_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Following uses the key follow_id, while unfollowUser below uses unfollow_id, so the two
        // calls are not symmetric in field names.
        params.add("follow_id", investor_id);
        HttpRequests.doPost(ApiUrls.followUserUrl, params, handler);
    }

    /**
     * 添加取关投资人
     * @param investor_id 投资人id
     * @param handler
     */
    public static void unfollowUser(String investor_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("unfollow_id", investor_id);
        HttpRequests.doPost(ApiUrls.unfollowUserUrl, params, handler);
    }

    /**
     * 检查注册手机
     * @param phoneNumber
     * @param userPassword 作为type参数发送
     * @param handler
     */
    public static void checkMobileRegistered(String phoneNumber, String userPassword, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // String.valueOf on a String argument returns it unchanged, except that a null reference
        // becomes the four-letter text "null", which is then posted.
        params.add("mobile", String.valueOf(phoneNumber));
        params.add("type", String.valueOf(userPassword));
        HttpRequests.doPost(ApiUrls.checkMobileRegUrl, params, handler);
    }

    /**
     * 请求验证码
     * @param phoneNumber
     * @param userPassword 作为type参数发送
     * @param handler
     */
    public static void requestSmsCode(String phoneNumber, String userPassword, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("mobile", String.valueOf(phoneNumber));
        params.add("type", String.valueOf(userPassword));
        HttpRequests.doPost(ApiUrls.getSmsCodeUrl, params, handler);
    }

    /**
     * 验证验证码
     * @param phoneNumber
     * @param checkCode
     * @param type
     * @param handler
     */
    public static void verifySmsCode(String phoneNumber, String checkCode, String type, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("mobile", String.valueOf(phoneNumber));
        params.add("captcha", String.valueOf(checkCode));
        params.add("type", String.valueOf(type));
        HttpRequests.doPost(ApiUrls.checkSmsCodeUrl, params, handler);
    }

    /**
     * 注册接口
     * @param phoneNumber
     * @param checkCode
     * @param password
     * @param handler
     */
    public static void register(String phoneNumber, String checkCode, String password, ResponseCallback handler) {
        // ResponseCallback is passed where doPost expects an AsyncHttpResponseHandler, so it must
        // be a subtype of it.
        RequestParams params = new RequestParams();
        params.add("mobile", String.valueOf(phoneNumber));
        params.add("captcha", String.valueOf(checkCode));
        params.add("password", String.valueOf(password));
        HttpRequests.doPost(ApiUrls.registerUrl, params, handler);
    }

    /**
     * 找回密码
     * @param phoneNumber
     * @param checkCode
     * @param password
     * @param handler
     */
    public static void resetPassword(String phoneNumber, String checkCode, String password, ResponseCallback handler) {
        RequestParams params = new RequestParams();
        params.add("mobile", String.valueOf(phoneNumber));
        params.add("captcha", String.valueOf(checkCode));
        params.add("password", String.valueOf(password));
        HttpRequests.doPost(ApiUrls.forgetPwdUrl, params, handler);
    }

    /**
     * 登录
     * @param phoneNumber
     * @param userPassword
     * @param handler
     */
    public static void login(String phoneNumber, String userPassword, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("mobile", String.valueOf(phoneNumber));
        // Mobile number and password are sent as plain form fields in the POST body.
        params.add("password", String.valueOf(userPassword));
        HttpRequests.doPost(ApiUrls.loginUrl, params, handler);
    }

    /**
     * 检查微信是否绑定
     * @param openid
     * @param checkToken
     * @param handler
     */
    public static void checkOpenId(String openid, String checkToken, AsyncHttpResponseHandler handler) {
        // Sends the openid together with a check token; no String.valueOf here, so values are
        // added exactly as passed.
        RequestParams params = new RequestParams();
        params.add("openid", openid);
        params.add("check_token", checkToken);
        HttpRequests.doPost(ApiUrls.checkOpenIdUrl, params, handler);
    }

    /**
     * 微信登陆
     */

    public static void loginWithWeChat(String mMobileNumber, String mCheckCode, String openid, ResponseCallback handler) {
        // Binds a mobile number, SMS captcha and openid in one request, with values added as
        // passed.
        RequestParams params = new RequestParams();
        params.add("mobile", mMobileNumber);
        params.add("captcha", mCheckCode);
        params.add("openid", openid);
        HttpRequests.doPost(ApiUrls.loginWxUrl, params, handler);
    }

    /**
     *图片上传接口
     * @param fileList
     * @param handler
     */
    public static void uploadPicture(List<File> fileList, AsyncHttpResponseHandler handler) {
        // Only the first file of the list is sent, under the field name "file".
        RequestParams params = new RequestParams();
        try {
            // An empty or null list or an unreadable file throws here. The catch turns it into a
            // failure with status 0, followed by a finish message on the handler, and returns
            // without sending a request.
            params.put("file", fileList.get(0), "multipart/form-data");
        } catch(Exception ex) {
            ex.printStackTrace();
            handler.sendFailureMessage(0, null, null, ex);
            handler.sendFinishMessage();
            return;
        }
        HttpRequests.doPost(ApiUrls.uploadPicUrl, params, handler);
    }

    /**
     * 修改用户头像
     * @param imagePath
     * @param handler
     */
    public static void updateUserImage(String imagePath, ResponseCallback handler) {
        // Posts to the same modifyUserUrl as updateUser, but with only the image_url field.
        RequestParams params=new RequestParams();
        params.add("image_url",imagePath);
        HttpRequests.doPost(ApiUrls.modifyUserUrl,params,handler);
    }

    /**
     * 修改用户信息(包括头像)
     * @param params
     * @param handler
     */
    public static void updateUser(RequestParams params, ResponseCallback handler) {
        // The caller builds the whole parameter set; it is posted unchanged.
        HttpRequests.doPost(ApiUrls.modifyUserUrl,params,handler);
    }

    /**
     * 选择用户信息
     * @param username
     * @param usertype
     * @param imagePath：证明材料存储路径
     * @param myhander
     */
    public static void chooseUserType(String username, String usertype, String imagePath, ResponseCallback myhander) {
        // The user name, type and image path are posted under user_name, user_type and
        // user_card_path.
        RequestParams params=new RequestParams();
        params.add("user_name",username);
        params.add("user_type",usertype);
        params.add("user_card_path",imagePath);
        HttpRequests.doPost(ApiUrls.chooseUserTypeUrl,params,myhander);
    }

    /**
     * 获得用户协议页面的url
     * @param hander
     */
    public static void getAgreementUrl(ResponseCallback hander) {
        // The two-argument doGet forwards null params, so only the bare URL is requested and
        // logged.
        HttpRequests.doGet(ApiUrls.agreementPageUrl,hander);
    }

    /**
     * 获取筛选条件列表
     * @param handler
     */
    public static void getFilterList(AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // An empty params object is passed here, unlike the null used by getAgreementUrl.
        HttpRequests.doGet(ApiUrls.filterListUrl, params, handler);
    }

    /**
     * 我的关注项目接口
     * @param page
     * @param size
     * @param handler
     */
    public static void getMyFollowedProducts(int page, int size, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        HttpRequests.doPost(ApiUrls.myFollowedProductUrl, params, handler);
    }

    /**
     * 我的关注列表
     * @param page
     * @param size
     * @param type 用户类型
     * @param handler
     */
    public static void getMyFollowedUsers(int page, int size, String type, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        // The type argument is posted under the key user_type.
        params.add("user_type", type);
        HttpRequests.doPost(ApiUrls.myFollowedUserListUrl, params, handler);
    }

    /**
     * 我的粉丝
     * @param page
     * @param size
     * @param handler
     */
    public static void getMyFans(int page, int size, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        HttpRequests.doPost(ApiUrls.myFansUrl, params, handler);
    }

    /**
     * 获取用户关注的项目
     * @param page
     * @param size
     * @param user_id 用户id
     * @param handler
     */
    public static void getUserFollowedProducts(int page, int size, String user_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        params.add("user_id", user_id);
        HttpRequests.doPost(ApiUrls.userFollowedProductListUrl, params, handler);
    }

    /**
     * 分类搜索
     * @param page
     * @param size
     * @param mSector
     * @param mStage
     * @param mArea
     * @param mInvestment
     * @param handler
     */
    public static void filterProducts(int page, int size, String mSector, String mStage, String mArea, String mInvestment, ResponseCallback handler) {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        // The four tag filters are always sent, even when unset; a null tag becomes the text
        // "null".
        params.add("tag_sector", String.valueOf(mSector));
        params.add("tag_stage", String.valueOf(mStage));
        params.add("tag_area", String.valueOf(mArea));
        params.add("tag_investment", String.valueOf(mInvestment));
        HttpRequests.doPost(ApiUrls.filterProductListUrl, params, handler);
    }

    /**
     * 关键词搜索接口
     * @param page
     * @param size
     * @param mKeyword
     * @param handler
     */
    public static void searchProducts(int page, int size, String mKeyword, ResponseCallback handler) {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        params.add("size", String.valueOf(size));
        // The keyword is posted as is, with no trimming or length check.
        params.add("keyword", String.valueOf(mKeyword));
        HttpRequests.doPost(ApiUrls.filterByKeywordUrl, params, handler);
    }

    /**
     *用户偏好设置接口
     * @param value
     * @param mType ：0-行业， 1-阶段， 2-区域
     * @param myHander
     */
    public static void setUserPreference(String value, String mType, ResponseCallback myHander) {
        // Example: mType "1" with value "A" posts tag_stage=A. An mType other than "0", "1" or "2"
        // posts with no fields at all. A null mType throws NullPointerException before any request
        // is made.
        String[] myParams={"tag_sector", "tag_stage", "tag_area"};
        RequestParams params = new RequestParams();
        if(mType.equals("0")) {         //0表示行业
            params.add(myParams[0], String.valueOf(value));
        }else if(mType.equals("1")) {     //1表示阶段
            params.add(myParams[1], String.valueOf(value));
        }else if(mType.equals("2")) {    //2表示地区
            params.add(myParams[2], String.valueOf(value));
        }
        HttpRequests.doPost(ApiUrls.setUserPreferenceUrl, params, myHander);
    }

    /**
     * 获取用户偏好设置接口
     * @param handler
     */
    public static void getUserPreference(ResponseCallback handler) {
        // GET with null params, so the URL is requested and logged without a parameter suffix.
        HttpRequests.doGet(ApiUrls.getUserPreferenceUrl, null, handler);
    }

    /**
     * 意见反馈
     * @param msg
     * @param handler
     */
    public static void sendFeedback(String msg, ResponseCallback handler) {
        RequestParams params = new RequestParams();
        // Posts to the member feedback URL, not to sendFeedbackMainUrl.
        params.add("message", String.valueOf(msg));
        HttpRequests.doPost(ApiUrls.sendFeedbackUrl, params, handler);
    }

    /**
     * 获得自己的行为数统计
     * @param handler
     */
    public static void getBehaviorCount(ResponseCallback handler) {
        // POST with an empty params object; only the headers identify the user.
        RequestParams params = new RequestParams();
        HttpRequests.doPost(ApiUrls.getBehaviorCountUrl, params, handler);
    }
}
