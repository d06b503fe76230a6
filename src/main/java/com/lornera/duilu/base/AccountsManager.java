/*
 * Keeps the signed-in user's profile as one process-wide UserBean, mirrored in the "user_2_1"
 * SharedPreferences file with each string field encrypted and then Base64-encoded. The lazily
 * created singleton loads that file in its constructor, and saveUser and logout write it back.
 * Both loading and saving push id, name, image, role, VIP level, UPlus flag, company and position
 * to RongUserManager whenever a user id is present. Logout wipes the file and the in-memory fields
 * but carries the wxBindMobile value over. The remaining methods are read-only checks on the
 * cached bean, mostly comparing role and level strings.
 */
package com.lornera.duilu.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.rongyun.RongUserInfo;
import com.lornera.duilu.rongyun.RongUserManager;
import com.lornera.duilu.utils.CryptoUtils;
import com.lornera.duilu.utils.Base64Utils;

/**
 * 帐号管理器
 */
public final class AccountsManager {

    /**
     * volatile so that the double-checked getInstance cannot hand out a reference before
     * construction has finished.
     */
    private static volatile AccountsManager instance = null;

    /**用户是否已登陆**/
    private boolean isLogin = false;

    /**
     * Starts empty and is replaced only by a non-null argument in saveUser, so getUser never
     * returns null in this class.
     */
    private UserBean user = new UserBean();

    private Context context = null;

    private AccountsManager() {
        // Holds the application context rather than any activity, because the singleton lives as
        // long as the process.
        context = MainApplication.getInstance().getApplicationContext();
        // Loading must happen before the user id check below, which decides whether
        // RongUserManager gets any user info at startup.
        loadUser();
        if(!TextUtils.isEmpty(user.getUserId())) {
            RongUserInfo userInfo = new RongUserInfo(user.getUserId(), user.getUserName(), user.getImageUrl(), user.getUserRole(),
                    user.getVipLevel(), user.getIsUPlus(),user.getUserCompany(),user.getUserPosition());
            RongUserManager.getInstance().setUserInfo(userInfo);
        }
    }

