/*
 * Covers the main activity's projects tab under Robolectric: paged project lists, next-page
 * loading and its retry after a failure, and a list arriving after the activity is destroyed. It
 * also covers the banner, the three grid entries and the interest page. Tests reach a page's
 * fragment through page, which selects a pager index and asks the pager's adapter for it. Launched
 * screens are rebuilt from recorded intents with open, and list contents are read through titles.
 * Some tests change store rows or override a backend endpoint to steer what the screens receive.
 */
package com.lornera.duilu.fragment.product;

import static com.lornera.duilu.MeTestSupport.freshBackend;
import static com.lornera.duilu.MeTestSupport.idleUntil;
import static com.lornera.duilu.MeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.login.LoginActivity;
import com.lornera.duilu.activity.main.MainActivity;
import com.lornera.duilu.activity.product.HotsListActivity;
import com.lornera.duilu.activity.product.ProductDetailActivity;
import com.lornera.duilu.activity.product.SuccessProductActivity;
import com.lornera.duilu.activity.product.ThemacticListActivity;
import com.lornera.duilu.activity.product.ThematicProductListActivity;
import com.lornera.duilu.activity.setting.personal.PreferenceActivity;
import com.lornera.duilu.model.HotsBean;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.model.ThemacticBean;
import com.lornera.duilu.server.Backend;
import com.lornera.duilu.server.Endpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The projects tab: its lists, banner, entry grid, themes, hot events and success cases. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProjectsTabTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = freshBackend();
    }

    /** The titles a list shows, header and footer rows left out. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Skips the header rows at the start and the footer rows at the end. With one header, ten
        // items and one footer, getCount is 12 and positions 1 to 10 are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Any item that is neither a Product nor a ThemacticBean is cast to HotsBean, so
            // another type throws ClassCastException.
            titles.add(item instanceof Product ? ((Product) item).getTitle()
                    : item instanceof ThemacticBean ? ((ThemacticBean) item).getTitle()
                    : ((HotsBean) item).getTitle());
        }
        return titles;
    }

    private static ProductListFragment page(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.product_list_viewpager);
        pager.setCurrentItem(index);
        // The wait repeats the adapter lookup until it gives a fragment, and the same call
        // afterwards returns that fragment for the cast.
        idleUntil(() -> pager.getAdapter().instantiateItem(pager, index) != null);
        return (ProductListFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void tabListsProjectsAndPagesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProductListFragment recommend = page(main, 0);
        ListView list = recommend.getListView();
        // The first page of the recommend list holds ten projects.
        idleUntil(() -> titles(list).size() == 10);
        assertEquals("绿源智能灌溉", titles(list).get(0));

        // Scrolled to the footer and stopped there: the next page is asked for and appended.
        scrollToEnd(recommend, list);
        // The next page adds one project, making 11, and it lands at the end at index 10.
        idleUntil(() -> titles(list).size() == 11);
        assertEquals("邻里厨房", titles(list).get(10));

        // The latest page lists every project, newest first.
        ListView latest = page(main, 1).getListView();
        idleUntil(() -> titles(latest).size() == 10);
        assertEquals("小象编程", titles(latest).get(0));
    }

    private static void scrollToEnd(ProductListFragment page, ListView list) {
        // Selecting the last position and laying out again brings the footer into view. The
        // fragment's scroll callback is then called directly with the idle state, which is what
        // starts the next-page request.
        list.setSelection(list.getCount() - 1);
        list.layout(0, 0, list.getWidth(), list.getHeight());
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A next page that fails to load is asked for again by the next scroll to the end. */
    @Test
    public void aFailedNextPageIsAskedForAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProductListFragment recommend = page(main, 0);
        ListView list = recommend.getListView();
        idleUntil(() -> titles(list).size() == 10);
        // The tips view is found once inside the list so its text can be watched for the error
        // message.
        TextView tips = (TextView) list.findViewById(R.id.loading_tips);
        // From here every product_list call on main fails with status 500, so the next-page
        // request fails.
        backend.on("main", "product_list", call -> {
            throw new Backend.Refusal(500, "服务器繁忙");
        });
        try {
            scrollToEnd(recommend, list);
            idleUntil(() -> main.getString(R.string.loading_tips_server_error).equals(tips.getText().toString()));
        } finally {
            // Restored in finally, so a failed wait still leaves the endpoint working for the
            // retry below and for later tests.
            Endpoints.restore(backend);
        }
        // The same scroll again must request the page anew, and this time the eleventh project is
        // appended.
        scrollToEnd(recommend, list);
        idleUntil(() -> titles(list).size() == 11);
        assertEquals("邻里厨房", titles(list).get(10));
    }

    /** A list that arrives after the user left the tab is taken without a crash. */
    @Test
    public void aListArrivingAfterLeavingIsTakenSafely() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ProductListFragment recommend = page(controller.get(), 0);
        ListView list = recommend.getListView();
        idleUntil(() -> titles(list).size() == 10);
        // Renaming product 1 in the store lets the test tell a reloaded list from the first one.
        backend.store.find("products", "product_id", "1").put("product_title", "绿源灌溉");
        recommend.onRetry();
        // Destroying the activity right after onRetry means the reload answers after the
        // fragment's host is gone.
        controller.pause().stop().destroy();
        // The old list view must still receive the renamed title, so the late answer has to be
        // applied without throwing.
        idleUntil(() -> titles(list).contains("绿源灌溉"));
    }

    @Test
    public void bannerTapOpensProductDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager banners = (ViewPager) main.findViewById(R.id.banner_pager);
        // Polls until the adapter is set and three banner pages are attached.
        idleUntil(() -> banners.getAdapter() != null && banners.getChildCount() == 3);
        View productBanner = null;
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The page whose tag is Integer 0 is the one clicked; if no page has that tag,
            // productBanner stays null and the click throws.
            if (Integer.valueOf(0).equals(banners.getChildAt(i).getTag())) {
                productBanner = banners.getChildAt(i);
            }
        }
        productBanner.performClick();
        // The start is read from the application's shadow, so the banner is expected to start
        // detail through the application context, with product_id 2.
        Intent detail = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("product_id"));
    }

    @Test
    public void themeListOpensThemeProjects() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.main_gridview);
        // Grid entry 0 opens the theme list; entries 1 and 2 are covered by the hot-event and
        // success-case tests below.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent themesIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemacticListActivity.class.getName(), themesIntent.getComponent().getClassName());

        Activity themes = open(themesIntent);
        ListView themeList = (ListView) themes.findViewById(R.id.lv_product);
        idleUntil(() -> titles(themeList).size() == 3);
        // Three themes load, and the second (position 1) is opened; its project list must hold
        // exactly two projects.
        themeList.performItemClick(themeList.getChildAt(1), 1, 0);
        Intent productsIntent = shadowOf(themes).getNextStartedActivity();
        assertEquals(ThematicProductListActivity.class.getName(), productsIntent.getComponent().getClassName());

        Activity products = open(productsIntent);
        ListView productList = (ListView) products.findViewById(R.id.lv_product);
        idleUntil(() -> titles(productList).size() == 2);
        assertEquals(List.of("绿源智能灌溉", "极光手环"), titles(productList));
    }

    @Test
    public void hotEventsListTheirs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.main_gridview);
        // Grid entry 1 is expected to start the hot-events list through the application context.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(HotsListActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = (ListView) open(intent).findViewById(R.id.lv_product);
        idleUntil(() -> titles(list).size() == 2);
        assertEquals(List.of("对路路演日·杭州站", "早期投资人闭门交流会"), titles(list));
    }

    @Test
    public void successCasesListTheirs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.main_gridview);
        // Grid entry 2 is expected to start the success-case list, read the same way from the
        // application's shadow.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(SuccessProductActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = (ListView) open(intent).findViewById(R.id.lv_product);
        idleUntil(() -> titles(list).size() == 2);
        assertEquals(List.of("邻里厨房", "云端记账"), titles(list));
    }

    @Test
    public void interestPageAsksForLoginThenForPreferences() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pager index 2 is the interest page. Signed out, it must show a start-login button.
        ListView list = page(main, 2).getListView();
        idleUntil(() -> list.findViewById(R.id.start_login_btn) != null);
        list.findViewById(R.id.start_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Signed in without preferences: the page asks for them.
        signIn(backend, "101");
        // The login-success broadcast is sent by hand after signIn, so the page reloads for the
        // signed-in user and, with no preferences stored, offers to set them.
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("com.lornera.duilu.action.LOGIN_SUCCESS"));
        idleUntil(() -> list.findViewById(R.id.set_interest_btn) != null);
        list.findViewById(R.id.set_interest_btn).performClick();
        assertEquals(PreferenceActivity.class.getName(),
                shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Preferences set (angel round, Beijing): the page lists the projects that match them.
        JSONObject preference = new JSONObject();
        preference.put("user_id", "101");
        // An empty sector list with stage 1 and area 1 must match exactly one project.
        preference.put("tag_sector", new JSONArray());
        preference.put("tag_stage", new JSONArray(List.of("1")));
        preference.put("tag_area", new JSONArray(List.of("1")));
        backend.store.list("preferences").add(preference);
        // The set-interest action string comes from resources, unlike the login action above.
        // Sending it makes the page load the projects that match the stored preference.
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent(main.getString(R.string.action_set_interest_success)));
        idleUntil(() -> titles(list).size() == 1);
        assertEquals(List.of("小象编程"), titles(list));
    }
}
