/*
 * Drives ArticleService against the StubServer and checks the offline copies under files/articles.
 * Each article gets a directory named after its id, holding the article JSON, thumbnails and video
 * data, with the stored HTML rewritten to point at the local files. The reading list database gets
 * an article once its download completes, so waiting on it stands for waiting on the download.
 * Other tests cover server variants set through session.server, an unreadable article, sign-out
 * clearing, and vacuumCache, whose day-based ageing and once-a-day guard are driven here by file
 * modification times and the lastVacuumTime preference.
 */
package com.meldabex.insights.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.SystemServices;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.offline.FileUtil;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Offline articles: downloads into the app's files, sign-out clearing the cache, the daily vacuum. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SystemServices.class, TaskStacks.class})
public class ArticleServiceTest {
    // ids(6) yields the same string: %02d turns 6 into 06, giving the id that ends in D40006.
    private static final String SUPPLY_CHAINS = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40006}"; // its video: 6301234500002
    // One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. The L suffix makes the result a
    // long.
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public final ReturningUser session = new ReturningUser();
    private Context app;
    private File articles;

    @Before
    public void startApp() {
        // Each test begins only after the bootstrap screen has handed over, which is where the
        // home page the vacuum test reads from the cache comes from.
        AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        app = RuntimeEnvironment.getApplication();
        articles = new File(app.getFilesDir(), "articles");
    }

    @Test
    public void downloadKeepsTheArticleWithItsImagesAndVideoPosterAndPointsItsHtmlAtThem() throws Exception {
        // true requests the reading-list entry that the store check below waits on.
        ArticleService.downloadArticles(app, ids(6), true);

        File dir = new File(articles, SUPPLY_CHAINS);
        ReadingListContentProvider.MainDatabaseHelper store = ReadingListContentProvider.getDatabaseHelper(app);
        assertTrue(AppDriver.waitFor(() -> store.containsArticleId(SUPPLY_CHAINS), 30000)); // added to the reading list once complete
        assertTrue(new File(dir, "thumbnail.jpg").length() > 0);
        assertTrue(new File(dir, "brightcovev-6301234500002.json").length() > 0);
        File poster = new File(dir, "video6301234500002");
        assertTrue(poster.length() > 0);
        assertTrue(new File(dir, "thumbnail_{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40001}.jpg").length() > 0); // a related article
        String body = new JSONObject(FileUtil.readString(new File(dir, "article.json"))).getJSONObject("response").getString("body");
        assertFalse(body.contains("[[Video"));
        // Braces in the path appear percent-encoded in the file URL, so {…} in the directory name
        // becomes %7B…%7D.
        String localPoster = "file://" + poster.getAbsolutePath().replace("{", "%7B").replace("}", "%7D");
        assertTrue(body.contains("src=\"" + localPoster + "\""));
        assertTrue(body.contains("<div class=\"articleAssetHeadline\">Supply chains after the shocks</div>")); // the video's block plays its MP4
        // The MP4 URL uses StubServer.settingsPort, so the expected playVideo call matches the
        // server's port.
        assertTrue(body.contains("playVideo('Rebuilding supply chains','http://127.0.0.1:" + StubServer.settingsPort() + "/media/6301234500002.mp4','6301234500002')"));
        assertTrue(ArticleCacheManager.isArticleOnDiskComplete(app, SUPPLY_CHAINS, true));
    }

    @Test
    public void aFullHeroIsFetchedAtItsWidthAndASinglePosterSourceIsUsed() throws Exception {
        // Both server variants are set before the download starts, so the article is served with a
        // full-bleed hero and a single poster source.
        session.server.setHeroType("full-bleed");
        session.server.setSinglePoster(true);
        ArticleService.downloadArticles(app, ids(6), true);

        ReadingListContentProvider.MainDatabaseHelper store = ReadingListContentProvider.getDatabaseHelper(app);
        assertTrue(AppDriver.waitFor(() -> store.containsArticleId(SUPPLY_CHAINS), 30000)); // complete
        File dir = new File(articles, SUPPLY_CHAINS);
        assertTrue(new File(dir, "video6301234500002").length() > 0);
        // The thumbnail's pixel width must equal the full_hero_width resource, which is parsed
        // from a string.
        assertEquals(Integer.parseInt(app.getString(R.string.full_hero_width)), ImageIO.read(new File(dir, "thumbnail.jpg")).getWidth());
    }

    @Test
    public void anUnreadableArticleIsDroppedAndNotCompletedAfterwards() {
        // Article 6 is made unreadable while article 1 is downloaded in the same batch.
        session.server.setArticleUnreadable(SUPPLY_CHAINS);
        ArticleService.downloadArticles(app, ids(6, 1), true);

        ReadingListContentProvider.MainDatabaseHelper store = ReadingListContentProvider.getDatabaseHelper(app);
        // Waits until article 1 is stored and SystemServices reports idle, so no clean-up work is
        // still pending when the directory is checked.
        assertTrue(AppDriver.waitFor(() -> store.containsArticleId(ids(1).get(0)) && SystemServices.isIdle(), 30000));
        assertFalse(new File(articles, SUPPLY_CHAINS).exists()); // completed once: by its clean-up, not again after it
    }

    @Test
    public void aVideoWithOnlyAnMp4SourceAndNoDescriptionIsStillEmbedded() throws Exception {
        session.server.setBareVideos(true);
        ArticleService.downloadArticles(app, ids(6), true);
        ReadingListContentProvider.MainDatabaseHelper store = ReadingListContentProvider.getDatabaseHelper(app);
        assertTrue(AppDriver.waitFor(() -> store.containsArticleId(SUPPLY_CHAINS), 30000));
        // article.json is read from the article's directory, reached through a relative path with
        // a slash.
        String body = new JSONObject(FileUtil.readString(new File(articles, SUPPLY_CHAINS + "/article.json"))).getJSONObject("response").getString("body");
        assertFalse(body.contains("[[Video"));
        assertFalse(body.contains("articleAssetDescription"));
        assertTrue(body.contains("playVideo('Rebuilding supply chains','http://127.0.0.1:" + StubServer.settingsPort() + "/media/6301234500002.mp4','6301234500002')"));
    }

    @Test
    public void signingOutClearsTheOfflineArticlesAndTheReadingList() {
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        ArticleService.downloadArticles(app, ids(1, 6), true);
        ReadingListContentProvider.MainDatabaseHelper store = ReadingListContentProvider.getDatabaseHelper(app);
        // Both articles are fully stored before logout, so the emptied store and directory can
        // only come from the sign-out.
        assertTrue(AppDriver.waitFor(() -> store.containsArticleId(ids(1).get(0)) && store.containsArticleId(ids(6).get(0)), 30000));

        UserManager.getInstance().logout(app);
        assertTrue(AppDriver.waitFor(() -> store.getArticleCount() == 0 && articles.list().length == 0, 20000));
    }

    @Test
    public void vacuumDropsArticlesADayOldOrNeitherOnHomeNorSavedAndRunsAtMostOnceADay() {
        // Two ids taken from the cached home page: the first stays fresh and the second is aged
        // below.
        List<String> onHome = HomePage.retrieveFromCache(app).getArticleIds();
        String fresh = onHome.get(0), old = onHome.get(1);
        String saved = "{6C8D2E41-7F90-4A1B-9C2D-E3F4A5B60001}", stray = "{6C8D2E41-7F90-4A1B-9C2D-E3F4A5B60002}"; // podcasts: not on home
        // fresh, old and stray are downloaded without the reading list and saved with it, so four
        // directories are expected.
        ArticleService.downloadArticles(app, new ArrayList<>(Arrays.asList(fresh, old, stray)), false);
        ArticleService.downloadArticles(app, new ArrayList<>(Arrays.asList(saved)), true);
        ReadingListContentProvider.MainDatabaseHelper store = ReadingListContentProvider.getDatabaseHelper(app);
        assertTrue(AppDriver.waitFor(() -> store.containsArticleId(saved) && articles.list().length == 4, 30000));
        // Moves old's modification time back two days, past the one-day limit.
        assertTrue(new File(articles, old).setLastModified(System.currentTimeMillis() - 2 * DAY));

        ArticleService.vacuumCache(app);
        // Only fresh and saved survive: old for its age, stray for being neither on home nor
        // saved. The order of list() is not fixed, so both orders are accepted.
        assertTrue(AppDriver.waitFor(() -> Arrays.asList(articles.list()).equals(Arrays.asList(fresh, saved))
                || Arrays.asList(articles.list()).equals(Arrays.asList(saved, fresh)), 20000));

        // stray is downloaded again right after the vacuum, to test the once-a-day guard.
        ArticleService.downloadArticles(app, new ArrayList<>(Arrays.asList(stray)), false);
        assertTrue(AppDriver.waitFor(() -> new File(articles, stray + "/article.json").exists(), 20000));
        ArticleService.vacuumCache(app); // vacuumed a moment ago
        // A 3 s pause gives a vacuum that wrongly ran time to delete before the check below.
        AppDriver.waitFor(() -> false, 3000);
        assertTrue(new File(articles, stray).exists());

        // Sets the last vacuum to one day and one minute ago, past the guard; commit writes
        // synchronously before the next call.
        app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).edit()
                .putLong("lastVacuumTime", System.currentTimeMillis() - DAY - 60000).commit();
        ArticleService.vacuumCache(app);
        assertTrue(AppDriver.waitFor(() -> !new File(articles, stray).exists(), 20000));
    }

    /** The ids of the stand-in backend's articles with these numbers. */
    private static ArrayList<String> ids(int... numbers) {
        // For example, ids(1, 6) returns the two ids ending in D40001} and D40006}.
        ArrayList<String> ids = new ArrayList<>();
        for (int n : numbers) {
            ids.add(String.format("{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D400%02d}", n));
        }
        return ids;
    }
}
