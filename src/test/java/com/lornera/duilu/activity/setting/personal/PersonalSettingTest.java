/*
 * Tests the profile screens reached from the Me tab under Robolectric, signing in before each test
 * through LoginActivity against a Backend running in the same JVM. A typical test opens a screen,
 * types or picks a value and submits. It then waits for that screen to finish, checks user 101's
 * row in the store, and hands the result back to the parent with receiveResult to check what it
 * shows. The image tests register MediaImages as the media-store provider, so the album and camera
 * flows find a JPEG written during the test, and read the uploaded bytes back from the store. This
 * file's waitFor gives up after 250 rounds of roughly 20 ms, unlike the longer wait in
 * ProductDetailTest.
 */
package com.lornera.duilu.activity.setting.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.login.LoginActivity;
import com.lornera.duilu.activity.setting.personal.address.CityPicker;
import com.lornera.duilu.album.AlbumSingleActivity;
import com.lornera.duilu.album.AlbumState;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.db.FilterControl;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.server.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The profile screens reached from the Me tab, signed in through the login screen, the backend
 * stand-in answering in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingTest {

    /**
     * Started once for the class; each test reloads its store and signs in again.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        // The store is reloaded before signing in, so the login reads the seeded user and not one
        // edited by an earlier test.
        backend.store.load();
        login();
    }

    /** Signs out, then in again through the login screen, reading the user from the stand-in. */
    private static LoginActivity login() throws Exception {
        // Logs out first so the login screen always runs signed out. login() is also called in the
        // middle of tests to read back from the store a user the test has just edited.
        AccountsManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_user_pwd)).setText("duilu123");
        login.findViewById(R.id.bt_login).performClick();
        // The login screen finishing marks the sign-in as done; the activity is returned so
        // callers can see what it started next.
        waitFor(login::isFinishing);
        return login;
    }

    private JSONObject serverUser() {
        // The row the signed-in account edits; tests check their submits here.
        return backend.store.find("users", "user_id", "101");
    }

    private PersonalSettingActivity openProfile() {
        // The same extra is passed in aCameraCardPhotoBecomesTheCard, which builds the profile
        // itself so it can keep the controller.
        Intent intent = new Intent().putExtra("authenticatedFalg", "shezhi");
        return Robolectric.buildActivity(PersonalSettingActivity.class, intent).setup().get();
    }

    @Test
    public void editingTheNameSavesItAndShowsItOnReturn() throws Exception {
        PersonalSettingActivity profile = openProfile();
        profile.findViewById(R.id.rl_my_head).performClick();
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity input = Robolectric.buildActivity(PersonSettingInputActivity.class, request).setup().get();
        ((EditText) input.findViewById(R.id.input)).setText("王小明");
        input.findViewById(R.id.submit).performClick();
        waitFor(input::isFinishing);

        assertEquals("王小明", serverUser().getString("user_name"));
        // Only the result code is passed back, with no data; the new name on screen has to come
        // from the profile refreshing itself.
        shadowOf(profile).receiveResult(request, shadowOf(input).getResultCode(), null);
        assertEquals("王小明", ((TextView) profile.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void anEmptyFieldIsRefusedWithTheInputScreensMessage() throws Exception {
        // The input screen is started directly with the company type and current content, without
        // the profile.
        Intent request = new Intent().putExtra("type", PersonSettingInputActivity.ACTIVITY_SETTING_COMPANY)
                .putExtra("content", "对路科技");
        Activity input = Robolectric.buildActivity(PersonSettingInputActivity.class, request).setup().get();
        ((EditText) input.findViewById(R.id.input)).setText("   ");
        input.findViewById(R.id.submit).performClick();
        // A whitespace-only value is refused on the spot: there is no finish to wait on, so ten
        // idle rounds let the toast show before the checks.
        idle(10);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        assertEquals("对路科技", serverUser().getString("user_company"));
    }

    @Test
    public void settingSexAndBirthday() throws Exception {
        PersonalSettingActivity profile = openProfile();
        ListView list = profile.findViewById(R.id.listview);
        // Rows after the header: 0 sex, 1 birthday.
        list.performItemClick(null, 1, 0);
        Intent sexRequest = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity sex = Robolectric.buildActivity(PersonSettingSexActivity.class, sexRequest).setup().get();
        ((RadioGroup) sex.findViewById(R.id.main_radio)).check(R.id.rb_bb);
        sex.findViewById(R.id.submit).performClick();
        waitFor(sex::isFinishing);

        list.performItemClick(null, 2, 1);
        Intent birthdayRequest = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity birthday = Robolectric.buildActivity(PersonSettingBirthdayActivity.class, birthdayRequest)
                .setup().get();
        ((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(1990, 4, 7);
        birthday.findViewById(R.id.submit).performClick();
        waitFor(birthday::isFinishing);

        // Both values are checked in the store before the results go back to the profile.
        assertEquals("2", serverUser().getString("user_sex"));
        assertEquals("1990-5-7", serverUser().getString("birth_date"));
        shadowOf(profile).receiveResult(sexRequest, Activity.RESULT_OK, null);
        shadowOf(profile).receiveResult(birthdayRequest, Activity.RESULT_OK, null);
        // Row 0 shows the text the profile maps the stored sex "2" to, and row 1 shows the
        // birthday as stored.
        assertEquals("女", rowContent(profile, 0));
        assertEquals("1990-5-7", rowContent(profile, 1));
    }

    @Test
    public void choosingARoleAfterLogin() throws Exception {
        JSONObject user = serverUser();
        // The row is edited before login(), so the login reads role "0" and goes on to start
        // IdentityChoiceActivity.
        user.put("user_role", "0");
        user.put("user_card_front", backend.fileUrl("card.jpg"));
        LoginActivity login = login();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(IdentityChoiceActivity.class.getName(), next.getComponent().getClassName());

        Activity choice = Robolectric.buildActivity(IdentityChoiceActivity.class, next).setup().get();
        choice.findViewById(R.id.tv_investor).performClick();
        choice.findViewById(R.id.tv_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The choice is only sent after the confirmation dialog's btn_ok is pressed.
        confirm.findViewById(R.id.btn_ok).performClick();
        waitFor(choice::isFinishing);

        assertEquals("恭喜您身份选择成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", serverUser().getString("user_role"));
        // The new role "2" is kept both in the store and in the locally saved user.
        assertEquals("2", AccountsManager.getInstance().getUser().getUserRole());
    }

    @Test
    public void authenticationAndCityAreKeptForTheNextSignIn() throws Exception {
        serverUser().put("user_card_front", backend.fileUrl("card.jpg"));
        // Signs in again so the local user carries the card picture set just above before the
        // authentication screen opens.
        login();
        Activity identity = Robolectric.buildActivity(IdentityAuthenticateActivity.class).setup().get();
        identity.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(identity::isFinishing);
        Activity address = Robolectric.buildActivity(PersonSettingAddrsessActivity.class).setup().get();
        CityPicker cities = address.findViewById(R.id.citypicker);
        ((NumberPicker) cities.getChildAt(0)).setValue(3);
        cities.onValueChange((NumberPicker) cities.getChildAt(0), 0, 3);
        ((NumberPicker) cities.getChildAt(1)).setValue(1);
        address.findViewById(R.id.submit).performClick();
        waitFor(address::isFinishing);

        // Signing in again reads the user back from the store, which shows that the authentication
        // state and the city were saved there, not only locally.
        login();
        assertEquals("3", AccountsManager.getInstance().getUser().getIsVipAuth());
        assertEquals("浙江 宁波市", AccountsManager.getInstance().getUser().getAddress());
    }

    @Test
    public void pickingAnAlbumImageUploadsItAsTheAvatar() throws Exception {
        // Writes a real 400×300 JPEG and points MediaImages.path at it, then registers the
        // provider under MediaStore.AUTHORITY so that album queries find that one file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaImages.path = picture.getPath();
        Robolectric.buildContentProvider(MediaImages.class).create(MediaStore.AUTHORITY);

        PersonalSettingActivity profile = openProfile();
        profile.findViewById(R.id.iv_myhead_img).performClick();
        // The popup is the latest one shown anywhere in the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(AlbumSingleActivity.class.getName(), request.getComponent().getClassName());

        AlbumSingleActivity album = Robolectric.buildActivity(AlbumSingleActivity.class, request).setup().get();
        GridView grid = album.findViewById(R.id.gridview);
        // Child 0 is the single image the provider returns; selecting it and pressing bt finishes
        // the album right away.
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        album.findViewById(R.id.bt).performClick();
        assertTrue(album.isFinishing());
        shadowOf(profile).receiveResult(request, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        // The upload runs asynchronously: the test waits first for the store's image_url, then for
        // the local user to hold the same URL. The stored file name is the part after the last
        // '/'.
        waitFor(() -> !serverUser().getString("image_url").isEmpty());
        String url = serverUser().getString("image_url");
        assertTrue(url, url.startsWith(backend.host + "/files/upload_"));
        waitFor(() -> url.equals(AccountsManager.getInstance().getUser().getImageUrl()));
        assertTrue(backend.store.file(url.substring(url.lastIndexOf('/') + 1)).length > 0);
    }

    /**
     * A card photo from the camera becomes the card, also when the profile was recreated while the
     * camera was open; a shot the camera left empty is passed over.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraCardPhotoBecomesTheCard() throws Exception {
        Intent intent = new Intent().putExtra("authenticatedFalg", "shezhi");
        ActivityController<PersonalSettingActivity> controller =
                Robolectric.buildActivity(PersonalSettingActivity.class, intent).setup();
        // External storage is marked as mounted before the camera is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaImages.class).create(MediaStore.AUTHORITY);
        // The first shot writes no file and its result arrives with null data; the test waits for
        // AlbumState.currentIndex to reach 1 before taking the next shot.
        takeCardPhoto(controller);
        controller.get().onActivityResult(0, Activity.RESULT_OK, null);
        waitFor(() -> AlbumState.currentIndex == 1);

        File photo = takeCardPhoto(controller);
        // The activity is recreated while the camera is open, and the JPEG is only written
        // afterwards. The new instance receives the result and must still upload the file, so the
        // photo's path has to survive recreation.
        controller.recreate();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        controller.get().onActivityResult(0, Activity.RESULT_OK, null);
        waitFor(() -> serverUser().getString("user_card_front").startsWith(backend.host + "/files/upload_"));
    }

    /** The card's front and back picked from the album in turn each get their own picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardSidesFromTheAlbumGetTheirOwnPictures() throws Exception {
        // Front and back are picked in turn, with pictures 400 and 200 wide, and each pick waits
        // for its upload. Decoding the stored widths shows that each side got its own file, not
        // the same one twice.
        Robolectric.buildContentProvider(MediaImages.class).create(MediaStore.AUTHORITY);
        PersonalSettingActivity profile = openProfile();
        pickFromAlbum(profile, R.id.image_card_front, 400);
        waitFor(() -> serverUser().getString("user_card_front").startsWith(backend.host + "/files/"));
        pickFromAlbum(profile, R.id.image_card_back, 200);
        waitFor(() -> serverUser().getString("user_card_back").startsWith(backend.host + "/files/"));
        assertEquals(400, storedWidth(serverUser().getString("user_card_front")));
        assertEquals(200, storedWidth(serverUser().getString("user_card_back")));
    }

    /** Taps the view, then the album, and picks the one picture there, made this wide. */
    private static void pickFromAlbum(PersonalSettingActivity profile, int view, int width) throws Exception {
        // The file is named after its width, so the two picks are separate files. MediaImages.path
        // is set before the tap so the album lists the newest one.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaImages.path = picture.getPath();
        profile.findViewById(view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent request = shadowOf(profile).getNextStartedActivity();
        AlbumSingleActivity album = Robolectric.buildActivity(AlbumSingleActivity.class, request).setup().get();
        ((GridView) album.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image).performClick();
        album.findViewById(R.id.bt).performClick();
    }

    private static int storedWidth(String url) {
        // Reads the stored bytes by the file name after the last '/' and decodes them; a failed
        // decode gives null and throws here.
        byte[] stored = backend.store.file(url.substring(url.lastIndexOf('/') + 1));
        return BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth();
    }

    /** Taps the card's front, then the camera; the file the camera is to write. */
    private static File takeCardPhoto(ActivityController<PersonalSettingActivity> controller) {
        // The test never runs a camera: it returns the file named in EXTRA_OUTPUT so the caller
        // can write the picture there itself.
        PersonalSettingActivity profile = controller.get();
        profile.findViewById(R.id.image_card_front).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // When the Uri is a file Uri, as MediaImages.call returns, getPath gives a plain file
        // path.
        return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    @Test
    public void settingPreferencesAndReadingThemBack() throws Exception {
        PreferenceActivity preferences = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        ListView rows = preferences.findViewById(R.id.listview);
        // The filter categories come from the stand-in into the local filter table.
        waitFor(() -> rows.getCount() == 3
                && !FilterControl.getInstance(preferences).querySubFilters(0).isEmpty());
        rows.performItemClick(null, 0, 0);
        Intent request = shadowOf(preferences).getNextStartedActivityForResult().intent;
        Activity choice = Robolectric.buildActivity(PreferenceChoiceActivity.class, request).setup().get();
        GridView grid = choice.findViewById(R.id.gv_gridview);
        // Items 0 and 2 are picked. The result text joins their labels with ",", while the store
        // keeps their values as the tag_sector array, compared here joined with ":".
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        String first = ((SubFilterBean) grid.getItemAtPosition(0)).getText();
        String third = ((SubFilterBean) grid.getItemAtPosition(2)).getText();
        String values = ((SubFilterBean) grid.getItemAtPosition(0)).getValue() + ":"
                + ((SubFilterBean) grid.getItemAtPosition(2)).getValue();
        choice.findViewById(R.id.titleView_rightmenu_layout).performClick();
        waitFor(choice::isFinishing);
        assertEquals(first + "," + third, shadowOf(choice).getResultIntent().getStringExtra("text"));

        JSONObject stored = backend.store.find("preferences", "user_id", "101");
        assertEquals(values, String.join(":", stored.getJSONArray("tag_sector").toJavaList(String.class)));
        // A new preference screen reloads the choice: row 0 shows the two labels, and row 1 still
        // shows its unset text.
        PreferenceActivity again = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        waitFor(() -> (first + "," + third).equals(preferenceRow(again, 0)));
        assertEquals("未设置", preferenceRow(again, 1));
    }

    private static String preferenceRow(PreferenceActivity activity, int row) {
        ListView rows = activity.findViewById(R.id.listview);
        // Returns null until the rows have loaded, which keeps the caller's equals check false
        // while waiting.
        if (rows.getCount() <= row) {
            return null;
        }
        // Builds a new row view from the adapter rather than reading an on-screen child, which may
        // not be laid out.
        View view = rows.getAdapter().getView(row, null, rows);
        return ((TextView) view.findViewById(R.id.person_content)).getText().toString();
    }

    /** The device's media store holding one picture. */
    public static class MediaImages extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance; tests set it before the query runs.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            // Returns one row built from the given projection, so callers must pass one: the DATA
            // column holds path and every other column holds "photo.jpg".
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path : "photo.jpg";
            }
            cursor.addRow(row);
            return cursor;
        }

        /** The scan of a file that the camera is to write: it answers with the file's own address. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name is ignored: any call answers with arg, taken as a file path, as a
            // file Uri under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/jpeg; insert, delete and update change nothing.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static String rowContent(PersonalSettingActivity profile, int row) {
        ListView list = profile.findViewById(R.id.listview);
        // Adds 1 to skip the header at position 0, so row 0 is the sex row.
        return ((com.lornera.duilu.model.PersonSettingItem) list.getItemAtPosition(row + 1)).getContent();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Runs at most 250 rounds of idle(1), stopping as soon as the condition holds. The final
        // check evaluates it once more, so a condition that becomes true in the last round still
        // passes.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Each round runs the tasks queued on the main looper, then sleeps 20 ms so work on
            // other threads can post its results.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
