/*
 * Keeps one process-wide navigation record that decides how activities are launched and how Back
 * and Up clean up after them. startActivityCustom remembers the last requested class and extras so
 * that a repeated hamburger-menu request can be dropped. It also sends the ON_HOME or ON_HAMBURGER
 * broadcast and finishes certain launching activities before starting the next one. handleBack and
 * handleUp clear that record, and when leaving SearchActivity they also clear the search fields,
 * which search screens otherwise read and write through the getters and setters.
 */
package com.meldabex.insights;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldabex.ToggleManager;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.TopicsActivity;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;
import com.meldabex.insights.search.SearchActivity;
import com.meldabex.insights.util.Log;

public class CustomBackStack {

    /**
     * Search screen state kept across activity launches; resetSearchTerms sets the strings to
     * null, the flags to false, and position and index to -1.
     */
    private String searchQuery;
    private String searchFilter;
    private boolean searchRefined;
    private boolean searchActive;

    private int searchPosition;
    private int searchIndex;

    /**
     * Class and extras of the previous startActivityCustom call, compared with the next call by
     * isRedundantNavRequest; both are null after any reset.
     */
    private Class lastActivityClass;
    private Bundle lastExtras;

    private CustomBackStack(){}

    /**
     * When non-null, its expandedSectionMap and currentArticleId entries are copied into every
     * HomeActivity launch.
     */
    private Bundle sectionState;

    /**
     * The JVM initializes the holder only on first access, so the single instance is created
     * lazily and exactly once.
     */
    static class SingletonHolder {
        public static final CustomBackStack instance = new CustomBackStack();

        private SingletonHolder() {}
    }

    public static CustomBackStack getInstance(){
        return SingletonHolder.instance;
    }

    private void resetSearchTerms(){
        Log.debug("CustomBackStack", "resetSearchTerms()");
        searchQuery = null;
        searchFilter = null;
        searchPosition = -1;
        searchIndex = -1;
        searchActive = false;
        searchRefined = false;
    }

    private void resetLastSection(){
        Log.debug("CustomBackStack", "resetLastSection()");
        lastExtras = null;
        lastActivityClass = null;
    }

