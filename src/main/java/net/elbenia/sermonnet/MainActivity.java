/*
 * Hosts the app's single fragment container and navigation drawer, and swaps the fragment in
 * R.id.container for each drawer choice, push-notification episode or start screen. onCreate picks
 * the first fragment, then builds the toolbar, drawer menu and tutorial overlay. When the refresh
 * setting is on, it also pulls subscription updates and refreshes the launcher badge from a count
 * kept in the activity's private preferences. Every screen change goes through setCurrentFragment,
 * and a back-stack listener keeps the toolbar icon in step with it. Each drawer state change
 * re-reads the fixed studio and adds or removes its blog, live and events items, so menu clicks
 * are matched by label rather than position.
 */
package net.elbenia.sermonnet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.elbenia.sermonnet.adapter.NavigationMenuAdapter;
import net.elbenia.sermonnet.model.Episode;
import net.elbenia.sermonnet.model.Studio;
import net.elbenia.sermonnet.model.SubscribeStudio;
import net.elbenia.sermonnet.ui.BaseActivity;
import net.elbenia.sermonnet.ui.fragments.AboutFragment;
import net.elbenia.sermonnet.ui.fragments.EpisodeFragment;
import net.elbenia.sermonnet.ui.fragments.EventsListFragment;
import net.elbenia.sermonnet.ui.fragments.LiveBroadcastsFragment;
import net.elbenia.sermonnet.ui.fragments.NewFragment;
import net.elbenia.sermonnet.ui.fragments.PlaylistSearchFragment;
import net.elbenia.sermonnet.ui.fragments.RSSViewer;
import net.elbenia.sermonnet.ui.fragments.SearchFragment;
import net.elbenia.sermonnet.ui.fragments.SettingsFragment;
import net.elbenia.sermonnet.ui.fragments.StudioFragment;
import net.elbenia.sermonnet.ui.fragments.SubscriptionFragment;
import net.elbenia.sermonnet.ui.fragments.WebViewer;
import net.elbenia.sermonnet.utils.FontManager;
import net.elbenia.sermonnet.utils.services.RegistrationIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Set in every onCreate to the newest activity and returned by getInstance; it is null until
     * the first onCreate runs.
     */
    private static MainActivity instance;
    /**
     * Time in milliseconds of the last back press at the root screen. It is static, so it starts
     * at 0 and survives activity recreation within the process.
     */
    private static long backPressed;
    public FontManager fontManager = new FontManager();
    private DrawerLayout drawerlayout;
    private LinearLayout drawerContainer;
    private NavigationMenuAdapter menuAdapter;
    private Tracker analyticsTracker;
    /**
     * Holds the studio with id 21179 as last returned by Studio.fromId. It is refetched before
     * each use and may be null when fromId returns null.
     */
    private Studio customStudio;

    /**
     * Static, so the tutorial overlay is shown at most once per process, even across activity
     * recreation.
     */
    private static boolean isTutorialShowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        SermonApplication application = (SermonApplication) getApplication();
        analyticsTracker = application.getDefaultTracker();

        // Only on a fresh start: isFromPushNotification commits a pushed episode, else the default
        // screen is chosen with an empty back stack. On recreation the FragmentManager restores
        // the container itself.
        if (savedInstanceState == null && !isFromPushNotification() && this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Chooses the root screen: the fixed custom studio page, otherwise the default
            // subscribed studio, otherwise the search screen at menu position 0. None of these
            // goes on the back stack, so a back press there reaches the exit prompt.
            if(!isCustomStudio()){
                if (isSubscribed()) {
                    long studioId = SubscribeStudio.getDefaultStudioId();

                    StudioFragment fragment = new StudioFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("STUDIO_ID", studioId);
                    fragment.setArguments(bundle);
                    setCurrentFragment(fragment, false);
                } else {
                    SearchFragment fragment = new SearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("MENU_POSITION", 0);
                    fragment.setArguments(bundle);
                    setCurrentFragment(fragment, false);
                }
            }else {
                customStudio = Studio.fromId(21179L);
                StudioFragment fragment = new StudioFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("STUDIO_ID", 21179L);
                fragment.setArguments(bundle);
                setCurrentFragment(fragment, false);
            }

        }

        initToolBar();
        // Registered after the first fragment is committed, and fires on each push or pop to
        // switch the toolbar between the menu and back icons.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                navIconChange();
            }
        });
        initNavigationView();
        setupTutorialView();

        // Both settings flags default to true when never set. Studios are cached before the update
        // request, and then the badge is set from the stored count.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_refresh", true)) {
            if (isSubscribed() || isCustomStudio()) {
                SubscribeStudio.cacheSubscribedStudios();
                updateSubscribedChannelsData();
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_show_badge", true))
                    setUpBadgeData();
            }
        }

        // Started on each onCreate, including recreation after a configuration change.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    /**
     * getDefaultStudioId gives -1 when there is no default studio, so any other value, including
     * 0, counts as subscribed.
     */
    private boolean isSubscribed() {
        return SubscribeStudio.getDefaultStudioId() != -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void initNavigationView() {
        drawerlayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerContainer = (LinearLayout) findViewById(R.id.navigation);

        ListView navigationListView = (ListView) findViewById(R.id.navigation_list);
        // The new-episode count lives in this activity's own preferences file (getPreferences),
        // not the default settings file, and defaults to 0. It seeds the badge on the New item, or
        // on the search item in the custom layout.
        int newSubsEpisodes = getPreferences(MODE_PRIVATE).getInt("BADGE_TOTAL_NEW_EPISODE", 0);
        menuAdapter = new NavigationMenuAdapter(this);

        // Each layout has eight items at positions 0 to 7. The custom layout may later lose or
        // regain its blog, live and events entries in onDrawerStateChanged.
        if (!isCustomStudio()){
            menuAdapter.addMenuItem(0, R.string.menu_sermons, R.drawable.menu_sermons, 0);
            menuAdapter.addMenuItem(1, R.string.menu_ministries, R.drawable.menu_home, 0);
            menuAdapter.addMenuItem(2, R.string.menu_subscribed_channels, R.drawable.menu_subscribed_channels, 0);
            menuAdapter.addMenuItem(3, R.string.menu_new, R.drawable.menu_new, newSubsEpisodes);
            menuAdapter.addMenuItem(4, R.string.menu_live_broadcasts, R.drawable.menu_live_broadcasts, 0);
            menuAdapter.addMenuItem(5, R.string.menu_bible, R.drawable.menu_bible, 0);
            menuAdapter.addMenuItem(6, R.string.menu_settings, R.drawable.menu_settings, 0);
            menuAdapter.addMenuItem(7, R.string.menu_about, R.drawable.menu_about, 0);
        } else {
            menuAdapter.addMenuItem(0, R.string.custom_menu_home_studio, R.drawable.menu_home, 0);
            menuAdapter.addMenuItem(1, R.string.custom_menu_new_search, R.drawable.ic_search_white_24dp, newSubsEpisodes);
            menuAdapter.addMenuItem(2, R.string.custom_menu_blog, R.drawable.ic_rss_feed_white_24dp, 0);
            menuAdapter.addMenuItem(3, R.string.menu_live_broadcasts, R.drawable.menu_live_broadcasts, 0);
            menuAdapter.addMenuItem(4, R.string.custom_menu_about, R.drawable.menu_about, 0);
            menuAdapter.addMenuItem(5, R.string.custom_menu_events, R.drawable.ic_date_range_white_24dp, 0);
            menuAdapter.addMenuItem(6, R.string.menu_bible, R.drawable.menu_bible, 0);
            menuAdapter.addMenuItem(7, R.string.menu_settings, R.drawable.menu_settings, 0);
        }

        navigationListView.setAdapter(menuAdapter);

        // setDrawerListener replaces any earlier listener, so only this one receives drawer
        // events.
        drawerlayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Runs on every drawer state change, which happens several times per open or close
                // (dragging, settling, idle). The focus check comes first because hideKeyboard
                // reads the focused view's window token.
                if (getCurrentFocus() != null) {
                    hideKeyboard();
                    setupAppBySettings();
                    setupDonateButtonForCustomApp();

                    // Show or hide optional menu items depending on what the studio provides
                    customStudio = Studio.fromId(21179L);
                    // Blog is shown when the studio has an RSS link, live broadcasts when hasLives
                    // is true, and events when hasEvents is true. An item is added only when
                    // findMenuItem returned a negative index and removed only when it found one,
                    // so repeated calls never duplicate items.
                    if (customStudio != null){
                        int indexBlog = menuAdapter.findMenuItem(getString(R.string.custom_menu_blog));
                        if (customStudio.getRssLink() != null && indexBlog < 0){
                            menuAdapter.addMenuItem(2, R.string.custom_menu_blog, R.drawable.ic_rss_feed_white_24dp, 0);
                        } else if (customStudio.getRssLink() == null && indexBlog >= 0){
                            menuAdapter.removeMenuItem(indexBlog);
                        }

                        int indexLiveBroadcasts = menuAdapter.findMenuItem(getString(R.string.menu_live_broadcasts));
                        if (customStudio.hasLives() && indexLiveBroadcasts < 0){
                            // Live broadcasts goes right after the blog index found before any
                            // blog change, or at position 2 when there was none. For example, with
                            // the blog at 2 it is inserted at 3.
                            menuAdapter.addMenuItem(indexBlog >= 0 ? (indexBlog + 1) : 2, R.string.menu_live_broadcasts, R.drawable.menu_live_broadcasts, 0);
                        } else if (!customStudio.hasLives() && indexLiveBroadcasts >= 0){
                            menuAdapter.removeMenuItem(indexLiveBroadcasts);
                        }

                        int indexEvents = menuAdapter.findMenuItem(getString(R.string.custom_menu_events));
                        if (customStudio.hasEvents() && indexEvents < 0) {
                            // Events is inserted at About's current index, which pushes About one
                            // place down.
                            int indexAbout = menuAdapter.findMenuItem(getString(R.string.custom_menu_about));
                            menuAdapter.addMenuItem(indexAbout, R.string.custom_menu_events, R.drawable.ic_date_range_white_24dp, 0);
                        } else if (!customStudio.hasEvents() && indexEvents >= 0){
                            menuAdapter.removeMenuItem(indexEvents);
                        }

                    }

                    // A single notify after all edits redraws the list once.
                    menuAdapter.notifyDataSetChanged();
                }
            }
        });

        navigationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Each drawer choice starts a fresh root: all back-stack entries are popped and
                // the new fragment is committed without one.
                clearBackStack();
                Fragment fragment;
                Bundle bundle = new Bundle();
                // Clears the activated state on every row, then marks only the tapped row.
                parent.dispatchSetActivated(false);
                view.setActivated(true);


                // Matching by label text keeps clicks correct after items are added or removed. A
                // label with no branch still pops the back stack and closes the drawer, but leaves
                // the screen unchanged.
                if (!isCustomStudio()){
                    if (menuAdapter.getItem(position).equals(getString(R.string.menu_sermons))) {
                        fragment = new SearchFragment();
                        // Sermons and ministries open the same SearchFragment and are told apart
                        // only by MENU_POSITION.
                        bundle.putInt("MENU_POSITION", position);
                        fragment.setArguments(bundle);
                        setCurrentFragment(fragment, false);
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.menu_ministries))) {
                        fragment = new SearchFragment();
                        bundle.putInt("MENU_POSITION", position);
                        fragment.setArguments(bundle);
                        setCurrentFragment(fragment, false);
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.menu_subscribed_channels))) {
                        fragment = new SubscriptionFragment();
                        setCurrentFragment(fragment, false);
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.menu_new))) {
                        fragment = new NewFragment();
                        setCurrentFragment(fragment, false);
                    }  else if (menuAdapter.getItem(position).equals(getString(R.string.menu_live_broadcasts))) {
                        fragment = new LiveBroadcastsFragment();
                        setCurrentFragment(fragment, false);
                        //analyst
                        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Live Broadcasts").setAction("From Menu").build());
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.menu_bible))) {
                        fragment = new WebViewer();
                        // A fresh bundle replaces the shared one here, so only the title, link and
                        // Bible flag are passed.
                        bundle = new Bundle();
                        bundle.putString("TITLE", getString(R.string.menu_bible));
                        bundle.putString("LINK", "https://www.bible.com");
                        bundle.putBoolean("BIBLE", true);
                        fragment.setArguments(bundle);
                        setCurrentFragment(fragment, false);
                        //analyst
                        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Bible").build());
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.menu_settings))) {
                        fragment = new SettingsFragment();
                        setCurrentFragment(fragment, false);
                        //analyst
                        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Settings").build());
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.menu_about))) {
                        fragment = new AboutFragment();
                        setCurrentFragment(fragment, false);
                        //analyst
                        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("About").build());
                    }
                } else {

                    if (menuAdapter.getItem(position).equals(getString(R.string.menu_live_broadcasts))) {
                        fragment = new LiveBroadcastsFragment();
                        // In the custom layout, live broadcasts, home and search are scoped to
                        // studio 21179 through STUDIO_ID.
                        bundle.putLong("STUDIO_ID", 21179L);
                        fragment.setArguments(bundle);
                        setCurrentFragment(fragment, false);
                        //analyst
                        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Live Broadcasts").setAction("From Menu").build());
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.custom_menu_home_studio))) {
                        fragment = new StudioFragment();
                        bundle.putLong("STUDIO_ID", 21179L);
                        fragment.setArguments(bundle);
                        setCurrentFragment(fragment, false);
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.custom_menu_events))) {
                        fragment = new EventsListFragment();
                        setCurrentFragment(fragment, false);
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.custom_menu_new_search))) {
                        fragment = new PlaylistSearchFragment();
                        bundle.putLong("STUDIO_ID", 21179L);
                        bundle.putString("STUDIO_NAME", getString(R.string.custom_menu_new_search));
                        fragment.setArguments(bundle);
                        setCurrentFragment(fragment, false);
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.menu_bible))) {
                        fragment = new WebViewer();
                        bundle = new Bundle();
                        bundle.putString("TITLE", getString(R.string.menu_bible));
                        bundle.putString("LINK", "https://www.bible.com");
                        bundle.putBoolean("BIBLE", true);
                        fragment.setArguments(bundle);
                        setCurrentFragment(fragment, false);
                        //analyst
                        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Bible").build());
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.menu_settings))) {
                        fragment = new SettingsFragment();
                        setCurrentFragment(fragment, false);
                        //analyst
                        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Settings").build());
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.custom_menu_about))) {
                        fragment = new AboutFragment();
                        setCurrentFragment(fragment, false);
                        //analyst
                        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("About").build());
                    } else if (menuAdapter.getItem(position).equals(getString(R.string.custom_menu_blog))) {
                        // The blog reads the studio's RSS link and artwork at tap time. If fromId
                        // returns null, a bad-connection toast is shown and the current screen
                        // stays.
                        customStudio = Studio.fromId(21179L);
                        if (customStudio != null){
                            bundle.putString("RSS_LINK", customStudio.getRssLink());
                            bundle.putString("BACKGROUND", customStudio.getArtwork());

                            RSSViewer rssFragment = new RSSViewer();
                            rssFragment.setArguments(bundle);
                            setCurrentFragment(rssFragment, false);
                        } else {
                            Toast.makeText(MainActivity.this, R.string.error_bad_internet, Toast.LENGTH_SHORT).show();
                        }
                    }


                }

                // Closes the drawer after any tap, whether or not a screen was chosen.
                drawerlayout.closeDrawer(drawerContainer);

            }
        });
    }

    /**
     * Shows the donation button and its separator only in the custom layout and only when the
     * studio has donate data; otherwise both are hidden. It runs on each drawer state change, so
     * it follows changes to that data.
     */
    private void setupDonateButtonForCustomApp(){
        if (isCustomStudio()) {
            final Studio studio = Studio.fromId(21179L);
            final TextView donate_btn = (TextView) findViewById(R.id.custom_donation);
            final View donateBtnSeparator = findViewById(R.id.donate_separator);
            if (studio != null && studio.getDonateFromDB() != null) {
                donate_btn.setVisibility(View.VISIBLE);
                donateBtnSeparator.setVisibility(View.VISIBLE);
                // Reads the donate title, message, email and currency when tapped, then opens the
                // web viewer on the back stack so that back returns to the previous screen.
                donate_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewer webViewer = new WebViewer();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("PAYPAL", true);
                        bundle.putString("paypal_title", studio.getDonateFromDB().getTitle());
                        bundle.putString("paypal_message", studio.getDonateFromDB().getMessage());
                        bundle.putString("paypal_email", studio.getDonateFromDB().getEmail());
                        bundle.putString("paypal_currency", studio.getDonateFromDB().getCurrency());
                        webViewer.setArguments(bundle);
                        MainActivity.this.setCurrentFragment(webViewer, true);
                        MainActivity.this.getDrawerlayout().closeDrawer(drawerContainer);
                    }
                });
            } else {
                donate_btn.setVisibility(View.GONE);
                donateBtnSeparator.setVisibility(View.GONE);
            }
        }
    }

    private void initToolBar() {

        // The home icon starts as the menu icon; navIconChange swaps it to a back arrow whenever
        // the back stack is not empty.
        final Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null && toolBar != null) {
            getSupportActionBar().setTitle(R.string.app_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolBar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
        }
    }

    /**
     * Replaces whatever is in R.id.container. Nothing is committed once the activity is finishing.
     * Callers must still call it before the state is saved, since commit throws after
     * onSaveInstanceState.
     */
    public void setCurrentFragment(Fragment fragment, boolean addToBackStack) {
        if (!this.isFinishing()) {
            final FragmentManager fm = this.getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.container, fragment);
            // Back can return to the replaced fragment only when addToBackStack is true; with
            // false, the replaced fragment is discarded.
            if (addToBackStack)
                ft.addToBackStack(null);
            ft.commit();
        }
    }

    public DrawerLayout getDrawerlayout() {
        return drawerlayout;
    }

    /**
     * The update request uses the time stored by the previous call, which is 0 on the first run.
     * The stored value is then set to now in whole seconds; for example, 5,250 ms is stored as 5.
     */
    public void updateSubscribedChannelsData() {

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        long lastUpdate = prefs.getLong("LAST_SUBSCRIPTION_UPDATE", 0);
        long currentDate = Calendar.getInstance().getTimeInMillis() / 1000L;

        SubscribeStudio.getSubscriptionUpdates(lastUpdate, prefs);

        prefs.edit().putLong("LAST_SUBSCRIPTION_UPDATE", currentDate).apply();
    }

    /**
     * Copies the stored new-episode count onto the launcher icon badge through ShortcutBadger.
     */
    public void setUpBadgeData() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        int newSubsEpisodes = prefs.getInt("BADGE_TOTAL_NEW_EPISODE", 0);
        ShortcutBadger.with(this).count(newSubsEpisodes);
    }

    /**
     * Refreshes the drawer badge from the stored count, on the search item in the custom layout or
     * on New otherwise. Nothing changes when the refresh setting is off or that item is absent,
     * which shows as a negative index.
     */
    public void setupAppBySettings() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_refresh", true)) {
            int newSubsEpisodes = this.getPreferences(MODE_PRIVATE).getInt("BADGE_TOTAL_NEW_EPISODE", 0);

            int index;

            if(isCustomStudio()){
                index = menuAdapter.findMenuItem(getString(R.string.custom_menu_new_search));
            } else {
                index = menuAdapter.findMenuItem(this.getString(R.string.menu_new));
            }

            if (index >= 0) {
                menuAdapter.setBadgeNumber(index, newSubsEpisodes);
                menuAdapter.notifyDataSetChanged();
                // The launcher badge is touched only when the drawer item exists and the
                // show-badge setting is on.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_show_badge", true))
                    setUpBadgeData();
            }
        }
    }

    /**
     * Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry. The pop is queued
     * by the FragmentManager rather than run at once.
     */
    private void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Besides testing the intent, this also changes the screen: when the launching intent carries
     * an "episode" JSON extra, the episode fragment is committed as root and true is returned.
     * Malformed JSON is logged and yields false, so onCreate falls back to the default screen.
     * Because onCreate checks savedInstanceState first, this runs only on a fresh start.
     */
    private boolean isFromPushNotification() {
        boolean result = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            String episodeString = intent.getStringExtra("episode");
            if (episodeString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(episodeString);
                    Episode episode = new Episode(jsonObject);
                    EpisodeFragment fragment = new EpisodeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("PLAYLIST_ID", episode.getPlaylistId());
                    bundle.putLong("EPISODE_ID", episode.getEpisodeId());
                    fragment.setArguments(bundle);
                    this.setCurrentFragment(fragment, false);
                    result = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public Tracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    /**
     * Returns a fixed true, so each isCustomStudio check in this class takes the custom-studio
     * branch built around studio 21179.
     */
    public static boolean isCustomStudio() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: close an open drawer, step back in the web viewer's
        // history, show the exit prompt at the root, otherwise pop the back stack.
        if (drawerlayout.isDrawerOpen(GravityCompat.START)) {
            drawerlayout.closeDrawer(GravityCompat.START);
        } else {
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof WebViewer && ((WebViewer) fragment).getWebView().canGoBack()) {
                ((WebViewer) fragment).getWebView().goBack();
            } else if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Exit only on a second back press within two seconds
                if (backPressed + 2000 > System.currentTimeMillis())
                    super.onBackPressed();
                else
                    Toast.makeText(getBaseContext(), getString(R.string.exit_from_app), Toast.LENGTH_SHORT).show();
                // Updated on every root press, whether it exited or showed the toast. For example,
                // presses at 10,000 and 11,500 ms exit (12,000 > 11,500), while presses at 10,000
                // and then 12,500 ms show the toast twice.
                backPressed = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The blocked studio counts as the default only when a StudioFragment is the root screen with
     * an empty back stack. In that case the root is replaced by the subscriptions list; otherwise
     * onBackPressed runs with its rules above.
     */
    public void deletedStudioAction(long studioId) {
        boolean isDefaultStudio = false;
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0 && this.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StudioFragment)
            isDefaultStudio = true;
        Studio.removeBlockedStudio(studioId, isDefaultStudio);
        Toast.makeText(this, getString(R.string.studio_blocked), Toast.LENGTH_LONG).show();
        if (isDefaultStudio){
            Fragment subscribesFragment = new SubscriptionFragment();
            setCurrentFragment(subscribesFragment, false);
        } else {
            onBackPressed();
        }
    }

    /**
     * Needs a focused view, because getCurrentFocus returns null when nothing has focus; callers
     * check it first, as the drawer listener does.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Sets crash-report keys only once Fabric is initialized and does nothing otherwise. A null
     * studio or episode id is recorded as 0, and TIME is the current epoch time in seconds, so
     * 1,234,567 ms becomes 1,234.
     */
    public static void setCrashlyticsLoggingVariables (Long studioId, Long episodeId) {
        if (Fabric.isInitialized()) {
            if (studioId != null) {
                Crashlytics.setLong("STUDIO ID", studioId);
            } else {
                Crashlytics.setLong("STUDIO ID", 0);
            }
            if (episodeId != null) {
                Crashlytics.setLong("EPISODE ID", episodeId);
            } else {
                Crashlytics.setLong("EPISODE ID", 0);
            }
            // Epoch milliseconds do not depend on the calendar's time zone, so the UTC zone leaves
            // the value unchanged. TIMEZONE records the device's default zone name.
            Crashlytics.setLong("TIME", Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L);
            Crashlytics.setString("TIMEZONE", TimeZone.getDefault().getDisplayName());
        }
    }

    /**
     * Called from the back-stack listener: it shows the back arrow when any entry exists and the
     * menu icon at the root.
     */
    public void navIconChange(){
        if (getSupportActionBar() != null) {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_black_24dp);
            } else {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            }
        }
    }

    /**
     * The tutorial shows while the stored run count is 0, 1 or 2 (defaulting to 0) and it has not
     * yet been shown in this process. The flag is set before the views are looked up, so a missing
     * layout still counts as shown.
     */
    private void setupTutorialView() {
        if (getPreferences(MODE_PRIVATE).getInt("COUNT_OF_APP_RUNS", 0) <= 2 && !isTutorialShowed) {
            isTutorialShowed = true;
            final View tutorialLayout = findViewById(R.id.tutorial_guide);
            View tutorialBackground = findViewById(R.id.tutorial_background);

            if (tutorialLayout != null && tutorialBackground != null) {
                tutorialLayout.setVisibility(View.VISIBLE);

                // Black overlay with a transparent hole over the navigation icon
                float startX = getResources().getDimension(R.dimen.activity_horizontal_margin) + 12 * getResources().getDisplayMetrics().density;
                // The bitmap covers the whole display at 4 bytes per pixel; for example, 1080 by
                // 1920 pixels takes about 8.3 MB.
                final Bitmap bitmap = Bitmap.createBitmap(this.getWindowManager().getDefaultDisplay().getWidth(), this.getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                final Paint paint = new Paint();
                canvas.drawColor(Color.BLACK);
                paint.setColor(Color.TRANSPARENT);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // CLEAR mode erases the circle to transparent, ignoring the paint colour. The
                // centre sits at (startX, startX) with a 20 dp radius; with a 32 px margin and
                // density 2, startX is 32 + 24 = 56 px and the radius is 40 px.
                canvas.drawCircle(startX, startX, 20 * getResources().getDisplayMetrics().density, paint);
                canvas.save();

                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                tutorialBackground.setBackgroundDrawable(drawable);

                // The exit button only hides the overlay; nothing here records that it was
                // dismissed.
                View button = findViewById(R.id.tutorial_exit_button);
                if (button != null){
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tutorialLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

}
