package com.lornera.duilu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.server.Backend;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the Me tab and About tests share: a fresh stand-in store, a signed-in user, waiting. */
public final class MeTestSupport {

    private MeTestSupport() {
    }

    /** The stand-in with its data files loaded again and nobody signed in (nor in the chat). */
    public static Backend freshBackend() {
        Backend backend = Backend.start();
        backend.store.load();
        AccountsManager.getInstance().logout();
        RongIM.getInstance().logout();
        return backend;
    }

    /** Keeps the user of the stand-in's data as signed in, with a token the stand-in issued. */
    public static UserBean signIn(Backend backend, String userId) {
        JSONObject row = backend.store.find("users", "user_id", userId);
        UserBean user = new UserBean();
        user.setUserId(userId);
        user.setToken(backend.store.issueToken(userId));
        user.setUserName(row.getString("user_name"));
        user.setUserRole(row.getString("user_role"));
        user.setVipLevel(row.getString("vip_level"));
        user.setIsUPlus(row.getString("is_uplus"));
        user.setIsVipAuth(row.getString("is_vip_auth"));
        user.setUserCompany(row.getString("user_company"));
        user.setUserPosition(row.getString("user_position"));
        user.setWxBindMobile(row.getString("wx_bind_mobile"));
        user.setMobile(row.getString("mobile"));
        user.setMail(row.getString("mail"));
        user.setImageUrl(row.getString("image_url"));
        user.setUserSignature(row.getString("user_signature"));
        user.setUserIntroduction(row.getString("user_introduction"));
        AccountsManager.getInstance().saveUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The rows a list fragment of the activity shows (without header and footer). */
    public static List<Object> rows(FragmentActivity activity, Class<? extends Fragment> page) {
        List<Object> rows = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                ListAdapter adapter = ((ListView) fragment.getView().findViewById(R.id.listView)).getAdapter();
                ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
                for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
                    rows.add(adapter.getItem(i));
                }
            }
        }
        return rows;
    }
}
