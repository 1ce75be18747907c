/*
 * Tests the cross-promotion grid. PTXPromo loads metadata and pictures from a local PromoServer
 * and shows a launch button; clicking it opens a paged grid whose pages open store links, and
 * Android_GridAds reports each change to the engine as CallbackGridAds calls. PTXPromo keeps
 * Config, the load state, the listener and the launch button in static fields. For that reason
 * setUp clears them before each test, and tearDown stops the server and clears Config. After each
 * sync the tests idle the looper before asserting, and helpers reach the button and grid views by
 * reflection and replay touch drags.
 */
package com.calvotor.ptxpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;
import com.calvotor.f2fextension.Android_GridAds;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.promoserver.PromoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The cross-promotion grid, fed by the promo server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
    /**
     * Holds the replacement info.json served in the server-failure test; it is deleted after each
     * test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private PromoServer server;
    /**
     * Listener calls in order, as short strings such as "button true", which several tests compare
     * in full.
     */
    private final List<String> events = new ArrayList<>();
    private final PTXPromo.GridPromoteEventListener listener = new PTXPromo.GridPromoteEventListener() {
        @Override public void onButtonVisible(boolean visible) { events.add("button " + visible); }
        @Override public void onButtonClick() { events.add("click"); }
        @Override public void onGridPromotedVisible(boolean visible) { events.add("grid " + visible); }
        @Override public void onServerloadedResult(boolean success) { events.add("loaded " + success); }
    };

    @Before
    public void setUp() throws Exception {
        server = PromoServer.start();
        // Downloads run on the calling thread; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Config and the load state are static; clearing them makes each test load the metadata as
        // if for the first time.
        PTXPromo.Config = null;
        ReflectionHelpers.setStaticField(PTXPromo.class, "mAdsLoadedState", PTXPromo.ADS_LOAD_NOT_RUN);
        // Without this, a listener set in an earlier test would keep receiving events.
        PTXPromo.SetGridPromoteListener(null);
    }

    @After
    public void tearDown() {
        server.stop();
        PTXPromo.Config = null;
    }

    @Test
    public void engineShowsTheButtonAndTheGridOfTheServersAds() {
        AfterBurnerClimax activity = Game.start().get();
        GLSurfaceView glView = new GLSurfaceView(activity);
        // The grid hides this GL view while it is open and shows it again on close, as checked
        // below.
        activity.setGlView(glView);
        activity.getAdsMgr().init();
        Android_GridAds grid = ReflectionHelpers.getField(activity.getAdsMgr(), "mGridAds");
        // The request is kept when it is refused, so after loading the engine gets
        // CallbackGridAds(2) and then (3) without another call.
        assertEquals(RESULT.S_EMPTY, grid.showGridButton()); // not loaded yet: remembered
        Game.idle();
        assertEquals(PTXPromo.ADS_LOAD_SUCCEED, PTXPromo.getAdsLoadedState());
        // One more second of looper time lets the button appear with its downloaded picture.
        idleFor(1000);
        assertEquals(Arrays.asList("CallbackGridAds(2)", "CallbackGridAds(3)"), Engine.callsTo("CallbackGridAds"));
        assertPicture(launchButton(), "promo_b_icon.png");

        launchButton().performClick();
        Game.idle();
        assertTrue(Engine.received("CallbackGridAds(1)"));
        assertEquals(View.INVISIBLE, glView.getVisibility());
        SnappingHorizontalScrollView pages = gridView(R.id.scroll);
        assertEquals(3, pages.getChildCount());
        assertEquals(1, pages.getCurrentScreen()); // FirstAd
        assertPicture(pages.getChildAt(1), "promo_b_page.png");
        // The right arrow moves from page 1 to page 2.
        gridView(R.id.btnGridRight).performClick();
        assertEquals(2, pages.getCurrentScreen());
        // A drag of zero length is a tap, which opens the store link of the current third page.
        drag(pages, 10, 10);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://store.example/apps/details?id=com.example.promo_c", store.getDataString());
        gridView(R.id.btnGridClose).performClick();
        assertTrue(Engine.received("CallbackGridAds(0)"));
        assertEquals(View.VISIBLE, glView.getVisibility());
        assertFalse(Android_GridAds.isGridShown());

        launchButton().performClick();
        Game.idle();
        assertTrue(Android_GridAds.isGridShown());
        // The back key closes the grid just as the close button does.
        Android_GridAds.onBackKey();
        Game.idle();
        assertFalse(Android_GridAds.isGridShown());
        assertEquals(RESULT.S_OK, grid.hideGridButton());
        Game.idle();
        assertEquals("CallbackGridAds(4)", Engine.calls.get(Engine.calls.size() - 1));
    }

    @Test
    public void aSubscriberGetsNoButton() {
        AfterBurnerClimax activity = Game.start().get();
        // The purchase state is forced to 1 and the no-ad preference saved before init reads them.
        ReflectionHelpers.setField(activity.getIABMgr(), "mStateUserPurchaseIABProduct", 1);
        activity.getSharedPreferences("MyPreferences", 0).edit().putInt(F2FAndroidJNI.NO_AD_SAVE, 1).commit();
        activity.getAdsMgr().init();
        Android_GridAds grid = ReflectionHelpers.getField(activity.getAdsMgr(), "mGridAds");
        grid.showGridButton();
        Game.idle();
        idleFor(1000);
        assertFalse(Engine.received("CallbackGridAds(3)"));
        assertFalse(PTXPromo.IsGridButtonShown());
        // Once the load is done, a further request is refused with S_PAUSE rather than S_EMPTY.
        assertEquals(RESULT.S_PAUSE, grid.showGridButton());
    }

    @Test
    public void theServersFailuresAndTheLanguageId() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        // The port is kept so that a server can come back on the same address after the first load
        // fails.
        int port = server.port();
        server.stop();
        // Creating Android_GridAds starts a sync, which fails against the stopped server.
        Android_GridAds grid = new Android_GridAds(activity, layout);
        PTXPromo.SetGridPromoteListener(listener);
        Game.idle();
        assertEquals(PTXPromo.ADS_LOAD_FAILED, PTXPromo.getAdsLoadedState());
        assertEquals(RESULT.S_EMPTY, grid.showGridButton());
        server = PromoServer.start(PromoServer.DATA, port);
        // After a failed load, a refresh starts a new sync and returns S_OK; after a successful
        // one it returns S_FAILED.
        assertEquals(RESULT.S_OK, grid.refreshGridButtonState());
        Game.idle();
        assertEquals(PTXPromo.ADS_LOAD_SUCCEED, PTXPromo.getAdsLoadedState());
        assertEquals(RESULT.S_FAILED, grid.refreshGridButtonState());
        // The listener was told both sync results, in order.
        assertEquals(Arrays.asList("loaded false", "loaded true"), events);

        // A reply of 1 KB or less is a message, not metadata; a disabled system reports nothing.
        File folder = temp.getRoot();
        File info = new File(folder, "info.json");
        Files.write(info.toPath(), "{\"allAds\": []}".getBytes());
        server.stop();
        // The folder holds only the small info.json, so the reply is at most 1 KB and the load
        // fails.
        server = PromoServer.start(folder, port);
        PTXPromo.ServerSync();
        Game.idle();
        assertEquals(PTXPromo.ADS_LOAD_FAILED, PTXPromo.getAdsLoadedState());
        // The full metadata, but with IsSystemEnabled set false.
        String disabled = new String(Files.readAllBytes(new File(PromoServer.DATA, "info.json").toPath()))
                .replace("\"IsSystemEnabled\": true", "\"IsSystemEnabled\": false");
        Files.write(info.toPath(), disabled.getBytes());
        // The system flag is only checked with CheckSystem on; the load then fails without any
        // listener result.
        PTXPromo.Config.CheckSystem = true;
        events.clear();
        PTXPromo.ServerSync();
        Game.idle();
        assertEquals(PTXPromo.ADS_LOAD_FAILED, PTXPromo.getAdsLoadedState());
        assertTrue(events.isEmpty());

        // The locale languages fr, es, de and pt map to their own ids, and any other language,
        // here ja, maps to default.
        String[][] languages = {{"fr", "fr"}, {"es", "sp"}, {"de", "ge"}, {"pt", "br"}, {"ja", "default"}};
        Locale locale = Locale.getDefault();
        try {
            for (String[] language : languages) {
                // Clearing Config makes each new Android_GridAds build it from the current locale.
                PTXPromo.Config = null;
                Locale.setDefault(new Locale(language[0]));
                new Android_GridAds(activity, layout);
                assertEquals(language[1], PTXPromo.Config.LanguageId);
            }
        } finally {
            // Restores the default locale, which is shared across the JVM, even if an assertion
            // failed.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void downloadsThatEscapeOrOverlapAreRefused() throws Exception {
        Activity activity = initialize();
        // The static download manager that PTXPromo created in initialize.
        PTXPDownloadManager downloads = ReflectionHelpers.getStaticField(PTXPromo.class, "m_downloadManager");
        String icon = server.address() + "/promo_a_icon.png";
        // A file name whose .. leads out of the grid folder fails at once.
        downloads.StartDownload("../promo_a_icon.png", "grid", icon, false, record("escape"));
        downloads.StartDownload("promo_a_icon.png", "grid", icon, false, record("first"));
        // The same file started again while the first download is pending is never reported.
        downloads.StartDownload("promo_a_icon.png", "grid", icon, false, record("second"));
        Game.idle();
        // The metadata arrived while the icon was still pending: ignored.
        assertEquals(Arrays.asList("escape false", "first true"), events);
        assertEquals(PTXPromo.ADS_LOAD_NOT_RUN, PTXPromo.getAdsLoadedState());
        File grid = activity.getDir("grid", 0);
        // The escaping download wrote nothing beside the grid folder.
        assertFalse(new File(grid.getParentFile(), "promo_a_icon.png").exists());

        // A real picture is put just outside the folder, so the refusal below comes from the path
        // and not from a missing file.
        Files.copy(new File(grid, "promo_a_icon.png").toPath(), new File(grid.getParentFile(), "outside.png").toPath());
        PTXPromoTexture outside = new PTXPromoTexture();
        outside.LocalFileName = "../outside.png";
        ImageView slot = new ImageView(activity);
        // RequestTexture refuses a name that leads out of the grid folder and leaves the view
        // empty.
        assertFalse(PTXPromo.RequestTexture(outside, slot));
        assertNull(slot.getDrawable());
    }

    @Test
    public void buttonStatesArrowsAndSwipes() throws Exception {
        initialize();
        Game.idle();
        // Hide and show do nothing when the button is already in that state, so only one button
        // event is recorded.
        PTXPromo.HideGridButton(); // hidden already: nothing
        PTXPromo.ShowGridButton();
        PTXPromo.ShowGridButton(); // shown already: nothing
        assertEquals(Arrays.asList("loaded true", "button true"), events);
        assertEquals(GridLaunchButton.STATE_SHOW, PTXPromo.GetGridButtonState());

        launchButton().performClick();
        Game.idle();
        SnappingHorizontalScrollView pages = gridView(R.id.scroll);
        View left = gridView(R.id.btnGridLeft), right = gridView(R.id.btnGridRight);
        // Starting from page 1, the second click stays on the last page, 2, and the right arrow
        // fades to 0.
        right.performClick();
        right.performClick();
        assertEquals(2, pages.getCurrentScreen());
        assertEquals(0f, right.getAlpha(), 0f);
        // Three clicks from page 2 stop at page 0, where the left arrow fades and the right one
        // comes back.
        for (int i = 0; i < 3; i++) left.performClick();
        settle(pages);
        assertEquals(0, pages.getCurrentScreen());
        assertEquals(0f, left.getAlpha(), 0f);
        assertEquals(1f, right.getAlpha(), 0f);

        // A drag under a quarter of the width snaps back; a longer one moves one page.
        int width = pages.getWidth();
        assertTrue(width > 0);
        // From 0.6 to 0.45 of the width is a drag of 0.15 width, under a quarter, so the view
        // returns to page 0 at scroll 0.
        drag(pages, width * 0.6f, width * 0.45f);
        settle(pages);
        assertEquals(0, pages.getCurrentScreen());
        assertEquals(0, pages.getScrollX());
        // From 0.9 to 0.5 is a drag of 0.4 width, over a quarter, so the view moves to page 1 at
        // one full width of scroll.
        drag(pages, width * 0.9f, width * 0.5f);
        settle(pages);
        assertEquals(1, pages.getCurrentScreen());
        assertEquals(width, pages.getScrollX());
        assertEquals(1f, left.getAlpha(), 0f);
        // The view takes another width: the page it shows stays in place.
        pages.measure(View.MeasureSpec.makeMeasureSpec(width / 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pages.getHeight(), View.MeasureSpec.EXACTLY));
        // At half the width, page 1 sits at scroll width / 2 after the next scroll step.
        pages.computeScroll();
        assertEquals(width / 2, pages.getScrollX());

        PTXPromo.HideGrid();
        PTXPromo.HideGridButton();
        Game.idle();
        assertEquals(GridLaunchButton.STATE_HIDE, PTXPromo.GetGridButtonState());
        assertEquals(Arrays.asList("loaded true", "button true", "grid true", "click", "grid false", "button false"), events);

        // Made unavailable, then available while a later sync failed: visible once loaded again.
        PTXPromo.ShowGridButton();
        // Making the button unavailable hides the button that was just shown.
        PTXPromo.SetGridButtonAvailable(false);
        assertEquals(View.INVISIBLE, launchButton().getVisibility());
        int port = server.port();
        server.stop();
        // This sync fails on the stopped server; the button is then made available while nothing
        // is loaded.
        PTXPromo.ServerSync();
        Game.idle();
        PTXPromo.SetGridButtonAvailable(true);
        server = PromoServer.start(PromoServer.DATA, port);
        PTXPromo.ServerSync();
        Game.idle();
        // Made available once more after the new load succeeded, and only now is the button
        // visible.
        PTXPromo.SetGridButtonAvailable(true);
        assertEquals(View.VISIBLE, launchButton().getVisibility());
    }

    /** PTXPromo on a plain activity, as Android_GridAds starts it, with the metadata on its way. */
    private Activity initialize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        // With CheckSystem false, the IsSystemEnabled value in the metadata is not checked.
        PTXConfiguration config = new PTXConfiguration();
        config.Context = activity;
        config.CheckSystem = false;
        PTXPromo.SetGridPromoteListener(listener);
        // Initialize starts the metadata download; callers idle the looper to receive it.
        PTXPromo.Initialize(config, layout);
        return activity;
    }

    private PTXPDownloadManager.DownloadAsyncTask.DownloadAsyncTaskListener record(String name) {
        return new PTXPDownloadManager.DownloadAsyncTask.DownloadAsyncTaskListener() {
            @Override public void onSuccess(String file, String folder, String uri) { events.add(name + " true"); }
            @Override public void onFailure(String file, String folder, String uri) { events.add(name + " false"); }
        };
    }

    /** Lets the page animation end and the scroll view report the page it settled on. */
    private static void settle(SnappingHorizontalScrollView pages) {
        // One second of looper time ends the page animation; two scroll steps then let the view
        // finish scrolling and record its page.
        idleFor(1000);
        pages.computeScroll();
        pages.computeScroll();
    }

    private static GridLaunchButton launch() {
        return ReflectionHelpers.getStaticField(PTXPromo.class, "mLaunchButton");
    }

    private static View launchButton() {
        // The launch button lives in the button's own layout, while the grid views live in its
        // interstitial's layout.
        return launch().layoutGrid.findViewById(R.id.btnLaunch);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V gridView(int id) {
        return (V) launch().gridInterstitial.intersLayout.findViewById(id);
    }

    private static void assertPicture(View view, String file) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view).getDrawable();
        // Compares the file the bitmap was decoded from, so this checks which downloaded picture
        // the view shows.
        assertEquals(file, new File(shadowOf(drawable.getBitmap()).getCreatedFromPath()).getName());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A slow drag from one x to another (a tap when they are equal). */
    private static void drag(View view, float from, float to) {
        // All events share one down time: moves come every 100 ms in four even steps and the up at
        // 500 ms; for 0.9 to 0.5 width the moves go through 0.8, 0.7, 0.6 and 0.5.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        // No moves are sent when from equals to, so the view sees a tap.
        for (int i = 1; i <= 4 && from != to; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, to, 10, 0));
    }
}
