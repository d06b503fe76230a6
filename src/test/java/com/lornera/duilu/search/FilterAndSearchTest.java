/*
 * Drives project filtering, keyword search and SearchActivity's project and person searches
 * against a backend that MeTestSupport rebuilds before each test. Each test builds a screen, acts
 * on it, takes the next started intent and opens the activity that intent names, then uses
 * idleUntil to wait until a list or tips text shows the expected answer. The fixed screen size
 * keeps the child-count waits on the same layout from run to run. titles and rows turn the lists
 * into plain values, so whole result lists are compared in order.
 */
package com.lornera.duilu.search;

import static com.lornera.duilu.MeTestSupport.freshBackend;
import static com.lornera.duilu.MeTestSupport.idleUntil;
import static com.lornera.duilu.MeTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.filter.FilterActivity;
import com.lornera.duilu.activity.filter.FilterListActivity;
import com.lornera.duilu.activity.filter.SearchListActivity;
import com.lornera.duilu.db.FilterControl;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Filtering the projects, searching them by keyword and searching people. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterAndSearchTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Skips header and footer views, so only adapter items, each cast to Product, are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((Product) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * Builds whatever activity the intent's component names, so it works only for intents that
     * carry a component.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * The loading tips view carries the empty-result message once a search returns nothing.
     */
    private static String tips(Activity activity) {
        return ((TextView) activity.findViewById(R.id.loading_tips)).getText().toString();
    }

    @Test
    public void filterChoiceListsOnlyMatchingProjects() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // The options the stand-in sends are stored before the screen shows them again.
        idleUntil(() -> !TextUtils.isEmpty(PrefsUtils.getString("filter_info", "")));
        ListView groups = (ListView) filter.findViewById(R.id.lv_listview);
        // Groups are laid out asynchronously, so the test waits until the second group, the stage
        // group, exists as a child.
        idleUntil(() -> groups.getChildCount() > 1);
        // The stage group (the second): 天使轮.
        GridView stages = (GridView) groups.getChildAt(1).findViewById(R.id.gv_gridview);
        // The stage grid must show its five options before index 1 can be read.
        idleUntil(() -> stages.getChildCount() == 5);
        TextView angel = (TextView) stages.getChildAt(1).findViewById(R.id.tv_text);
        assertEquals("天使轮", angel.getText().toString());
        angel.performClick();
        filter.findViewById(R.id.tv_submit).performClick();

        Intent intent = shadowOf(filter).getNextStartedActivity();
        assertEquals(FilterListActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen stage travels to the list screen as the tag_stage extra.
        assertEquals("1", intent.getStringExtra("tag_stage"));
        ListView list = (ListView) open(intent).findViewById(R.id.lv_product);
        // Four projects match the stage, in the order the list shows them.
        idleUntil(() -> titles(list).size() == 4);
        assertEquals(List.of("小象编程", "到家洗护", "康复宝", "趣旅行"), titles(list));

        // The choice is stored: the next visit shows it chosen again.
        idleUntil(() -> "1".equals(FilterControl.getInstance(filter).querySubFilters(1).get(1).getSearchType()));
        FilterActivity again = Robolectric.buildActivity(FilterActivity.class).setup().get();
        ListView againGroups = (ListView) again.findViewById(R.id.lv_listview);
        idleUntil(() -> againGroups.getChildCount() > 1);
        GridView againStages = (GridView) againGroups.getChildAt(1).findViewById(R.id.gv_gridview);
        idleUntil(() -> againStages.getChildCount() == 5);
        // A chosen option is drawn in white text; the unchosen first option is not.
        assertEquals(Color.WHITE, ((TextView) againStages.getChildAt(1).findViewById(R.id.tv_text)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) againStages.getChildAt(0).findViewById(R.id.tv_text)).getCurrentTextColor());
    }

    @Test
    public void keywordSearchListsMatchesAndEmptyResultShowsEmptyMessage() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        ((EditText) filter.findViewById(R.id.et_search)).setText("社区");
        // A keyword from et_search, sent with tv_search, opens SearchListActivity with the
        // matching projects.
        filter.findViewById(R.id.tv_search).performClick();
        Intent intent = shadowOf(filter).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = (ListView) open(intent).findViewById(R.id.lv_product);
        idleUntil(() -> titles(list).size() == 2);
        assertEquals(List.of("易购社区", "邻里厨房"), titles(list));

        ((EditText) filter.findViewById(R.id.et_search)).setText("没有这个项目");
        // A second search from the same filter screen queues a new intent, opened as a new list
        // screen.
        filter.findViewById(R.id.tv_search).performClick();
        Activity empty = open(shadowOf(filter).getNextStartedActivity());
        idleUntil(() -> "暂无此类搜索结果".equals(tips(empty)));
    }

    @Test
    public void projectSearchShowsHotWordsAndFindsProjects() {
        // The source extra chooses what the same screen searches; results are read from
        // SearchProjectFragment or SearchPersonFragment to match.
        Intent intent = new Intent().putExtra("source", "project")
                .setClassName("com.lornera.duilu", SearchActivity.class.getName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView hotwords = (ListView) search.findViewById(R.id.hotword_listview);
        // The count includes the header row.
        idleUntil(() -> hotwords.getCount() == 4);
        // The header comes first; the second hot word is "社区".
        hotwords.performItemClick(hotwords.getChildAt(2), 2, 1);
        idleUntil(() -> rows(search, SearchProjectFragment.class).size() == 2);
        List<String> found = new ArrayList<>();
        for (Object row : rows(search, SearchProjectFragment.class)) {
            found.add(((Product) row).getTitle());
        }
        assertEquals(List.of("易购社区", "邻里厨房"), found);

        ((EditText) search.findViewById(R.id.input)).setText("没有这个项目");
        search.findViewById(R.id.search).performClick();
        // This screen shows its own empty-result text, different from the filter list's.
        idleUntil(() -> "没有找到相关结果".equals(tips(search)));
    }

    @Test
    public void personSearchListsPeople() {
        Intent intent = new Intent().putExtra("source", "person")
                .setClassName("com.lornera.duilu", SearchActivity.class.getName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.input)).setText("资本");
        search.findViewById(R.id.search).performClick();
        // Three people match, in the order asserted; the first expected name does not contain the
        // keyword, so the match covers more than the name.
        idleUntil(() -> rows(search, SearchPersonFragment.class).size() == 3);
        List<String> found = new ArrayList<>();
        for (Object row : rows(search, SearchPersonFragment.class)) {
            found.add(((Investor) row).getName());
        }
        assertEquals(List.of("王强", "王远山", "远山资本"), found);
    }
}