    public static AccountsManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each constructing
        // one.
        if (instance == null) {
            synchronized (AccountsManager.class) {
                if (instance == null) {
                    instance = new AccountsManager();
                }
            }
        }
        return instance;
    }

    private void loadUser() {
        // Missing keys read as "", which decrypt returns unchanged without touching the cipher. A
        // fresh install therefore yields an all-empty user with isLogin false.
        SharedPreferences spf = context.getSharedPreferences("user_2_1", Context.MODE_PRIVATE);
        isLogin = spf.getBoolean(UserFieldKey.key_login.key(), false);
        user.setToken(decrypt(spf.getString(UserFieldKey.key_token.key(), "")));
        user.setUserId(decrypt(spf.getString(UserFieldKey.key_userId.key(), "")));
        user.setUserName(decrypt(spf.getString(UserFieldKey.key_userName.key(), "")));
        user.setMobile(decrypt(spf.getString(UserFieldKey.key_mobile.key(), "")));
        user.setMail(decrypt(spf.getString(UserFieldKey.key_mail.key(), "")));
        user.setImageUrl(decrypt(spf.getString(UserFieldKey.key_imgUrl.key(), "")));
        user.setUserSignature(decrypt(spf.getString(UserFieldKey.key_signature.key(), "")));
        user.setUserCompany(decrypt(spf.getString(UserFieldKey.key_company.key(), "")));
        user.setUserPosition(decrypt(spf.getString(UserFieldKey.key_position.key(), "")));
        user.setUserIntroduction(decrypt(spf.getString(UserFieldKey.key_introduction.key(), "")));
        user.setUserRole(decrypt(spf.getString(UserFieldKey.key_role.key(), "")));
        user.setUserCard(decrypt(spf.getString(UserFieldKey.key_card.key(), "")));
        user.setIsAuth(decrypt(spf.getString(UserFieldKey.key_isAuth.key(), "")));
        user.setWxBindMobile(decrypt(spf.getString(UserFieldKey.key_wxBindMobile.key(), "")));
        user.setVipLevel(decrypt(spf.getString(UserFieldKey.key_vipLevel.key(), "")));
        user.setIsUPlus(decrypt(spf.getString(UserFieldKey.key_isUPlus.key(), "")));
        user.setSex(decrypt(spf.getString(UserFieldKey.key_sex.key(), "")));
        user.setBirthday(decrypt(spf.getString(UserFieldKey.key_birthday.key(), "")));
        user.setIsVipAuth(decrypt(spf.getString(UserFieldKey.key_isVip_auth.key(), "")));
        user.setAddress(decrypt(spf.getString(UserFieldKey.key_address.key(), "")));
        user.setAddressMail(decrypt(spf.getString(UserFieldKey.key_address_mail.key(), "")));
        user.setUserCardFront(decrypt(spf.getString(UserFieldKey.key_card_front.key(), "")));
        user.setUserCardBack(decrypt(spf.getString(UserFieldKey.key_card_back.key(), "")));
        user.setUserGoodPlusPosition(decrypt(spf.getString(UserFieldKey.key_user_good_plus_position.key(),"")));
    }

    /**
     * Synchronized against concurrent saves and ignores null. It stores the caller's object
     * itself, so later changes the caller makes to that bean also change the cached user, though
     * not the file until the next save.
     */
    public synchronized void saveUser(UserBean user1) {
        if (user1 != null) {
            isLogin = true;
            user = user1;
            SharedPreferences spf = context.getSharedPreferences("user_2_1", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spf.edit();

            // isLogin is written as true unconditionally, but isLoggedIn still reports false if
            // the saved token or user id is empty.
            editor.putBoolean(UserFieldKey.key_login.key(), true);
            editor.putString(UserFieldKey.key_token.key(), encrypt(user1.getToken()));
            editor.putString(UserFieldKey.key_userId.key(), encrypt(user1.getUserId()));
            editor.putString(UserFieldKey.key_userName.key(), encrypt(user1.getUserName()));
            editor.putString(UserFieldKey.key_mobile.key(), encrypt(user1.getMobile()));
            editor.putString(UserFieldKey.key_mail.key(), encrypt(user1.getMail()));
            editor.putString(UserFieldKey.key_imgUrl.key(), encrypt(user1.getImageUrl()));
            editor.putString(UserFieldKey.key_signature.key(), encrypt(user1.getUserSignature()));
            editor.putString(UserFieldKey.key_company.key(), encrypt(user1.getUserCompany()));
            editor.putString(UserFieldKey.key_position.key(), encrypt(user1.getUserPosition()));
            editor.putString(UserFieldKey.key_introduction.key(), encrypt(user1.getUserIntroduction()));
            editor.putString(UserFieldKey.key_role.key, encrypt(user1.getUserRole()));
            editor.putString(UserFieldKey.key_card.key(), encrypt(user1.getUserCard()));
            editor.putString(UserFieldKey.key_isAuth.key(), encrypt(user1.getIsAuth()));
            editor.putString(UserFieldKey.key_wxBindMobile.key(), encrypt(user1.getWxBindMobile()));
            editor.putString(UserFieldKey.key_vipLevel.key(),encrypt(user1.getVipLevel()));
            editor.putString(UserFieldKey.key_isUPlus.key(),encrypt(user1.getIsUPlus()));
            editor.putString(UserFieldKey.key_sex.key(),encrypt(user1.getSex()));
            editor.putString(UserFieldKey.key_birthday.key(),encrypt(user1.getBirthday()));
            editor.putString(UserFieldKey.key_isVip_auth.key(), encrypt(user1.getIsVipAuth()));
            editor.putString(UserFieldKey.key_address.key(), encrypt(user1.getAddress()));
            editor.putString(UserFieldKey.key_address_mail.key(), encrypt(user1.getAddressMail()));
            editor.putString(UserFieldKey.key_card_front.key(), encrypt(user1.getUserCardFront()));
            editor.putString(UserFieldKey.key_card_back.key(), encrypt(user1.getUserCardBack()));
            editor.putString(UserFieldKey.key_user_good_plus_position.key(),encrypt(user1.getUserGoodPlusPosition()));

            // commit writes synchronously on the calling thread before the Rong user info is
            // refreshed.
            editor.commit();
            if(!TextUtils.isEmpty(this.user.getUserId())) {
                RongUserInfo userInfo = new RongUserInfo(this.user.getUserId(), this.user.getUserName(), this.user.getImageUrl(),
                        this.user.getUserRole(), this.user.getVipLevel(), this.user.getIsUPlus(),this.user.getUserCompany(),this.user.getUserPosition());
                RongUserManager.getInstance().setUserInfo(userInfo);
            }
        }
    }

    public UserBean getUser() {
        return user;
    }

    /**用户是否已登陆**/
    public boolean isLoggedIn() {
        // Can only turn the flag off, never on. For example, a stored isLogin of true whose token
        // decrypted to "" returns false here, and the field stays false until the next saveUser.
        if (isLogin && (user == null || TextUtils.isEmpty(user.getToken()) || TextUtils.isEmpty(user.getUserId()))) {
            isLogin = false;
        }
        return isLogin;
    }

    /**用户登出**/
    public void logout() {
        // Read before anything is cleared, so the bound mobile number survives logout both on disk
        // and in memory.
        String phoneNumber = getUser().getWxBindMobile();
        SharedPreferences spf = context.getSharedPreferences("user_2_1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        // An Editor applies clear before any puts in the same commit, so the put below is kept
        // even though it is queued after the clear.
        editor.clear();
        editor.putString(UserFieldKey.key_wxBindMobile.key(),encrypt(phoneNumber));
        editor.commit();

        isLogin = false;
        clearUser(phoneNumber);
        user.setWxBindMobile(phoneNumber);
    }

    public String getToken() {
        // With no bean this returns ""; otherwise it returns whatever the bean holds, which after
        // logout is "".
        String token = "";
        UserBean userBean = getUser();
        if (userBean != null) token = userBean.getToken();
        return token;
    }

    public String getUserId() {
        String userId = "";
        UserBean userBean = getUser();
        if (userBean != null) userId = userBean.getUserId();
        return userId;
    }

    /**
     * Blanks the fields in place on the same bean object, so any code still holding the result of
     * getUser sees the cleared values.
     */
    private void clearUser(String phoneNumber) {
        user.setToken("");
        user.setUserId("");
        user.setUserName("");
        user.setMobile("");
        user.setMail("");
        user.setImageUrl("");
        user.setUserSignature("");
        user.setUserCompany("");
        user.setUserPosition("");
        user.setUserIntroduction("");
        user.setUserRole("");
        user.setUserCard("");
        user.setIsAuth("");
        user.setVipLevel("");
        user.setIsUPlus("");
        user.setSex("");
        user.setBirthday("");
        user.setIsVipAuth("");
        user.setAddress("");
        user.setAddressMail("");
        user.setUserCardFront("");
        user.setUserCardBack("");
        user.setUserGoodPlusPosition("");
        user.setWxBindMobile(phoneNumber);
    }

    /**参数加密**/
    private String encrypt(String param) {
        String newParam = "";
        if (!TextUtils.isEmpty(param)) {
            try {
                newParam = Base64Utils.encode(CryptoUtils.encrypt("", "", param.getBytes()), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newParam;
    }

    /**参数解密**/
    private String decrypt(String param) {
        String newParam = "";
        if (!TextUtils.isEmpty(param)) {
            try {
                newParam = new String(CryptoUtils.decrypt("", "", Base64Utils.decode(param.getBytes())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newParam;
    }

    /**是否已选择用户角色**/
    public boolean hasUserRole() {
        UserBean userBean = getUser();
        String role = userBean.getUserRole();
        // Both "0" and an empty or null role count as no role chosen.
        return !("0".equals(role)) && !TextUtils.isEmpty(role);
    }

    /**获取用户角色**/
    public String getUserRole2() {
        return getUser().getUserRole();
    }

    /**用户角色是否为4**/
    public boolean isRoleFour() {
        return "4".equals(getUserRole2());
    }

    /**用户角色是否为1或2**/
    public boolean isRoleOneOrTwo() {
        // Calls getUserRole2 twice; both read the same cached field.
        return "1".equals(getUserRole2()) || "2".equals(getUserRole2());
    }

    /**用户角色是否为3**/
    public boolean isRoleThree() {
        return "3".equals(getUserRole2());
    }

    /**是否有用户等级**/
    public boolean hasVipLevel() {
        String vipLevel = getUser().getVipLevel();
        // Treats "0" and empty alike, so only a non-zero, non-empty level counts.
        return !("0".equals(vipLevel)) && !TextUtils.isEmpty(vipLevel);
    }

    /**获取用户等级**/
    public String getVipLevel2() {
        String vipLevel = getUser().getVipLevel();
        // An empty level is normalized to "0", so callers never receive an empty string.
        if(TextUtils.isEmpty(vipLevel))
            vipLevel = "0";
        return vipLevel;
    }

    /**获取用户等级名称**/
    public String getVipLevelText() {
        String level = "";
        String vipLevel = getUser().getVipLevel();
        if(TextUtils.isEmpty(vipLevel))
            vipLevel = "0";
        // An empty level is treated as "0"; any value outside "0" to "4" falls to default and
        // returns the initial value of level unchanged.
        switch (vipLevel) {
            case "0":
                level = "";
                break;
            case "1":
                level = "";
                break;
            case "2":
                level = "";
                break;
            case "3":
                level = "";
                break;
            case "4":
                level = "";
                break;
            default:
                break;
        }
        return level;
    }

    /**是否已开通UPlus**/
    public boolean isUPlus() {
        boolean isUPlus = false;
        // Only the integer value 1 counts as UPlus. A non-numeric, non-empty value makes parseInt
        // throw NumberFormatException to the caller.
        if(!TextUtils.isEmpty(getUser().getIsUPlus())){
            int uplus = Integer.parseInt(getUser().getIsUPlus());
            isUPlus = (uplus == 1);
        }
        return isUPlus;
    }

    /**是否已认证VIP**/
    public boolean isVipAuth(){
        // Reads the field directly rather than through getUser; only the exact string "1" counts
        // as authenticated.
        String isVipAuth = user.getIsVipAuth();
        return "1".equals(isVipAuth);
    }

    /**个人信息是否完善**/
    public boolean isProfileComplete() {
        // Requires name, company, position, bound mobile and mail, plus at least one of the two
        // card images.
        UserBean user = getUser();
        return !TextUtils.isEmpty(user.getUserName()) &&
                !TextUtils.isEmpty(user.getUserCompany()) &&
                !TextUtils.isEmpty(user.getUserPosition()) &&
                !TextUtils.isEmpty(user.getWxBindMobile()) &&
                !TextUtils.isEmpty(user.getMail()) &&
                (!TextUtils.isEmpty(user.getUserCardFront()) || !TextUtils.isEmpty(user.getUserCardBack()));
    }

    /**
     * Each string is the key used in the "user_2_1" preferences file, so changing one leaves
     * previously stored values unreadable under the new key.
     */
    public enum UserFieldKey {
        key_login("isLogin"),
        key_token("token"),
        key_userId("userId"),
        key_userName("userName"),
        key_mobile("mobile"),
        key_mail("mail"),
        key_imgUrl("imageUrl"),
        key_signature("userSignature"),
        key_company("userCompany"),
        key_position("userPosition"),
        key_introduction("userIntroduction"),
        key_role("userRole"),
        key_card("userCard"),
        key_isAuth("isAuth"),
        key_wxBindMobile("wxBindMobile"),
        key_vipLevel("vipLevel"),
        key_isUPlus("isUPlus"),
        key_sex("sex"),
        key_birthday("birthday"),
        key_isVip_auth("isVipAuth"),
        key_address("address"),
        key_address_mail("addressMail"),
        key_card_front("cardFront"),
        key_card_back("cardBack"),
        key_user_good_plus_position("userGoodPlusPosition");

        UserFieldKey(String key) {
            this.key = key;
        }

        /**
         * Set only by the constructor; reads elsewhere go through key().
         */
        private String key;

        public String key() {
            return key;
        }
    }
}
