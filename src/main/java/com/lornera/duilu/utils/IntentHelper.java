/*
 * Opens each screen of the app by building an explicit Intent for it and putting the extras that
 * screen reads under fixed keys. Most methods hand the Intent to start, which adds the new-task
 * flag when the caller is not an Activity. The shorter overloads fill in defaults, often null, and
 * delegate to the fullest version, so an extra's key only has to be kept right in one place. The
 * two for-result methods need an Activity, because the result goes back to that activity's
 * onActivityResult. toVipPay starts no screen; it sends a WeChat pay request instead.
 */
package com.lornera.duilu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lornera.duilu.activity.filter.FilterActivity;
import com.lornera.duilu.activity.foundation.FoundationDetailActivity;
import com.lornera.duilu.activity.foundation.FoundationFollowedProductsActivity;
import com.lornera.duilu.activity.foundation.FoundationInvestProductsActivity;
import com.lornera.duilu.activity.foundation.FoundationMemberActivity;
import com.lornera.duilu.activity.gallery.GalleryActivity;
import com.lornera.duilu.activity.investor.InvestorDetailActivity;
import com.lornera.duilu.activity.investor.RecommendProductActivity;
import com.lornera.duilu.activity.investor.UserFollowedProductActivity;
import com.lornera.duilu.activity.login.LoginActivity;
import com.lornera.duilu.activity.other.PubActivity;
import com.lornera.duilu.activity.pay.VipPageActivity;
import com.lornera.duilu.activity.product.HotsListActivity;
import com.lornera.duilu.activity.product.InvestActivity;
import com.lornera.duilu.activity.product.ProductDetailActivity;
import com.lornera.duilu.activity.product.ProductInvestorsActivity;
import com.lornera.duilu.activity.product.SuccessProductActivity;
import com.lornera.duilu.activity.product.ThematicProductListActivity;
import com.lornera.duilu.activity.setting.personal.PreferenceActivity;
import com.lornera.duilu.activity.webview.CommonWebViewActivity;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.rongyun.RongUserInfo;
import com.lornera.duilu.rongyun.activity.RequestChatDialogActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * The app's navigation: one method for each destination, with the extras that screen reads.
 * A plain Context (the application's) starts the screen as a new task.
 */
public class IntentHelper {

    /**
     * Android refuses to start an activity from a non-Activity context (application, service)
     * unless the Intent asks for a new task, so the flag is added only in that case and activity
     * callers keep their own back stack.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openProductDetail(Context context, String productId) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        // The key "product_id" is what the detail screen reads; renaming it here without renaming
        // it there leaves the screen with no id.
        intent.putExtra("product_id", productId);
        start(context, intent);
    }

    public static void openProductDetail(Context context, Product product) {
        // product must be non-null; a null product id is passed on as it is.
        openProductDetail(context, product.getProduct_id());
    }

    /** A user's page; a foundation (user type "4") has its own detail screen. */
    public static void openUserDetail(Context context, String userId, String userType) {
        Intent intent;
        // Comparing from the literal keeps a null userType from throwing: for example, the
        // two-argument overload passes null, so the investor screen opens.
        if ("4".equals(userType)) {
            intent = new Intent(context, FoundationDetailActivity.class);
            // The two screens read the id under different keys: "fid" for a foundation and
            // "investor_id" for an investor.
            intent.putExtra("fid", userId);
        } else {
            intent = new Intent(context, InvestorDetailActivity.class);
            intent.putExtra("investor_id", userId);
        }
        start(context, intent);
    }

    public static void openUserDetail(Context context, String userId) {
        // With no type given the investor screen always opens, even when userId belongs to a
        // foundation.
        openUserDetail(context, userId, null);
    }

    public static void openLogin(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    public static void openWebPage(Context context, String url, String title) {
        // Defaults: the share action is shown, the share type is -1 and there is no share content.
        openWebPage(context, url, title, true, -1, null);
    }

    public static void openWebPage(Context context, String url, String title, boolean showShare,
                                   String shareContent) {
        openWebPage(context, url, title, showShare, -1, shareContent);
    }

    public static void openWebPage(Context context, String url, String title, boolean showShare,
                                   int shareType, String shareContent) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showShare", showShare);
        // shareType is stored as an int extra, so the web screen must read it with getIntExtra; -1
        // is the value the shorter overloads send.
        intent.putExtra("shareType", shareType);
        intent.putExtra("shareContent", shareContent);
        start(context, intent);
    }

    public static void openMemberList(Context context, String foundationId) {
        Intent intent = new Intent(context, FoundationMemberActivity.class);
        // Same "fid" key that the foundation detail screen uses, so a foundation id can be passed
        // between these screens unchanged.
        intent.putExtra("fid", foundationId);
        start(context, intent);
    }

    /** A foundation's invested projects; queryType "0" or "1" as its detail screen passes it. */
    public static void openProductList(Context context, String foundationId, String queryType) {
        Intent intent = new Intent(context, FoundationInvestProductsActivity.class);
        intent.putExtra("fid", foundationId);
        // queryType travels as a String, not an int, so the reader must use getStringExtra.
        intent.putExtra("queryType", queryType);
        start(context, intent);
    }

    public static void openFollowList(Context context, String foundationId) {
        Intent intent = new Intent(context, FoundationFollowedProductsActivity.class);
        intent.putExtra("fid", foundationId);
        start(context, intent);
    }

    public static void openFollowedProductList(Context context, String userId) {
        Intent intent = new Intent(context, UserFollowedProductActivity.class);
        intent.putExtra("user_id", userId);
        start(context, intent);
    }

    public static void openRecommend(Context context, String userId, String userName, String userType) {
        Intent intent = new Intent(context, RecommendProductActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        intent.putExtra("user_type", userType);
        start(context, intent);
    }

    public static void openRecommend(Context context, String userId, String userName) {
        // The user type extra is null here, so the screen gets no type to branch on.
        openRecommend(context, userId, userName, null);
    }

    /** The chat request dialog for a user who may not be chatted with yet. */
    public static void openChatForResult(Activity activity, RongUserInfo info, int requestCode) {
        // Built on the activity directly rather than through start: startActivityForResult needs
        // an Activity, and requestCode identifies the answer in its onActivityResult.
        Intent intent = new Intent(activity, RequestChatDialogActivity.class);
        // info must be non-null; its id, name and image URL are copied into three separate extras.
        intent.putExtra("targetId", info.getUserId());
        intent.putExtra("targetName", info.getUserName());
        intent.putExtra("targetImage", info.getImageUrl());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openImageGallery(Context context, int index, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("index", index);
        // putStringArrayListExtra takes only an ArrayList, which is why the parameter is not a
        // plain List.
        intent.putStringArrayListExtra("list", imageUrls);
        start(context, intent);
    }

    /** The "more" row of a project's follow investors. */
    public static void openMoreProduct(Context context, String productId) {
        Intent intent = new Intent(context, ProductInvestorsActivity.class);
        intent.putExtra("product_id", productId);
        start(context, intent);
    }

    public static void startInvestForResult(Activity activity, int requestCode, InvestActivity.Params params) {
        Intent intent = new Intent(activity, InvestActivity.class);
        // An object extra has to be Serializable or Parcelable for putExtra to accept it, so
        // Params must stay one of those.
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSetInterest(Context context) {
        start(context, new Intent(context, PreferenceActivity.class));
    }

    /** The title bar's left entry: how to publish a project. */
    public static void openUserCenter(Context context) {
        start(context, new Intent(context, PubActivity.class));
    }

    public static void openVip(Context context) {
        start(context, new Intent(context, VipPageActivity.class));
    }

    /** Hands the VIP payment to WeChat pay; without WeChat nothing is paid. */
    public static void toVipPay(Activity activity) {
        // sendReq returns false when the request cannot be handed to WeChat, for example when it
        // is not installed; the toast is then the only feedback, and the caller learns nothing. A
        // new API object is created on each call.
        if (!WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID").sendReq(new PayReq())) {
            Toast.makeText(activity, "未安装微信，无法支付", Toast.LENGTH_SHORT).show();
        }
    }

    public static void toThematicProductList(Context context, String id, String title) {
        Intent intent = new Intent(context, ThematicProductListActivity.class);
        // The list screen reads the topic under "id" and its heading under "title".
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        start(context, intent);
    }

    /** Home grid entry 1 and banner type 3: the hot events. */
    public static void openDiaryList(Context context) {
        start(context, new Intent(context, HotsListActivity.class));
    }

    /** Home grid entry 2: the success cases. */
    public static void openGridEntryTwo(Context context) {
        start(context, new Intent(context, SuccessProductActivity.class));
    }

    /** Home grid entry 3: the project filter. */
    public static void openGridEntryThree(Context context) {
        start(context, new Intent(context, FilterActivity.class));
    }
}
