/*
 * Checks the promotion wall against a local HTTP server bound to the host and port of the
 * cross_promo_link string, so the activity's requests reach files the test controls. openAndLoad
 * holds AsyncTask work on a paused executor and checks that back does not leave while loading. It
 * then runs that work and lets the main looper apply the results. One test serves the stub
 * directory and follows the list and featured links; the other writes a feed that names only this
 * app.
 */
package com.selrelix.life.template.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelix.life.template.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PromoWallTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    /**
     * Tasks queue here until runAll, so the test decides when the background loading runs.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    /** Serves the files under root at the address that cross_promo_link gives. */
    private void serve(final File root) throws Exception {
        URI link = URI.create(RuntimeEnvironment.getApplication().getString(R.string.cross_promo_link));
        server = HttpServer.create(new InetSocketAddress(link.getHost(), link.getPort()), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServing() {
        // Stopping with no delay frees the port for the next test to bind.
        if (server != null) server.stop(0);
    }

    private PromoWall openAndLoad() {
        // The executor is swapped before the activity is built, so its tasks land on the paused
        // queue.
        ShadowPausedAsyncTask.overrideExecutor(background);
        PromoWall wall = Robolectric.buildActivity(PromoWall.class).setup().get();
        wall.onBackPressed();
        assertFalse(wall.isFinishing());
        background.runAll();
        // 100 ms of looper time delivers the results posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, wall.findViewById(R.id.loadingPromo).getVisibility());
        return wall;
    }

    @Test
    public void listsTheOtherAppsAndTheFeaturedOneAndOpensTheirLinks() throws Exception {
        serve(new File("stubs/promo"));
        PromoWall wall = openAndLoad();

        RecyclerView list = wall.findViewById(R.id.promo_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Star Sketch", ((TextView) list.getChildAt(0).findViewById(R.id.latestAppTitle)).getText().toString());
        assertEquals("Number Garden", ((TextView) list.getChildAt(1).findViewById(R.id.latestAppTitle)).getText().toString());
        ImageView icon = list.getChildAt(0).findViewById(R.id.latestAppIcon);
        // Icons load outside the main looper, so this polls up to 100 times at 50 ms, about 5 s in
        // all. It idles the looper each time, until the first icon is no longer the loading
        // drawable.
        for (int i = 0; i < 100 && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.loading; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(R.drawable.loading, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_app).getVisibility());
        assertEquals("Puzzle River", ((TextView) wall.findViewById(R.id.one_app_title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent row = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, row.getAction());
        assertEquals("market://details?id=com.example.starsketch", row.getDataString());
        wall.findViewById(R.id.one_app_button).performClick();
        assertEquals("market://details?id=com.example.puzzleriver", shadowOf(wall).getNextStartedActivity().getDataString());

        // With activity checks on, starting an intent that no activity resolves throws, and the
        // second row's click is expected to turn that into the error toast.
        shadowOf(wall.getApplication()).checkActivities(true);
        list.getChildAt(1).performClick();
        assertEquals("Error while starting Google Play Store, please try again later!", ShadowToast.getTextOfLatestToast());

        wall.onBackPressed();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void aFeedThatKeepsNoAppShowsTheEmptyListText() throws Exception {
        File root = folder.getRoot();
        new File(root, "crosspromotion").mkdir();
        new File(root, "oneapp").mkdir();
        // The list names this package in different letter case, and the featured entry names it
        // exactly. The assertions expect both to be dropped, the flag to be set and the empty-list
        // text to show.
        Files.writeString(new File(root, "crosspromotion/apps.xml").toPath(),
                "<apps><app title=\"Self\" googlePlayLink=\"market://details?id=COM.Selrelix.Life.Template\"/></apps>");
        Files.writeString(new File(root, "oneapp/oneapp.xml").toPath(),
                "<oneApp title=\"Self\" googlePlayLink=\"market://details?id=com.selrelix.life.template\"/>");
        serve(root);
        PromoWall wall = openAndLoad();

        assertTrue(wall.promoParser.samePackageNameFound);
        assertEquals(0, wall.promoParser.oneAppExists);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.emptyListText).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.promo_app).getVisibility());
        wall.onBackPressed();
        assertTrue(wall.isFinishing());
    }
}
