package com.meldabex.insights.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Gives SearchManager the searchable configs the system reads from the activities' {@code android.app.searchable}
 * meta-data (Robolectric answers null, so a SearchView never starts its search). Use with
 * {@code @Config(shadows = Searchables.class)}.
 */
@Implements(SearchManager.class)
public class Searchables {

    /**
     * Replaces SearchManager.getSearchableInfo for the shadowed tests.
     */
    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName componentName) throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // GET_META_DATA is needed for the activity info to carry the meta-data that
        // loadXmlMetaData reads.
        ActivityInfo activity = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
        // getActivityMetaData is not public API, so it is reached by reflection.
        return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, context),
                ClassParameter.from(org.xmlpull.v1.XmlPullParser.class, activity.loadXmlMetaData(context.getPackageManager(), "android.app.searchable")),
                ClassParameter.from(ComponentName.class, componentName));
    }
}
