/*
 * Shows the signed-in user's saved articles in a swipeable list, with a sign-up panel above it,
 * and connects two presenters to the screen. onCreate builds both presenters and their
 * repositories, API service and reading-list database helper. onViewCreated then binds the views,
 * creates the adapter, attaches swipe handling and asks the article presenter to load for the
 * current user. The presenters reply through the SavedArticleView and SignUpJourneyView callbacks,
 * which toggle visibility, fill the adapter or launch AccountActivity or WebBrowser through
 * CustomBackStack with Bundle extras.
 */
package com.meldabex.insights.homenew.savedarticles.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldabex.insights.CustomBackStack
import com.meldabex.insights.FeedConfig
import com.meldabex.insights.R
import com.meldabex.insights.account.AccountActivity
import com.meldabex.insights.account.UserManager
import com.meldabex.insights.analytics.AnalyticsTracker
import com.meldabex.insights.api.ApiClient
import com.meldabex.insights.auth.AuthenticationRepository
import com.meldabex.insights.browser.WebBrowser
import com.meldabex.insights.event.NavScreen
import com.meldabex.insights.home.ResourceProvider
import com.meldabex.insights.homenew.BaseFragment
import com.meldabex.insights.homenew.savedarticles.presenter.SavedArticlePresenter
import com.meldabex.insights.homenew.savedarticles.presenter.SignUpJourneyOnSavedArticlePresenter
import com.meldabex.insights.homenew.savedarticles.repository.SavedArticleApiClient
import com.meldabex.insights.homenew.savedarticles.repository.SavedArticleRepository
import com.meldabex.insights.homenew.savedarticles.repository.SignUpJourneyOnSavedArticleRepository
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDetail
import com.meldabex.insights.homenew.signup.SignUpJourneyDetail
import com.meldabex.insights.homenew.signup.SignUpJourneyPresenter
import com.meldabex.insights.homenew.signup.SignUpJourneyView
import com.meldabex.insights.homenew.signup.SignUpViewRenderer
import com.meldabex.insights.offline.ReadingListContentProvider

/**
 * Acts as the view for both presenters and as the adapter's click listener, so callbacks from all
 * three arrive here.
 */
