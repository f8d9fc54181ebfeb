// Stand-in for GroundControl (com.bottlerocketstudios.groundcontrol), a library no registry serves here:
// runs agents on background threads, caches their results per unique identifier, coalesces concurrent
// runs of the same identifier and hands results/progress to listeners on the main or a background thread.
package com.bottlerocketstudios.groundcontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.bottlerocketstudios.groundcontrol.agent.AbstractAgent;
import com.bottlerocketstudios.groundcontrol.listener.AgentListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AgentExecutor {

    private static final String TAG = "AgentExecutor";
    private static final int MAX_CACHE_ENTRIES = 64;
    private static AgentExecutor sDefault;

    private final ExecutorService mBackground = Executors.newCachedThreadPool();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Tie<?, ?>> mRunning = new HashMap<>();
    private final Map<String, Object[]> mCache = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > MAX_CACHE_ENTRIES;
        }
    };

    public static synchronized AgentExecutor getDefault() {
        if (sDefault == null) {
            sDefault = new AgentExecutor();
        }
        return sDefault;
    }

    /** Runs the agent (or joins a running one with the same identifier, or answers from the cache). */
    @SuppressWarnings("unchecked")
    public <R, P> String runAgent(final AbstractAgent<R, P> agent, AgentListener<R, P> listener, boolean uiCallback,
                                  long maxCacheAgeMs, boolean bypassCache) {
        final String id = agent.getUniqueIdentifier();
        final Tie<R, P> tie;
        Tie<R, P> running;
        synchronized (this) {
            Object[] cached = mCache.get(id);
            if (!bypassCache && maxCacheAgeMs > 0 && cached != null
                    && SystemClock.elapsedRealtime() - (Long) cached[0] <= maxCacheAgeMs) {
                final R result = (R) cached[1];
                final AgentListener<R, P> l = listener;
                if (l != null) {
                    post(uiCallback, () -> l.onCompletion(id, result));
                }
                return id;
            }
            running = (Tie<R, P>) mRunning.get(id);
            if (running != null) {
                running.add(listener, uiCallback);
                tie = null;
            } else {
                tie = new Tie<>(agent);
                tie.add(listener, uiCallback);
                mRunning.put(id, tie);
            }
        }
        if (running != null) {
            running.agent.onProgressUpdateRequested();
            return id;
        }
        agent.setAgentListener(tie);
        mBackground.execute(() -> {
            try {
                agent.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "Agent " + id + " failed", e);
                tie.onCompletion(id, null);
            } finally {
                synchronized (AgentExecutor.this) {
                    if (mRunning.get(id) == tie) {
                        mRunning.remove(id);
                    }
                }
            }
        });
        return id;
    }

    private void post(boolean uiCallback, Runnable runnable) {
        if (uiCallback) {
            mUiHandler.post(runnable);
        } else {
            mBackground.execute(runnable);
        }
    }

    /** The agent's own listener: fans the result and progress out to every caller that joined. */
    private class Tie<R, P> implements AgentListener<R, P> {
        final AbstractAgent<R, P> agent;
        private final List<AgentListener<R, P>> mListeners = new ArrayList<>();
        private final List<Boolean> mUi = new ArrayList<>();
        private boolean mDone;

        Tie(AbstractAgent<R, P> agent) {
            this.agent = agent;
        }

        synchronized void add(AgentListener<R, P> listener, boolean uiCallback) {
            if (listener != null) {
                mListeners.add(listener);
                mUi.add(uiCallback);
            }
        }

        @Override
        public void onCompletion(final String agentIdentifier, final R result) {
            List<AgentListener<R, P>> listeners;
            List<Boolean> ui;
            synchronized (AgentExecutor.this) {
                synchronized (this) {
                    if (mDone) {
                        return;
                    }
                    mDone = true;
                    if (mRunning.get(agentIdentifier) == this) {
                        mRunning.remove(agentIdentifier);
                    }
                    if (result != null) {
                        mCache.put(agentIdentifier, new Object[]{SystemClock.elapsedRealtime(), result});
                    }
                    listeners = new ArrayList<>(mListeners);
                    ui = new ArrayList<>(mUi);
                }
            }
            for (int i = 0; i < listeners.size(); i++) {
                final AgentListener<R, P> l = listeners.get(i);
                deliver(ui.get(i), () -> l.onCompletion(agentIdentifier, result));
            }
        }

        @Override
        public void onProgress(final String agentIdentifier, final P progress) {
            List<AgentListener<R, P>> listeners;
            List<Boolean> ui;
            synchronized (this) {
                if (mDone) {
                    return;
                }
                listeners = new ArrayList<>(mListeners);
                ui = new ArrayList<>(mUi);
            }
            for (int i = 0; i < listeners.size(); i++) {
                final AgentListener<R, P> l = listeners.get(i);
                deliver(ui.get(i), () -> l.onProgress(agentIdentifier, progress));
            }
        }

        private void deliver(boolean uiCallback, Runnable runnable) {
            if (uiCallback) {
                mUiHandler.post(runnable);
            } else {
                runnable.run(); // on the agent's background thread
            }
        }
    }
}
