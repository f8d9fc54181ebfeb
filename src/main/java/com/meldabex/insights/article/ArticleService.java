package com.meldabex.insights.article;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.meldabex.insights.article.event.TaskComplete;
import com.meldabex.insights.article.task.ArticleTask;
import com.meldabex.insights.article.task.ClearAllCacheTask;
import com.meldabex.insights.article.task.DownloadArticleTask;
import com.meldabex.insights.article.task.VacuumCacheTask;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.ItemType;
import com.meldabex.insights.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Intents are turned into tasks posted on EventBus. This subscriber keeps them in two queues keyed
 * by task id and runs one at a time, draining the high-priority queue first.
 */
public class ArticleService extends JobIntentService {

    private static final String TAG = "ArticleService";
    /**
     * Insertion order makes the oldest entry run first. Putting an id that is already queued
     * replaces its task but keeps its place in line.
     */
    private LinkedHashMap<String, ArticleTask> highPriorityQueue = new LinkedHashMap<>();
    private LinkedHashMap<String, ArticleTask> normalQueue = new LinkedHashMap<>();

    private ArticleTask currentTask;
    private boolean registered;

    /**
     * Key which is used to separate out whether an Article download
     * is actually for an article or for a blog.
     */
    public static final String EXTRA_TASK_BLOG = "extraTaskBlog";

    private void handleIntent(@NonNull Intent intent) {
        Log.debug(TAG, "runService()");
        //Figure out who called and respond accordingly
        if(!registered){
            EventBus.getDefault().register(this);
            registered = true;
        }
        // Only the first matching extra is handled per intent.
        if ((intent != null) && intent.hasExtra("extraTask")) {
            final String articleId = intent.getStringExtra("extraTask");
            // Argument order selects the meaning of the boolean. Before the priority it marks a
            // blog; after it, it is the reading-list flag.
            addDownloadTask(new DownloadArticleTask(articleId, Priority.HIGH, false));
        } else if ((intent != null) && intent.hasExtra(EXTRA_TASK_BLOG)) {
            final String articleId = intent.getStringExtra(EXTRA_TASK_BLOG);
            addDownloadTask(new DownloadArticleTask(articleId, true, Priority.HIGH));
        } else if ((intent != null) && intent.hasExtra("extraStubList")) {
            final ArrayList<ArticleStub> stubList = (ArrayList<ArticleStub>) intent.getSerializableExtra("extraStubList");

            /*
            For each of our stubs, determine what type of article it is, pull the given id
            and add a download task for it, marking blogs as such.
             */
            for(final ArticleStub articleStub : stubList){
                final DownloadArticleTask task = (articleStub.getType() == ItemType.BLOG
                    ? new DownloadArticleTask(articleStub.getString("id"), true, Priority.NORMAL)
                    : new DownloadArticleTask(articleStub.getString("id"), Priority.NORMAL, false));
                addDownloadTask(task);
            }
        } else if ((intent != null) && intent.hasExtra("extraTaskList")) {
            final List<String> articleIds = (ArrayList<String>) intent.getSerializableExtra("extraTaskList");
            final boolean addToReadingList = intent.getBooleanExtra("extraAddToReadingList", false);
            for (String id : articleIds) {
                addDownloadTask(new DownloadArticleTask(id, Priority.NORMAL, addToReadingList));
            }
        } else if ((intent != null) && intent.hasExtra("extraClearAllCahced")) {
            // Cache tasks go through the same queue as downloads instead of running here.
            EventBus.getDefault().post(new ClearAllCacheTask());
        } else if ((intent != null) && intent.hasExtra("extraVacuumCache")) {
            EventBus.getDefault().post(new VacuumCacheTask());
        }
    }

    /**
     * This peeks without removing. The task stays queued until its TaskComplete removes it, which
     * keeps onHandleWork waiting. Returns null on an empty queue.
     */
    private ArticleTask pollNextTask(LinkedHashMap<String, ArticleTask> queue) {
        Log.debug(TAG, "getNextTask()");
        for (Map.Entry<String, ArticleTask> entry : queue.entrySet()) {
            return entry.getValue();
        }
        return null;
    }

    private synchronized void processQueue() {
        Log.debug(TAG, "processQueue()");
        // Only one task runs at a time. currentTask is cleared only in onEvent(TaskComplete).
        if (currentTask == null) {
            Log.debug(TAG, "Current task finished...");
            ArticleTask task = pollNextTask(highPriorityQueue);
            if (task == null) {
                task = pollNextTask(normalQueue);
                if (task instanceof VacuumCacheTask) {
                    Log.debug(TAG, "Starting VacuumCacheTask...");
                } else if (task instanceof ClearAllCacheTask) {
                    Log.debug(TAG, "Starting ClearAllCacheTask...");
                } else if (task instanceof DownloadArticleTask) {
                    Log.debug(TAG, "Starting DownloadArticleTask...");
                }
            }
            if (task != null) {
                this.currentTask = task;
                task.execute();
            }
        }
    }

    /**
     * Starts the service to clear all cache.
     *
     * @param context Context to access the local file system.
     */
    public static void clearAllCache(final Context context) {
        Log.debug(TAG, "clearAllCache()");
        Intent intent = new Intent(context, ArticleService.class);
        intent.putExtra("extraClearAllCahced", true);
        // Every enqueueWork call for this service uses the same job id, as JobIntentService
        // requires for one class.
        enqueueWork(context, ArticleService.class, 1233312223, intent);
    }