class SavedArticlesFragment : BaseFragment(), SavedArticleView, SignUpJourneyView,
    SavedArticlesAdapter.OnArticleClickListener {

    /**
     * These lateinit views and presenters are assigned in onCreate or onViewCreated, and reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var signUpJourneyContainer: View
    private lateinit var savedArticlesCountView: TextView
    private lateinit var savedArticlesContainer: View
    private lateinit var noSavedArticleView: View
    private lateinit var savedArticlesAdapter: SavedArticlesAdapter
    private lateinit var signUpJourneyPresenter: SignUpJourneyPresenter
    private lateinit var signUpViewRenderer: SignUpViewRenderer
    private lateinit var savedArticlePresenter: SavedArticlePresenter

    /**
     * initializeSavedArticleRefs must run before the listener is set because it creates the
     * adapter. loadArticles comes last, so any presenter callback finds every view already bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSignUpJourneyView(view)
        initializeSavedArticleRefs(view)
        savedArticlesAdapter.setOnArticleClickListener(this)
        val savedArticleListView = view.findViewById<RecyclerView>(R.id.saved_articles_list_view)
        savedArticleListView.layoutManager = LinearLayoutManager(context)
        savedArticleListView.adapter = savedArticlesAdapter
        val helper = SwipeToDeleteHelper(context, savedArticlesAdapter)
        // Swipe gestures on list rows are routed to SwipeToDeleteHelper, which is given the same
        // adapter instance the list displays.
        ItemTouchHelper(helper).attachToRecyclerView(savedArticleListView)
        loadArticles()
    }

    private fun loadArticles() {
        // Passes the current user from UserManager to the presenter, which then drives the
        // callbacks that show articles, the empty state or sign-up.
        savedArticlePresenter.updateUser(UserManager.getInstance().getUser(context))
    }

    private fun updateArticleCount(articleCount: Int) {
        // The count serves both to pick the plural form and as the format argument, so 1 gives the
        // singular string and 3 the plural one. If the fragment has no context, the text is set to
        // null.
        savedArticlesCountView.text = context?.resources?.getQuantityString(R.plurals.article_count, articleCount, articleCount)
    }

    private fun initSignUpJourneyView(view: View) {
        signUpJourneyContainer = view.findViewById(R.id.sign_up_container)
        signUpViewRenderer = SignUpViewRenderer(signUpJourneyContainer)
        // Forwards every click inside the sign-up panel to the presenter as the clicked view's id.
        signUpViewRenderer.setClickListener { v: View -> signUpJourneyPresenter.dispatchClick(v.id) }
    }

    private fun initializeSavedArticleRefs(view: View) {
        savedArticlesCountView = view.findViewById(R.id.article_count)
        noSavedArticleView = view.findViewById(R.id.no_saved_article_view)
        savedArticlesContainer = view.findViewById(R.id.saved_articles_container)
        savedArticlesAdapter = SavedArticlesAdapter()
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? =
        layoutInflater.inflate(R.layout.frag_saved_articles, viewGroup, false)

    /**
     * Presenters are built here, before any view exists, because the Fragment lifecycle runs
     * onCreate before onViewCreated, where loadArticles relies on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val resourceProvider = ResourceProvider(context)
        val repository = SignUpJourneyOnSavedArticleRepository(resourceProvider)
        val app = getMeldaBexApp()
        val feedConfig = FeedConfig.getInstance(app)
        val authenticationRepository = AuthenticationRepository.create(context)
        // Builds the saved-article API service from the shared ApiClient, configured with the feed
        // config and authentication repository.
        val savedArticlesApiService =
            ApiClient.getInstance(feedConfig, authenticationRepository).createService(
                SavedArticleApiClient::class.java
            )
        val databaseHelper = ReadingListContentProvider.getDatabaseHelper(context)
        val savedArticleRepository =
            SavedArticleRepository(savedArticlesApiService, feedConfig, databaseHelper)

        // Each presenter gets its own AnalyticsTracker instance.
        val analyticsTrackerSavedArticle = AnalyticsTracker()
        savedArticlePresenter = SavedArticlePresenter(
            this,
            savedArticleRepository,
            analyticsTrackerSavedArticle
        )
        val analyticsTrackerSignUp = AnalyticsTracker()
        signUpJourneyPresenter =
            SignUpJourneyOnSavedArticlePresenter(
                repository,
                this,
                resourceProvider,
                analyticsTrackerSignUp
            )
    }

    override fun hideSignUp() {
        signUpJourneyContainer.visibility = View.GONE
    }

    override fun showSignUp() {
        signUpJourneyPresenter.showDetail()
    }

    override fun onArticleClicked(article: SavedArticleDetail) {
        savedArticlePresenter.showArticle(article)
    }

    override fun show(detail: SignUpJourneyDetail?) {
        signUpViewRenderer.render(detail)
    }

    companion object {
        fun newInstance(): SavedArticlesFragment {
            return SavedArticlesFragment()
        }
    }

    /**
     * Reveals the list, updates the count text and fills the adapter. The focus event lets
     * accessibility services move to the count label.
     */
    override fun showArticles(articles: List<SavedArticleDetail>) {
        val articleCount = articles.size
        savedArticlesContainer.visibility = View.VISIBLE
        updateArticleCount(articleCount)
        savedArticlesAdapter.setArticles(articles)
        savedArticlesCountView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    override fun onArticleDeleted(articleDetail: SavedArticleDetail) {
        savedArticlePresenter.deleteArticle(
            UserManager.getInstance().getUser(context),
            articleDetail
        )
    }

    /**
     * Opens AccountActivity on its register screen. The fromRegHook flag is passed alongside the
     * screen so the activity can tell where the request came from.
     */
    fun showSignUpPrompt() {
        val bundle = Bundle()
        bundle.putSerializable("extraScreen", NavScreen.REGISTER)
        bundle.putBoolean("fromRegHook", true)
        CustomBackStack.getInstance().startActivityWithParentStack(
            AccountActivity::class.java, bundle, getActivity()
        )
    }

    /**
     * The empty view and the list container are switched together, so only one of them is visible
     * after this call.
     */
    override fun showEmptyState() {
        noSavedArticleView.visibility = View.VISIBLE
        savedArticlesContainer.visibility = View.GONE
    }


    /**
     * Hides the sign-up panel and then immediately opens registration through showSignUpPrompt.
     */
    override fun hideSignUpPrompt() {
        signUpJourneyContainer.visibility = View.GONE
        showSignUpPrompt()
    }

    override fun hideEmptyState() {
        noSavedArticleView.visibility = View.GONE
    }

    override fun openSignIn() {
        val bundle = Bundle()
        bundle.putSerializable("extraScreen", NavScreen.SIGN_IN)
        CustomBackStack.getInstance().startActivityWithParentStack(
            AccountActivity::class.java, bundle, getActivity()
        )
    }

    /**
     * Takes the count from the adapter's current items rather than from a fresh list, so it
     * reflects local additions and removals.
     */
    override fun showArticleCount() {
        updateArticleCount(savedArticlesAdapter.itemCount)
    }

    override fun onStart() {
        super.onStart()
        // Reloads each time the fragment starts. On first display this runs after the load done in
        // onViewCreated, so the presenter is asked twice.
        savedArticlePresenter.reload(UserManager.getInstance().getUser(context))
    }

    /**
     * Shows the given message as a short toast and puts the article back into the adapter.
     */
    override fun restoreArticle(article: SavedArticleDetail, messageResId: Int) {
        Toast.makeText(context, getString(messageResId), Toast.LENGTH_SHORT).show()
        savedArticlesAdapter.addArticle(article)
    }

    /**
     * Opens the article's URL in WebBrowser under the "url" extra, keeping this screen as the
     * parent in the custom back stack.
     */
    override fun showArticle(article: SavedArticleDetail) {
        val bundle = Bundle()
        bundle.putString("url", article.articleUrl)
        CustomBackStack.getInstance()
            .startActivityWithParentStack(WebBrowser::class.java, bundle, getActivity())
    }
}
