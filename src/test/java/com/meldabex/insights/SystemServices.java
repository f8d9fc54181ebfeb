package com.meldabex.insights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Runs the app's services under Robolectric as the system does on API 26+ (Robolectric only records them).
 * JobIntentService work ({@code enqueueWork}) goes through JobScheduler: work for a service that is not running starts a
 * job (the service is created on the main thread unless it is still alive), a background thread hands each queued item,
 * including items enqueued meanwhile, to {@code onHandleWork}, and once the queue is empty the job ends and the service
 * is destroyed. IntentServices: {@link #runStartedServices()}. Use with {@code @Config(shadows = SystemServices.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class SystemServices extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * Maps each service class name to the intents still queued for its job. An entry exists only
     * while that job is running.
     */
    private static final Map<String, Queue<Intent>> running = new HashMap<>();
    /**
     * Maps each service class name to its created instance. It is kept until endJob destroys it,
     * so new work can reuse it.
     */
    private static final Map<String, ServiceController<? extends Service>> alive = new HashMap<>();
    private static Application application;

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        String service = job.getService().getClassName();
        Queue<Intent> queue;
        synchronized (running) {
            if (application != RuntimeEnvironment.getApplication()) { // a new test: jobs of the last one are not joined
                alive.values().forEach(last -> new Handler(Looper.getMainLooper()).post(last::destroy)); // nor left to handle events
                running.clear();
                alive.clear();
                application = RuntimeEnvironment.getApplication();
            }
            // A job is already running for this service, so the intent joins its queue. That job's
            // worker polls until the queue is empty, so no second job is started.
            queue = running.get(service);
            if (queue != null) {
                queue.add(work.getIntent());
                return JobScheduler.RESULT_SUCCESS;
            }
            // The queue is registered under the lock before runJob is posted, so work enqueued
            // before runJob runs joins this same queue.
            running.put(service, queue = new ArrayDeque<>());
            queue.add(work.getIntent());
        }
        Queue<Intent> work0 = queue;
        // Posted rather than run here because enqueue may be called off the main thread, and the
        // service is created on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> runJob(service, work0));
        return JobScheduler.RESULT_SUCCESS;
    }

    /** On the main thread: the service instance still alive, or a new one, handles the queue on a background thread. */
    @SuppressWarnings("unchecked")
    private static void runJob(String service, Queue<Intent> queue) {
        try {
            ServiceController<? extends Service> controller = alive.get(service);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(service)).create();
                alive.put(service, controller);
            }
            Service instance = controller.get();
            // onHandleWork is protected, so it is called through reflection. If the instance is
            // not a JobIntentService, invoke throws IllegalArgumentException.
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            new Thread(() -> {
                while (true) {
                    Intent next;
                    synchronized (running) {
                        // The poll and the removal of the entry happen in one locked step. enqueue
                        // therefore either adds to this queue before it empties, or finds no entry
                        // and starts a new job.
                        next = queue.poll();
                        if (next == null) {
                            running.remove(service, queue);
                            break;
                        }
                    }
                    try {
                        onHandleWork.invoke(instance, next);
                    } catch (ReflectiveOperationException e) {
                        // An exception from onHandleWork arrives as InvocationTargetException,
                        // which is wrapped here too. It ends this thread before endJob is posted.
                        throw new IllegalStateException(e);
                    }
                }
                // endJob is posted to the main thread, where the instance was created.
                new Handler(Looper.getMainLooper()).post(() -> endJob(service, instance));
            }, service).start();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The job is over: the service is destroyed unless new work for it has come in meanwhile. */
    private static void endJob(String service, Service instance) {
        synchronized (running) {
            // The service is kept in three cases: new work has started another job, a test switch
            // has already dropped it, or another instance now holds the slot.
            if (running.containsKey(service) || alive.get(service) == null || alive.get(service).get() != instance) {
                return;
            }
        }
        alive.remove(service).destroy();
    }

    /** True when no job is running. */
    public static boolean isIdle() {
        synchronized (running) {
            // A job that is posted but has not run yet already counts as running, because enqueue
            // registers its queue.
            return running.isEmpty();
        }
    }

    /** Runs the IntentServices the app has started since the last call, each on a new instance, in this thread. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        // Loops until Robolectric's started-service queue is empty, so services started while an
        // intent is handled also run in this call.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                // Started services that are not IntentServices are taken off the queue and
                // skipped.
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