    /**
     * Starts the service so that it may download a list of article assets.
     *
     * @param context  Context to access the local file system.
     * @param articles List of Article ids whose assets will be downloaded locally.
     */
    public static void downloadArticles(final Context context, final ArrayList<String> articles, boolean addToReadingList) {
        Log.debug(TAG, "downloadArticles()");

        Intent intent = new Intent(context, ArticleService.class);
        intent.putExtra("extraTaskList", articles);
        // The extra is set only when true. The reader defaults it to false.
        if (addToReadingList) intent.putExtra("extraAddToReadingList", true);
        enqueueWork(context, ArticleService.class, 1233312223, intent);
    }

    /**
     * Starts the ArticleService in order to handle downloading a list of Article
     * item for the user.
     *
     * @param context     Current Context.
     * @param stubList    A list of ItemStub objects whose assets will be downloaded locally.
     * @param addToReadingList True if the list should be added to the reading list.
     */
    public static void downloadArticles(final Context context, final List<ArticleStub> stubList, boolean addToReadingList) {
        Log.debug(TAG, "downloadArticles()");
        // A null or empty list enqueues nothing.
        if (stubList == null || stubList.size() == 0) {
            return;
        }

        ArrayList<String> stubListIds = new ArrayList<>();
        for (ArticleStub stub : stubList) {
            // Only ids are forwarded, so stubs go through extraTaskList and are queued as non-blog
            // downloads.
            stubListIds.add((stub.getString("id")));
        }

        downloadArticles(context, stubListIds, addToReadingList);
    }

    /**
     * Starts the service to vacuum the cache.
     *
     * @param context Context to access the local file system.
     */
    public static void vacuumCache(final Context context) {
        Log.debug(TAG, "vacuumCache()");
        Intent intent = new Intent(context, ArticleService.class);
        intent.putExtra("extraVacuumCache", true);
        enqueueWork(context, ArticleService.class, 1233312223, intent);
    }

    /**
     * Posts a download task to the event bus.
     */
    public void addDownloadTask(DownloadArticleTask task) {
        Log.debug(TAG, "addDownloadTask()");
        // Queue changes happen in onEventAsync, under the service monitor, not on the caller's
        // thread.
        EventBus.getDefault().post(task);
    }

    @Override
    public void onCreate() {
        Log.debug(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG, "onDestroy()");
        super.onDestroy();
        registered = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public synchronized void onEvent(TaskComplete task) {
        Log.debug(TAG, "onEvent()");
        if (!removeTask(highPriorityQueue, task.getTask())) {
            removeTask(normalQueue, task.getTask());
        }
        currentTask = null;
        processQueue();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public synchronized void onEventAsync(final ArticleTask task) {
        Log.debug(TAG, "onEventAsync()");

        // This empties both queues, but the clear task itself is still queued below. A task
        // already running is not affected.
        if ("clearTaskId".equals(task.getId())) {
            highPriorityQueue.clear();
            normalQueue.clear();
        }

        final String id = task.getId();

        switch (task.getPriority()) {
            case HIGH:
                // A high-priority request displaces a normal entry with the same id, so the
                // article is not downloaded twice.
                highPriorityQueue.put(id, task);
                if (normalQueue != null) normalQueue.remove(id);
                break;

            case NORMAL:
            default:
                // Get the current queue item if one exists.
                final ArticleTask currentQueueTask = normalQueue.get(id);
                /*
                 Don't add a duplicate download task to the normal queue if the one
                 already queued has the reading list enabled.
                 */
                if (highPriorityQueue.get(id) == null
                        && !(task instanceof DownloadArticleTask && currentQueueTask != null
                        && currentQueueTask instanceof DownloadArticleTask
                        && ((DownloadArticleTask) currentQueueTask).isReadingListEnabled())) {
                    normalQueue.put(id, task);
                }
                break;
        }

        processQueue();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.debug(TAG, "onHandleWork()");
        handleIntent(intent);
        // The queue runs on EventBus threads: the job (and this subscriber) must live until it has drained.
        try {
            do {
                Thread.sleep(500);
            } while (currentTask != null || !highPriorityQueue.isEmpty() || !normalQueue.isEmpty());
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The wait then ends even if tasks remain queued.
            Thread.currentThread().interrupt();
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean removeTask(LinkedHashMap<String, ArticleTask> queue, ArticleTask task) {
        Log.debug(TAG, "remove()");
        int size = queue.size();

        // Returns false on an empty queue or when neither the id nor the task is present, which
        // sends the caller on to the next queue.
        if (size > 0 && (queue.containsValue(task) || queue.containsKey(task.getId()))) {
            String taskId = task.getId();

            Log.verbose(TAG, "Removing " + taskId + " from queue");
            queue.remove(taskId);

            // True only when neither the id nor an equal task remains in the map.
            boolean remove = !(queue.containsKey(taskId) || queue.containsValue(task));

            if (!remove) {
                Log.verbose(TAG, "Not removed...WTF?");
                // Rebuilding from a copy keeps the order of the remaining entries.
                LinkedHashMap<String, ArticleTask> inMap = new LinkedHashMap<>(queue);
                queue.clear();

                for (String key : inMap.keySet()) {
                    if (!key.equals(taskId)) {
                        queue.put(key, inMap.get(key));
                    }
                }

                remove = !(queue.containsKey(taskId) || queue.containsValue(task));
            }

            Log.verbose(TAG, "Is " + taskId + " removed? " + remove);

            return remove;
        }

        return false;
    }
}