    /**
     * Does nothing for a non-Activity context. An AccountActivity not opened from onboarding is
     * finished only while its visible fragment extra is "fragSignIn". Every Activity clears the
     * last-section record, so the next launch is never treated as redundant.
     */
    public void handleBack(Context context) {
        Log.debug("CustomBackStack", "handleBack()");
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            Bundle extras = activity.getIntent().getExtras();
            if (activity instanceof AccountActivity && extras != null && !extras.getBoolean("fromOnBoarding", false)) {
                if ("fragSignIn".equals(extras.get("extraVisibleFrag"))) {
                    activity.finish();
                }
            }
            if (activity instanceof SearchActivity) {
                resetSearchTerms();
            }
            resetLastSection();
        }
    }

    /**
     * Same clean-up as handleBack, but TopicsActivity is finished outright; the context is cast
     * without a check, so it must be an Activity.
     */
    public void handleUp(Context context){
        Log.debug("CustomBackStack", "handleUp()");
        Activity activity = (Activity) context;
        if(activity instanceof SearchActivity){
            resetSearchTerms();
        }
        if(activity instanceof TopicsActivity){
            activity.finish();
        }
        resetLastSection();
    }

    public int getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(int tabIndex) {
        this.searchIndex = tabIndex;
    }

    /**
     * Both bundles must be non-null and the same size, otherwise the result is false. A null value
     * in first matches only when second maps the same key to null, because get alone cannot tell a
     * missing key from a null value. Example: {a=1} against {b=1} has equal sizes, but
     * second.get("a") is null, and 1.equals(null) gives false.
     */
    private boolean equalBundles(Bundle first, Bundle second){
        Log.debug("CustomBackStack", "equalBundles()");
        if(first != null && second != null && first.size() == second.size()) {
            for (String key : first.keySet()) {
                Object firstValue = first.get(key);
                Object secondValue = second.get(key);
                if(firstValue instanceof Bundle && secondValue instanceof Bundle &&
                        !equalBundles((Bundle) firstValue, (Bundle) secondValue)) {
                    return false;
                }
                else if(firstValue == null){
                    if(!(secondValue == null && second.containsKey(key))){
                        return false;
                    }
                }
                else if (!firstValue.equals(secondValue)) {
                    return false;
                }
            }
        }
        else{Log.debug("CustomBackStack", "equalBundles() - " + ((first == null || second == null) ? "null bundles" : "Unequal Sizes")); return false;}
        return true;
    }
	
    public void startActivityCustom(Class activityClass, Bundle extras, Context context) {
        Log.debug("CustomBackStack", "startActivityCustom()");
        // Redundancy is judged against the previous request before the record is overwritten; the
        // record is updated even when the request is dropped.
        boolean isRedundant = isRedundantNavRequest(activityClass, extras);
        lastActivityClass = activityClass;
        lastExtras = extras;
        if(!isRedundant) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(context, activityClass);
            // onHome finishes the current activity and clears the record that was just stored, so
            // a Home launch is never compared with the next request.
            if (activityClass.equals(HomeActivity.class) || activityClass.equals(HomeContainerActivity.class)) {
                onHome(activity);
            }
            // A non-null caller Bundle is the same object held in lastExtras, so any Home section
            // keys added below also appear there.
            if(extras == null) extras = new Bundle();
            Log.debug("CustomBackStack", "updateExtrasForClass()");
            if(activityClass.equals(HomeActivity.class) && sectionState != null){
                extras.putSerializable("expandedSectionMap", sectionState.getSerializable("expandedSectionMap"));
                extras.putString("currentArticleId", sectionState.getString("currentArticleId"));
            }
            intent.putExtras(extras);
            if (extras.getBoolean("hamburger", false)) {
                onHamburger(activity);
            }
            // BootStrapActivity always closes itself, AccountActivity only when opened from
            // onboarding, and TopicsActivity only during initial setup; each finish happens before
            // startActivity.
            if (context instanceof BootStrapActivity) {
                activity.finish();
            }else if(context instanceof AccountActivity){
                Bundle accountExtras = activity.getIntent().getExtras();
                if(accountExtras != null && accountExtras.getBoolean("fromOnBoarding", false))
                    activity.finish();
            }else if(context instanceof TopicsActivity){
                Bundle topicsExtras = activity.getIntent().getExtras();
                if(topicsExtras != null && topicsExtras.getBoolean("extraInitSetup", false))
                    activity.finish();
            }
            activity.startActivity(intent);
        }
    }

    public void setSearchRefined(boolean searchRefined){
        this.searchRefined = searchRefined;
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter;
    }

    public void setSearchPosition(int searchPosition) {
        this.searchPosition = searchPosition;
    }

    public int getSearchPosition() {
        return searchPosition;
    }

    public boolean isSearchRefined() {
        return searchRefined;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    /**
     * Home targets go through startActivityCustom, switching to HomeContainerActivity when
     * BottomNavigationToggle is enabled. Any other target is started on top of a rebuilt stack
     * headed by the matching home activity, so Back leads home; this path leaves the last-section
     * record untouched.
     */
    public void startActivityWithParentStack(Class<? extends Activity> activityClass, Bundle extras,
                                             Context context){
        if(activityClass.equals(HomeActivity.class) || activityClass.equals(HomeContainerActivity.class)) {
            // go up to the AppHome
            startActivityCustom(ToggleManager.getInstance().isEnabled("BottomNavigationToggle") ? HomeContainerActivity.class : activityClass, extras, context);
        } else {
            Activity activity = (Activity) context;
            Intent intent = new Intent(context, activityClass);
            if(extras != null) intent.putExtras(extras);
            Class parentActivityClass = ToggleManager.getInstance().isEnabled("BottomNavigationToggle") ? HomeContainerActivity.class : HomeActivity.class;
            Intent upIntent = new Intent(activity, parentActivityClass);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            TaskStackBuilder builder = TaskStackBuilder.create(activity);
            // addNextIntentWithParentStack also inserts any parents declared for the home
            // activity; the target is added last so that it ends up on top.
            builder.addNextIntentWithParentStack(upIntent);
            builder.addNextIntent(intent);
            builder.startActivities();
        }
    }

    /**
     * Equal extras alone are not enough; the hamburger flag must be true. equalBundles returns
     * false for null extras, so getBoolean is never reached with null.
     */
    private boolean isRedundantNavRequest(Class activityClass, Bundle extras){
        Log.debug("CustomBackStack", "isRedundantNavRequest()");
        return activityClass.equals(lastActivityClass) &&
                equalBundles(lastExtras, extras) &&
                extras.getBoolean("hamburger"); // ignore if same activity & data for hamburger
    }

    private void onHome(Activity activity){

        Log.debug("CustomBackStack", "onHome()");
        Intent intent = new Intent();
        intent.setAction("com.meldabex.insights.ON_HOME");
        activity.sendBroadcast(intent);

        activity.finish();

        resetLastSection();
    }

    private void onHamburger(Activity activity){

        Log.debug("CustomBackStack", "onHamburger()");
        Intent intent = new Intent();
        intent.setAction("com.meldabex.insights.ON_HAMBURGER");
        activity.sendBroadcast(intent);
    }
}
