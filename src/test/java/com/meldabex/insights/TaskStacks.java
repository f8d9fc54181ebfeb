package com.meldabex.insights;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts a TaskStackBuilder's stack as the system does: only its top activity is created (the ones below it are created
 * when the user goes back). Robolectric drops {@code startActivitiesAsUser}, so without this AppDriver.follow never
 * sees them. Use with {@code @Config(shadows = TaskStacks.class)}.
 */
@Implements(TaskStackBuilder.class)
public class TaskStacks {

    @RealObject
    private TaskStackBuilder builder;

    @Implementation
    protected void startActivities(Bundle options, UserHandle userHandle) {
        // TaskStackBuilder keeps the context it was built with in the private field
        // mSourceContext, which is read through reflection.
        Context context = ReflectionHelpers.getField(builder, "mSourceContext");
        Intent[] intents = builder.getIntents();
        // Only the last intent, the top of the stack, is started. A builder with no intents throws
        // ArrayIndexOutOfBoundsException.
        context.startActivity(intents[intents.length - 1], options);
    }
}
