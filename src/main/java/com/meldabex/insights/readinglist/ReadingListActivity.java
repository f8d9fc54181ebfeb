/*
 * Shows the articles saved to the local reading list and lets the user open or delete them. A
 * CursorLoader queries the reading list content provider and feeds a CursorAdapter that binds each
 * row's title, description, date, authors, thumbnail and video marker by fixed column index. A
 * content observer registered in onResume and unregistered in onPause recomputes the article count
 * and switches between the list and the empty view when provider data changes. Tapping a row opens
 * its URL in the in-app browser. The modal multi-select mode collects the checked rows' ids and
 * titles and hands them to the presenter for removal. An account event whose body carries error
 * "5" logs the user out and starts re-authentication.
 */
package com.meldabex.insights.readinglist;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.NavDrawerActivity;
import com.meldabex.insights.R;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.account.event.AgentResponseEvent;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.article.ArticleDownloadManager;
import com.meldabex.insights.article.api.PostApiClient;
import com.meldabex.insights.article.api.PostRepository;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.AccountError;
import com.meldabex.insights.data.User;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.search.SearchActivity;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used for managing locally saved articles. The ListView part of the UI is
 * handled via a CursorLoader, such that changes to any of the Reading List data should
 * result in the ListView being automatically refreshed.
 *
 * <p>From this screen, the user may delete articles from the ListView.
 */
public class ReadingListActivity extends NavDrawerActivity implements ReadingListView {

    /**
     * Log tag used by the event handler and by the thumbnail fallback in bindView.
     */
    private static final String TAG = ReadingListActivity.class.getSimpleName();

    private ListView listView;
    private ReadingListCursorAdapter cursorAdapter;
    private ReadingListPresenter presenter;
    private TextView articleCountView;
    private View emptyView;
    /**
     * Null until the first onResume; each resume replaces it after onPause has unregistered the
     * previous one.
     */
    private ReadingListCountContentObserver contentObserver;
    /**
     * Created in onCreate and released through disposeAll in onDestroy.
     */
    private ReadingListWorker readingListWorker;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The screen layout is inflated into content_frame rather than set as the whole content
        // view, so every findViewById below searches that inflated tree.
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        LayoutInflater.from(this).inflate(R.layout.activity_reading_list, contentFrame);

        // The config and API client obtained here are shared by both the reading list repository
        // and the post repository built below.
        FeedConfig feedConfig = FeedConfig.getInstance(getApp());
        ApiClient apiClient = ApiClient.getInstance(feedConfig, AuthenticationRepository.create(this));

        ReadingListApiClient readingListApiClient = apiClient.createService(ReadingListApiClient.class);
        User user = UserManager.getInstance().getUser(this);
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        ReadingListContentProvider.MainDatabaseHelper mainDatabaseHelper = ReadingListContentProvider.getDatabaseHelper(this);
        ResourceProvider resourceProvider = new ResourceProvider(this);
        // The user passed here can be null, which is the same case that adds the registration
        // footer further down.
        ReadingListRepository readingListRepository = new ReadingListRepository(
                readingListApiClient, mainDatabaseHelper, feedConfig, user
        );
        presenter = new ReadingListPresenter(this, readingListRepository, analyticsTracker, resourceProvider);
        PostRepository postRepository = new PostRepository(feedConfig, apiClient.createService(PostApiClient.class),
                resourceProvider, new ArticleDownloadManager(this));
        // The worker uses the same database helper as the repository, and an article update starts
        // on every creation of the activity.
        readingListWorker = new ReadingListWorker(mainDatabaseHelper, postRepository);
        readingListWorker.updateArticles();

        articleCountView = findViewById(R.id.article_count);
        listView = findViewById(R.id.listview);

        // In modal multiple-choice mode a long press starts an action mode run by
        // multiChoiceListener, and the checked positions are read later in deleteSelectedArticles.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceListener);

        /**
         * Opens the tapped article in the web browser, unless it has a video and there is no
         * network connection.
         */
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // Get corresponding cursor for position
            Cursor cursor = (Cursor) cursorAdapter.getItem(position);

            // The loader uses a null projection, so these indexes follow the provider's default
            // column order; column 9 is read as a video count here and in bindView, column 2 as
            // the title and column 11 as the URL.
            boolean correspondingVideoExists = cursor.getInt(9) > 0;
            String title = cursor.getString(2);

            // The click is tracked before the network check, so it is recorded even when the
            // dialog blocks opening.
            new TrackingHelper.trackReadingListClick().execute(title);

