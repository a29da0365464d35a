/*
 * Drives MainActivity under Robolectric and checks what a user would see: the drawer menu, the
 * fragment in the container, the toolbar, toasts, badge broadcasts and started services. serve()
 * starts the ApiServer class on a free port the first time it is called and writes each response
 * as a file in a temp folder, so a GET of a path answers that file and a missing one answers 404.
 * Starts and taps go through helpers that call idle() afterwards, so results posted to the paused
 * main looper land before the checks. The nested Launch class renders the first screen to a PNG.
 */
package net.elbenia.sermonnet;

import android.app.Application;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.media.*;
import android.os.*;
import android.support.v4.app.*;
import android.support.v4.view.*;
import android.support.v4.widget.*;
import android.support.v7.preference.*;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import android.widget.SearchView;

import com.crashlytics.android.*;

import net.elbenia.sermonnet.adapter.*;
import net.elbenia.sermonnet.model.*;
import net.elbenia.sermonnet.ui.fragments.*;
import net.elbenia.sermonnet.utils.services.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.*;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

// Requests are answered on idle(); until serve() starts stubs/ApiServer.java, the API is a closed port.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity's own preferences, which hold the badge count and last-update time that tests
     * preset.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MainActivity", 0);
    /**
     * Default preferences, where api_url and the settings switches live.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Served folder; it stays null until the first serve() call, which also starts the server, so
     * each test starts at most one server.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        // Background work runs at once on the calling thread, leaving only the posted results for
        // idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Nothing listens on port 1, so every request fails until serve() repoints api_url;
        // commit() writes before the activity reads it.
        settings.edit().putString("api_url", "http://127.0.0.1:1/").commit();
        newProcess();
    }

    // A new process shows the tutorial again while the runs allow it.
    private static void newProcess() throws Exception {
        // The flag is static and lives on across activities in one JVM; resetting it to false
        // gives the value a fresh class load would have.
        Field shown = MainActivity.class.getDeclaredField("isTutorialShowed");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    /**
     * Each request reads the file anew, so serving the same path again changes what the app gets
     * on its next load, as the refresh test does with serveStudio(false).
     */
    private void serve(String path, byte[] body) throws Exception {
        if (data == null) {
            data = Files.createTempDirectory("api").toFile();
            int port;
            // Binding port 0 lets the system pick a free port, which is closed again so the server
            // can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // ApiServer sits in the unnamed package, which code in a named package cannot import,
            // so it is loaded by name; its main returns once the server has started.
            Class.forName("ApiServer").getMethod("main", String[].class).invoke(null, (Object) new String[]{"" + port, data.getPath()});
            settings.edit().putString("api_url", "http://127.0.0.1:" + port + "/").commit();
        }
        // Creating parent folders lets nested paths such as studio/21179 be written.
        new File(data, path).getParentFile().mkdirs();
        Files.write(new File(data, path).toPath(), body);
    }

    // Studio 21179, also as playlist 3, with episodes dated 100 and 300; when full, with every extra.
    private void serveStudio(boolean full) throws Exception {
        // Single quotes keep the JSON readable here and become double quotes before the bytes are
        // taken; full adds rss_link, artwork, lives, events and donate.
        byte[] studio = ("{'id':21179,'name':'Grace','about':'Hi'," + (full ? "'rss_link':'feed','artwork':'art','lives':[{'title':'Live','link':'http://l/'}],"
                + "'events':[{'title':'Fair','date':0}],'donate':{'title':'Give','message':'Thanks','email':'a@b.c','currency':'USD'}," : "")
                + "'episodes':[{'id':7,'playlist_id':3,'title':'Old','date':100},{'id':8,'playlist_id':3,'title':'New','date':300,'media':'m','description':'Talk'}]}")
                .replace('\'', '"').getBytes();
        serve("studio/21179", studio);
        // The same body answers as playlist 3, where a pushed episode is looked up.
        serve("playlist/3", studio);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        return push(null);
    }

    // Starts the app as a push of this episode does.
    private static MainActivity push(String episode) {
        // setup() runs create, start and resume and makes the window visible; idle() then delivers
        // the results of the first requests.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("episode", episode)).setup().get();
        idle();
        return activity;
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView list(MainActivity activity) {
        return ((ListFragment) screen(activity)).getListView();
    }

    private static ListView menu(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.navigation_list);
    }

    /**
     * Joins each item's toString into one bracketed string, for example [Home, Bible] for a
     * two-row menu.
     */
    private static String rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(list.getItemAtPosition(i));
        return rows.toString();
    }

    // The text of the view or of its first child.
    private static String text(View view) {
        // Follows first children down to a TextView; a leaf of any other kind throws
        // ClassCastException.
        return view instanceof TextView ? ((TextView) view).getText().toString() : text(((ViewGroup) view).getChildAt(0));
    }

    private static void tap(ListView list, int position) {
        // getChildAt counts only views on screen, so the position doubles as the child index only
        // while the list sits at its top.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static void tapMenu(MainActivity activity, int label) {
        tap(menu(activity), ((NavigationMenuAdapter) menu(activity).getAdapter()).findMenuItem(activity.getString(label)));
    }

    private static String url(MainActivity activity) {
        return shadowOf(((WebViewer) screen(activity)).getWebView()).getLastLoadedUrl();
    }

    // Runs the drawer's animation, which moves on each draw, and tells whether the drawer is open.
    private static boolean settle(MainActivity activity) {
        // Twenty rounds of 50 ms move the clock one second in all, with a draw onto a 1x1 bitmap
        // after each.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        return ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START);
    }

    // Opens the drawer, changing its state while a view holds focus.
    private static void openDrawer(MainActivity activity) {
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.container));
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        settle(activity);
    }

    private void assertToast(int text) {
        // Checks only the newest toast, then clears them all so a later check cannot pass on an
        // old one.
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void startShowsHomeStudioDrawerAndTutorialOnFirstRuns() throws Exception {
        MainActivity activity = start();
        // With nothing stored, the home screen is studio 21179.
        assertEquals(21179L, ((StudioFragment) screen(activity)).getArguments().getLong("STUDIO_ID"));
        assertEquals("Sermons", activity.getSupportActionBar().getTitle());
        assertEquals("[Home, New & Search, Blog, Live Broadcasts, About Us, Events, Bible, Settings]", rows(menu(activity)));
        // The first start also launches the token registration.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        View tutorial = activity.findViewById(R.id.tutorial_guide);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        activity.findViewById(R.id.tutorial_exit_button).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        // Two more simulated process starts follow; only the third is checked, and by then the
        // guide stays hidden.
        newProcess();
        start();
        newProcess();
        assertEquals(View.GONE, start().findViewById(R.id.tutorial_guide).getVisibility());
    }

    @Test
    public void homeButtonAndBackRules() {
        MainActivity activity = start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The first touchable in the toolbar is its navigation button.
        View home = toolbar.getTouchables().get(0);
        home.performClick();
        // On the root screen the button opens the drawer, and back closes it before doing anything
        // else.
        assertTrue(settle(activity));
        activity.onBackPressed();
        assertFalse(settle(activity));

        // A page opened this way swaps the navigation icon for a back arrow.
        WebViewer.open("T", "http://a/");
        idle();
        assertEquals(R.drawable.ic_keyboard_backspace_black_24dp, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        // A web page walks its history first.
        WebView web = ((WebViewer) screen(activity)).getWebView();
        shadowOf(web).pushEntryToHistory("http://a/");
        shadowOf(web).pushEntryToHistory("http://b/");
        activity.onBackPressed();
        // With two history entries one step back is possible, so back calls goBack once and stays
        // on the page.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // While a page is open, the home button returns to the root and restores the menu icon.
        home.performClick();
        idle();
        assertEquals(R.drawable.ic_menu_black_24dp, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());

        activity.onBackPressed();
        // At the root the first back only warns; the second finishes the activity.
        assertToast(R.string.exit_from_app);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshCachesStudioAndDrawerShowsNewEpisodesAndFollowsIt() throws Exception {
        // With the last update at 200, only the episode dated 300 is newer, giving a badge of 1;
        // the one dated 100 is not counted.
        prefs.edit().putLong("LAST_SUBSCRIPTION_UPDATE", 200).commit();
        serveStudio(true);
        MainActivity activity = start();
        assertEquals("Grace", Studio.fromId(21179).getName());
        openDrawer(activity);
        assertEquals("1", text(menu(activity).getChildAt(1).findViewById(R.id.menu_badge)));
        // The newest badge broadcast carries the same count.
        List<Intent> badges = shadowOf(app).getBroadcastIntents();
        assertEquals(1, badges.get(badges.size() - 1).getIntExtra("badge_count", 0));

        serveStudio(false);
        // Tapping Home reloads the studio, and the menu is rebuilt from it: with no feed, lives,
        // events or donate, Blog, Live Broadcasts, Events and the donate separator disappear.
        tapMenu(activity, R.string.custom_menu_home_studio);
        openDrawer(activity);
        assertEquals("[Home, New & Search, About Us, Bible, Settings]", rows(menu(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.donate_separator).getVisibility());

        serveStudio(true);
        tapMenu(activity, R.string.custom_menu_home_studio);
        openDrawer(activity);
        // With the extras back the rows return, in an order that differs from the menu on the
        // first start.
        assertEquals("[Home, New & Search, Live Broadcasts, Blog, Events, About Us, Bible, Settings]", rows(menu(activity)));
    }

    @Test
    public void donateOpensPayPalPageOnBackStack() throws Exception {
        serveStudio(true);
        MainActivity activity = start();
        openDrawer(activity);
        // Donate closes the drawer and pushes one page whose URL is built from the donate email,
        // title and currency, with the @ escaped as %40.
        activity.findViewById(R.id.custom_donation).performClick();
        assertFalse(settle(activity));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=a%40b.c&item_name=Give&currency_code=USD", url(activity));
        assertEquals("Give", activity.getSupportActionBar().getTitle());
        assertEquals("Thanks", text(screen(activity).getView()));
    }

    @Test
    public void serverDownBadPushAndSwitchedOffSettingsChangeNothing() throws Exception {
        // A preset badge of 5 shows that failed loads leave the count alone.
        prefs.edit().putInt("BADGE_TOTAL_NEW_EPISODE", 5).commit();
        openDrawer(start());
        assertToast(R.string.error_bad_internet);
        // Registration against the closed port must not crash, and it caches no studio.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        assertNull(Studio.fromId(21179));
        assertEquals(5, prefs.getInt("BADGE_TOTAL_NEW_EPISODE", 0));
        // An episode extra that is not valid JSON falls back to the studio screen.
        assertTrue(screen(push("{")) instanceof StudioFragment);

        serveStudio(false);
        // An episode that the playlist doesn't hold, or a playlist not served.
        push("{\"id\":9,\"playlist_id\":3}");
        // Both cases toast the network error instead of opening an episode.
        assertToast(R.string.error_bad_internet);
        push("{\"id\":8,\"playlist_id\":4}");
        assertToast(R.string.error_bad_internet);

        // With badges switched off, opening the drawer sends no badge broadcast.
        settings.edit().putBoolean("settings_show_badge", false).commit();
        shadowOf(app).clearBroadcastIntents();
        openDrawer(start());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        settings.edit().putBoolean("settings_refresh", false).commit();
        // clear() also drops LAST_SUBSCRIPTION_UPDATE, so its absence afterwards shows that this
        // start skipped the refresh.
        prefs.edit().clear().putInt("BADGE_TOTAL_NEW_EPISODE", 5).commit();
        start();
        assertEquals(5, prefs.getInt("BADGE_TOTAL_NEW_EPISODE", 0));
        assertFalse(prefs.contains("LAST_SUBSCRIPTION_UPDATE"));
    }

    @Test
    public void studioAndNewAndSearchListEpisodesAndOpenThem() throws Exception {
        serveStudio(false);
        MainActivity activity = start();
        assertEquals("Grace", activity.getSupportActionBar().getTitle());
        // The shown studio's id is stored as a crash-report key.
        assertEquals(21179L, Crashlytics.keys.get("STUDIO ID"));
        tap(list(activity), 1);
        // Row 1 of the studio list opens episode 8 on the back stack.
        assertEquals(8L, screen(activity).getArguments().getLong("EPISODE_ID"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        tapMenu(activity, R.string.custom_menu_new_search);
        assertEquals("New & Search", activity.getSupportActionBar().getTitle());
        // Row 0 is the search box, whose item is null; episodes follow newest first, 300 before
        // 100.
        assertEquals("[null, New, Old]", rows(list(activity)));
        ((SearchView) list(activity).getChildAt(0)).setQuery("ol", false);
        // The filter answers from its own thread.
        for (int i = 0; i < 100 && list(activity).getCount() > 2; i++) {
            // Waits at most 100 rounds of 10 ms for the New row to drop out.
            Thread.sleep(10);
            idle();
        }
        // The query "ol" still keeps "Old", so the filter does not match case exactly.
        assertEquals("[null, Old]", rows(list(activity)));
        tap(list(activity), 1);
        assertEquals(7L, screen(activity).getArguments().getLong("EPISODE_ID"));
    }

    @Test
    public void pushedEpisodeShowsAndPlays() throws Exception {
        serveStudio(false);
        // Registers media for the source "m", the new episode's media field, so the shadow player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("m"), new ShadowMediaPlayer.MediaInfo());
        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the player the app creates so its state can be checked here.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        MainActivity activity = push("{\"id\":8,\"playlist_id\":3}");
        assertEquals(8L, Crashlytics.keys.get("EPISODE ID"));
        ViewGroup view = (ViewGroup) screen(activity).getView();
        assertEquals("New\n\nTalk", text(view));
        // The second child toggles playback: the first tap plays once idle() runs, and the second
        // pauses.
        view.getChildAt(1).performClick();
        idle();
        assertTrue(player[0].isPlaying());
        view.getChildAt(1).performClick();
        assertFalse(player[0].isPlaying());
        tapMenu(activity, R.string.menu_bible);
        // Moving to another screen releases the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        activity.recreate();
        idle();
        // After recreate the new instance still shows the last screen, the Bible page.
        assertTrue(screen(MainActivity.getInstance()) instanceof WebViewer);
    }

    @Test
    public void blockedStudiosAreDroppedAndSubscriptionsListTheRest() throws Exception {
        // Home studio 21179 plus one subscription, 5, whose studio is already cached.
        app.getSharedPreferences("subscriptions", 0).edit().putLong("DEFAULT_STUDIO_ID", 21179).putStringSet("SUBSCRIBED", Collections.singleton("5")).commit();
        new Studio(new JSONObject("{\"id\":5,\"name\":\"Five\"}")).save();
        // Starts the server without studio files, so both studios answer 404.
        serve("none", new byte[0]);
        // At the root the blocked home studio gives way to the subscriptions.
        MainActivity activity = start();
        assertToast(R.string.studio_blocked);
        assertEquals(-1, SubscribeStudio.getDefaultStudioId());
        assertEquals("[Five]", rows(list(activity)));
        // Deeper, a blocked studio goes back.
        tap(list(activity), 0);
        // The back stack is empty again, studio 5 is removed from the cache and the list shows its
        // empty view.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(Studio.fromId(5));
        assertEquals("You have no subscriptions", text(list(activity).getEmptyView()));
    }

    @Test
    public void blogListsFeedOverArtworkAndOpensItems() throws Exception {
        // With the port closed the blog cannot load its feed and shows the network error.
        tapMenu(start(), R.string.custom_menu_blog);
        assertToast(R.string.error_bad_internet);
        serveStudio(true);
        serve("feed", "<rss><item><title>A</title><link>http://a/</link></item><item><title>B</title></item></rss>".getBytes());
        // The artwork is one of the app's own PNGs, read by a path relative to the working
        // directory.
        serve("art", Files.readAllBytes(new File("src/main/res/drawable/menu_home.png").toPath()));
        MainActivity activity = start();
        tapMenu(activity, R.string.custom_menu_blog);
        assertEquals("[A, B]", rows(list(activity)));
        assertTrue(screen(activity).getView().getBackground() instanceof BitmapDrawable);
        tap(list(activity), 0);
        assertEquals("http://a/", url(activity));
        // Once the feed file is gone the server answers 404, and the blog shows the error again.
        new File(data, "feed").delete();
        tapMenu(activity, R.string.custom_menu_blog);
        assertToast(R.string.error_bad_internet);
    }

    @Test
    public void aboutLivesEventsAndBibleFollowTheCachedStudio() throws Exception {
        MainActivity activity = start();
        tapMenu(activity, R.string.custom_menu_about);
        // With no cached studio, About shows the app's name and version.
        assertEquals("Sermons\n\nVersion 1.0", text(screen(activity).getView()));
        serveStudio(true);
        activity = start();
        tapMenu(activity, R.string.custom_menu_about);
        assertEquals("Grace\n\nHi\n\nVersion 1.0", text(screen(activity).getView()));
        tapMenu(activity, R.string.menu_live_broadcasts);
        tap(list(activity), 0);
        assertEquals("http://l/", url(activity));
        tapMenu(activity, R.string.custom_menu_events);
        // Event rows begin with the title, followed by a line break.
        assertTrue(rows(list(activity)).startsWith("[Fair\n"));
        tapMenu(activity, R.string.menu_bible);
        assertEquals("https://www.bible.com", url(activity));
        assertEquals("Bible", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void settingsSwitchesStartOnAndStoreTheirKeys() {
        MainActivity activity = start();
        tapMenu(activity, R.string.menu_settings);
        // Opening Settings logs an analytics hit with action Settings as the first Tracker entry.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("action=Settings"));
        for (String key : new String[]{"settings_refresh", "settings_show_badge"}) {
            // Each switch starts checked, and one click stores false under the same key.
            SwitchPreferenceCompat setting = (SwitchPreferenceCompat) ((PreferenceFragmentCompat) screen(activity)).findPreference(key);
            assertTrue(setting.isChecked());
            setting.performClick();
            assertFalse(settings.getBoolean(key, true));
        }
    }

    @Test
    public void registrationPostsTheToken() throws Exception {
        // Serving an unused file only starts the server.
        serve("none", new byte[0]);
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        // The POST body is saved as the device file, {"token":"..."} with a non-empty token.
        assertTrue(new String(Files.readAllBytes(new File(data, "device").toPath())).matches("\\{\"token\":\".+\"}"));
    }

    // Starts the app on the API at api_url, prints its first screen's text and saves target/screen.png.
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            // Set again here because this class has no setUp.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            View window = start().getWindow().getDecorView();
            print(window);
            // Native graphics mode makes draw() fill this window-sized bitmap with real pixels.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // The target folder must already exist; PNG is lossless, so the quality of 100 is
            // ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
        }

        private static void print(View view) {
            // Prints visible TextViews depth first and skips the whole subtree of any hidden view.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
                System.out.println(((TextView) view).getText());
            for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
