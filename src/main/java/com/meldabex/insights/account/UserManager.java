/*
 * Keeps the signed-in user in memory, backed by a JSON string under "prefUserJSON" in the private
 * "userFile" preferences. getUser loads that string lazily when no user is cached, and setUser
 * updates both copies. logout erases the stored user, swaps the push tags, resets navigation state
 * and tokens, then clears cookies on the main thread and wipes article, home page and runtime
 * caches. The single instance comes from a holder class, so it is built on the first getInstance
 * call.
 */
package com.meldabex.insights.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.article.ArticleService;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.data.User;
import com.meldabex.insights.recommended.UserActionService;
import com.meldabex.insights.ua.UATagsUtil;
import com.meldabex.insights.util.Log;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.requery.Nullable;

import java.util.Map;

import org.json.JSONException;

/**
 * Singleton to access the currently loaded user if there is one
 */

public class UserManager {
	/**
	 * Null means not yet loaded or signed out. getUser then tries the preferences again.
	 */
	private User user;

	private UserManager() {
	}

	public void logout(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("userFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Writing null through the editor removes the key, so a later getUser finds no JSON and
		// returns null.
		editor.putString("prefUserJSON", null);
		editor.apply();

		this.user = null;
		// Remove Subscription Tags
		UATagsUtil.removeTag("Cat III");
		UATagsUtil.removeTag("Cat II");

		UATagsUtil.addTag("Cat I");
		// Clear saved nav state for new login
		NavDrawerManager.getInstance().clearState();
		// As log in status has now changed, should reload
		NavDrawerManager.getInstance().setShouldReload(true);

		AuthenticationRepository.create(context).clearTokens();

		// observeOn posts the cookie clearing to the main thread. It runs after logout returns,
		// not inside it, and its callback only logs whether any cookies were removed.
		Observable.just(true)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseObserver<Boolean>() {

					private void clearCookies() {
						CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
							@Override
							public void onReceiveValue(Boolean s) {
								Log.error(BaseObserver.class.getCanonicalName(), "All cookies removed - " + s);
							}
						});
					}

					@Override
					public void onNext(@NonNull Boolean aBoolean) {
						clearCookies();
					}
				});

		// The stored topic count lives in a separate preferences file and is cleared along with
		// the caches.
		SharedPreferences meldabexAppSharedPrefs = context.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE);
		meldabexAppSharedPrefs.edit().remove("topicsCount").apply();
		HomePage.clearCache(context);
		ArticleService.clearAllCache(context);
		UserActionService.clearStoredArticles(context);
		RuntimeAppCache runTimeAppCache = RuntimeAppCache.getInstance();
		runTimeAppCache.resetConfig();
		runTimeAppCache.resetHomePageCache();
		runTimeAppCache.clearTopicCategories();
		runTimeAppCache.clearSavedArticles();
	}

	public static UserManager getInstance() {
		return SingletonHolder.instance;
	}

	@Nullable
	public User getUser(Context context) {
		// The cached user wins without touching preferences. With no cache and a null context,
		// null comes back without a read.
		if (this.user != null) {
			return this.user;
		}
		if (context == null) {
			return null;
		}
		SharedPreferences preferences = context.getSharedPreferences("userFile", Context.MODE_PRIVATE);
		String userJSON = preferences.getString("prefUserJSON", null);
		if (userJSON != null) {
			try {
				// On a parse error the field stays null, so null is returned and the next call
				// tries again.
				this.user = User.fromJson(userJSON);
			} catch (JSONException e) {
				Log.verbose("UserManager", "Could not retrieve user from UserManager.", e);
				Log.error("UserManager", e.getLocalizedMessage());
			}
		}
		return this.user;
	}

	public void setUser(Context context, User user) {
		this.user = user;
		String userJSON = user.toJSON();

		SharedPreferences preferences = context.getSharedPreferences("userFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// apply writes to disk in the background, while the in-memory field is already set.
		editor.putString("prefUserJSON", userJSON);
		editor.apply();
	}

	public boolean isInCategory(Context context, User.UserCategory category) {
		User user = getUser(context);
		// A signed-out user counts as CATEGORY_1 and no other category.
		if (user == null && category == User.UserCategory.CATEGORY_1) {
			return true;
		}
		return getUser(context) != null ? getUser(context).getCategory() == category : false;
	}

	public Map<String, String> getUserTokenHeader(Context context) {
		User user = getUser(context);
		if (user != null) {
			return user.getUserTokenHeader();
		}
		// Null when no user is signed in or stored.
		return null;
	}

	/**
	 * The JVM initializes this class once on first use, so the instance is created once even when
	 * several threads call getInstance.
	 */
	static class SingletonHolder {
		public static final UserManager instance = new UserManager();

		private SingletonHolder() {
		}
	}
}