            // Example: offline with a video count of 2 shows the dialog; offline with a count of
            // 0, or any online tap, goes on to open the URL.
            if (NetworkUtils.isNetworkAvailable(this) || !correspondingVideoExists) {
                String url = cursor.getString(11);
                // A null or empty URL opens nothing; only the tracking call above has run.
                if (!StringUtils.isEmpty(url)) {
                    Bundle extras = new Bundle();
                    extras.putString("url", url);
                    CustomBackStack.getInstance().startActivityWithParentStack(WebBrowser.class, extras, getActivity());
                }
            } else {
                MckDialog.createWithResId(MckDialogType.ERROR, R.string.dialog_requires_internet, false, false)
                        .show(getSupportFragmentManager(), "fragMckDialog");
            }
        });

        // The registration card is added only when no user is returned.
        if (UserManager.getInstance().getUser(getActivity()) == null) {
            /** Add registration card if not registered */
            ViewGroup viewRegistration = (ViewGroup) getLayoutInflater().inflate(R.layout.grid_card_registration, null);
            ((TextView) viewRegistration.findViewById(R.id.registrationHookHeader)).setText(getString(R.string.reg_hook_reading_list_header));
            ((TextView) viewRegistration.findViewById(R.id.registrationHookText)).setText(getString(R.string.reg_hook_reading_list_body_text));
            ((TextView) viewRegistration.findViewById(R.id.registrationHookButton)).setOnClickListener(registerClickListener);
            // Added before setAdapter so the ListView wraps the adapter with this footer; because
            // it is not selectable it can never be checked, which deleteSelectedArticles relies on
            // when it scans every position in getCount.
            listView.addFooterView(viewRegistration, null, false); // not a row: only its button acts
        }

        // Adapter for the reading list cursor; its data is supplied by the loader started in onStart.
        cursorAdapter = new ReadingListCursorAdapter(this, null, 0);
        // The adapter starts without a cursor, so rows appear only once onLoadFinished swaps one
        // in.
        listView.setAdapter(cursorAdapter);
        // This empty view is shown and hidden by hand in updateArticleCount rather than attached
        // through setEmptyView.
        emptyView = findViewById(R.id.empty);
        setTitle(getString(R.string.navdrawer_readinglist));

    }

    /**
     * Tracks the registration-hook tap, then opens the account screen on the register step with a
     * flag marking that it came from this hook.
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackingHelper.trackScreenLinks trackingTask = new TrackingHelper.trackScreenLinks();
            trackingTask.execute("register_start>register>button>reading_list");

            Bundle extras = new Bundle();
            extras.putSerializable("extraScreen", NavScreen.REGISTER);
            extras.putBoolean("fromRegHook", true);
            CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, extras, ReadingListActivity.this.getActivity());
        }
    };

    /**
     * Errors reach the user only as a short toast.
     */
    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the inherited back behaviour.
        super.onBackPressed();
    }

    /**
     * Inflates the action bar menu and hides the add-topic item.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Reuses the browse menu, so any item specific to browsing has to be hidden here.
        inflater.inflate(R.menu.browse, menu);

        MenuItem item = menu.findItem(R.id.addTopic);
        // The null check covers a browse menu that has no addTopic item.
        if(item != null){
            item.setVisible(false);
        }
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Handle events published to the event bus on a background thread.
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(AgentResponseEvent event) {
        // With ASYNC thread mode this runs on a background thread, so the logout and startReauth
        // calls below also run off the main thread.
        BodyResponseWrapper response = event.getWrapper();
        // Null responses and any result other than SUCCESS are ignored.
        if (response != null && response.getResultCode() == ResultCode.SUCCESS) {
            String body = response.getBody();
            Log.verbose(TAG, body + "");

            try {
                String error = AccountError.getErrorMessage(body);
                // Both conditions must hold: AccountError returns a message, and the JSON "error"
                // field read as a string equals "5"; a missing field reads as "0". Example: a body
                // of {"error":5} gives "5" through optString, so the user is logged out. A body
                // that is not a JSON object makes the constructor throw, which is only logged.
                if (error != null && "5".equals(new JSONObject(body).optString("error", "0"))) {
                    UserManager.getInstance().logout(this);
                    startReauth();
                }
            } catch (JSONException e) {
                Log.error(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        // Search is handled here, and every other item is left to the parent class.
        if (itemId == R.id.search) {
            CustomBackStack.getInstance().startActivityWithParentStack(SearchActivity.class, null, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause with no observer created yet.
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both tracking calls fire on every resume, not just the first visit.
        new TrackingHelper.track().execute("ReadingList", "channel");
        new TrackingHelper.trackReadingListAccess().execute();

        // Changes made while paused were not observed, so the count is read again straight away
        // before the observer takes over.
        updateArticleCount();

        // Create a ContentObserver to observe database changes to the provider.
        contentObserver = new ReadingListCountContentObserver(getHandler());
        // Passing true also reports changes to URIs below contentUri, so changes to single rows
        // update the count as well.
        getContentResolver().registerContentObserver(
                ReadingListContentProvider.contentUri,
                true,
                contentObserver
        );
    }

    /**
     * Update the count. This may be due to a deletion taking place, or from any other number of
     * means.
     */
    private void updateArticleCount() {
        // The count is read directly from the database helper on whatever thread calls this
        // method.
        int numArticles = ReadingListContentProvider.getDatabaseHelper(this).getArticleCount();
        // Example: 3 articles picks the plural form of article_count for quantity 3 with 3 as the
        // argument and shows the list; 0 hides the list and the count and shows the empty view.
        if (numArticles > 0) {
            String countText = getResources().getQuantityString(
                    R.plurals.article_count, numArticles, numArticles
            );

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            articleCountView.setText(countText);
            articleCountView.setVisibility(View.VISIBLE);

        } else {

            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            articleCountView.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so account events are handled
        // only while the screen is started.
        EventBus.getDefault().register(this);
        // initLoader reuses an existing loader with this id, so restarting the activity hands back
        // the already loaded cursor instead of creating a new loader.
        LoaderManager.getInstance(this).initLoader(845792134, null, loaderCallbacks);
        // A sync is queued on every start, not only the first.
        ReadingListService.enqueueSync(getActivity(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the work started by updateArticles in onCreate.
        readingListWorker.disposeAll();
    }

    /**
     * This loader callback provides handlers for when the {@code ContentProvider} that connects
     * our {@code ListView} has data changes.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        public void swapCursorData(Cursor data) {
            // swapCursor leaves closing the old cursor to the loader, which owns the cursors it
            // delivers; a null result is ignored and the current rows stay.
            if (cursorAdapter != null && data != null) {
                cursorAdapter.swapCursor(data);
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // With no projection, selection or sort order, the query returns every column and row
            // of the provider in its default order.
            CursorLoader cursorLoader = new CursorLoader(getActivity());
            cursorLoader.setUri(ReadingListContentProvider.contentUri);
            cursorLoader.setProjection(null);
            cursorLoader.setSelection(null);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            swapCursorData((Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Dropping the cursor on reset stops the adapter from reading one the loader is about
            // to close.
            if (cursorAdapter != null) {
                cursorAdapter.swapCursor(null);
            }
        }
    };

    /**
     * Provides the custom Adapter, which defines how our articles will appear in the ListView.
     */
    public class ReadingListCursorAdapter extends CursorAdapter {

        private LayoutInflater inflater;

        public ReadingListCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            // The inflater is kept so newView does not look it up for each row.
            inflater = LayoutInflater.from(context);
        }

        /**
         * Populate a new view with the necessary data, from our {@code Cursor}.
         * <p>
         * {@inheritDoc}
         */
        @Override
        public void bindView(View view, Context context, Cursor c) {

            // Column 1 names the article's folder on disk and is also the key used when deleting;
            // columns 3 to 9 hold channel, authors, description, date, image extension, thumbnail
            // URL and video count.
            String articleDir = c.getString(1);
            String title = c.getString(2);

            // Html.fromHtml turns the stored markup into plain text; the title alone keeps its
            // formatting because the Spanned result is set directly.
            String authors = Html.fromHtml(c.getString(4)).toString();
            String channel = Html.fromHtml(c.getString(3)).toString();

            int videoCount = c.getInt(9);
            boolean hasCorrespondingVideo = (videoCount > 0);

            String imageExt = c.getString(7);
            String shortDesc = Html.fromHtml(c.getString(5)).toString();
            String publicationDate = c.getString(6);
            // The raw column value is replaced by StringUtils' formatted form before display and
            // before the separator check.
            publicationDate = StringUtils.formatDate(publicationDate);

            ((TextView) view.findViewById(R.id.textArticleStub)).setText(Html.fromHtml(title));
            ((TextView) view.findViewById(R.id.textArticleShortDesc)).setText(shortDesc);
            ((TextView) view.findViewById(R.id.textArticleDate)).setText(publicationDate);
            ((TextView) view.findViewById(R.id.textArticleAuthors)).setText(authors);

            View pipeSeparator = view.findViewById(R.id.viewPipeSeparator);
            // The null check covers a row layout with no separator; when it exists, it shows only
            // if both authors and date are non-empty.
            if (pipeSeparator != null) {
                if (!TextUtils.isEmpty(authors) && !TextUtils.isEmpty(publicationDate)) {
                    pipeSeparator.setVisibility(View.VISIBLE);
                } else {
                    pipeSeparator.setVisibility(View.GONE);
                }
            }

            ImageView thumbnail = view.findViewById(R.id.thumbnail);
            ProgressBar progressBar = view.findViewById(R.id.img_progress);

            // Example: a folder of "abc" and extension "jpg" give files/articles/abc/thumbnail.jpg
            // under the app's private files directory.
            String thumbnailPath = getFilesDir().getAbsolutePath()
                    + File.separator + "articles"
                    + File.separator + articleDir
                    + File.separator + "thumbnail."
                    + imageExt;

            String thumbnailUrl = c.getString(8);
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                // Only spaces are encoded, so "a b.png" becomes "a%20b.png" while other characters
                // pass through unchanged.
                thumbnailUrl = thumbnailUrl.replaceAll(" ", "%20");
                // With a URL the local file is still tried first, and the remote image is used
                // only if that fails.
                loadThumbnail(thumbnail, thumbnailPath, progressBar, thumbnailUrl);
            } else {
                // Without a URL the local file is decoded synchronously on the binding thread, and
                // a missing file is only logged.
                try {
                    File thumbnailFile = new File(thumbnailPath);
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(thumbnailFile));
                    thumbnail.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    Log.error(TAG, e.getLocalizedMessage());
                }
            }

            View gradientBackground = view.findViewById(R.id.video_gradient);
            // The gradient marks rows whose video count is above zero.
            if (gradientBackground != null && hasCorrespondingVideo) {
                gradientBackground.setVisibility(View.VISIBLE);
            } else {
                gradientBackground.setVisibility(View.GONE);
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // CursorAdapter calls this only when it has no recycled row to reuse; bindView then
            // fills each row.
            return inflater.inflate(R.layout.item_article_list, parent, false);
        }
    }

    /**
     * This supports the notion of selecting multiple rows on the {@code ListView}.
     */
    private AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete_article:
                    // Deletion runs before finish because ending the action mode clears the list's
                    // checked positions.
                    deleteSelectedArticles();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate the menu for the CAB
            MenuInflater inflater = mode.getMenuInflater();
            // Returning true lets the action mode start with this menu.
            inflater.inflate(R.menu.reading_list_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Example: checking a third row sets the title to "3 selected".
            mode.setTitle(String.valueOf(listView.getCheckedItemCount()) + " selected");
            String announcement = checked
                    ? getResources().getString(R.string.reading_list_article_selected_removal)
                    : getResources().getString(R.string.reading_list_article_unselected_removal);
            // Spoken feedback tells accessibility users whether the row was marked or unmarked for
            // removal.
            listView.announceForAccessibility(announcement);
        }
    };

    private void deleteSelectedArticles() {
        // Keyed by the column 1 folder name with the title as value, so two checked rows sharing a
        // folder collapse into one entry.
        Map<String, String> titlesById = new HashMap<>();
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        // Every position is scanned, including the registration footer, which can never be
        // checked.
        for (int i = 0; i < listView.getCount(); ++i) {
            if (checkedItemPositions.get(i)) {
                Cursor item = (Cursor) cursorAdapter.getItem(i);
                titlesById.put(item.getString(1), item.getString(2));
            }
        }
        // The list and count are not refreshed here; they follow the loader and the content
        // observer.
        presenter.removeArticles(titlesById);
    }

    /**
     * Load thumbnail image via Glide.
     *
     * @param imageView    Image view to place thumbnail into.
     * @param localFile    Local file where thumbnail may exist.
     * @param progressBar  Progress bar. Hidden once loading finishes.
     * @param remoteImgUrl Remote image URL for thumbnail.
     */
    private void loadThumbnail(ImageView imageView, String localFile, final View progressBar, final String remoteImgUrl) {

        // Build a request for the remote URL.
        RequestBuilder<Drawable> remoteRequest = Glide.with(this).load(remoteImgUrl);

        // The local file loads first with a placeholder, and .error hands over to the remote
        // request when the local load fails.
        RequestBuilder<Drawable> localRequest = Glide.with(this).load(localFile);
        localRequest
                .centerCrop()
                .dontAnimate()
                .placeholder(imageView.getResources().getDrawable(R.drawable.image_not_available))
                .error(remoteRequest)
                .listener(new RequestListener() {

                    // Returning false leaves Glide to show the loaded image or error fallback as
                    // usual.
                    private boolean hideProgressBar() {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                     Object model,
                                                     Target target,
                                                     boolean isFirstResource) {
                        // A failure hides the progress bar just like a success, so it never spins
                        // forever.
                        return hideProgressBar();
                    }

                    @Override
                    public boolean onResourceReady(Object resource,
                                                 Object model,
                                                 Target target,
                                                 DataSource dataSource,
                                                 boolean isFirstResource) {
                        return hideProgressBar();
                    }
                })
                .into(imageView);
    }

    /**
     * Provides a handler for database changes, which is the means by which the "total count"
     * display through the {@code TextView} is updated.
     */
    class ReadingListCountContentObserver extends ContentObserver {

        public ReadingListCountContentObserver(Handler handler) {
            // Change callbacks are delivered through this handler.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Any change under the observed URI recomputes the count and the list or empty-view
            // visibility.
            updateArticleCount();
        }
    }
}
