/*
 * Batches events from an EventStore and uploads them in the background, throttled so that sends
 * are at least a configured delay apart. Changes to the store, to settings, to network state or to
 * pause state all go through scheduleSend. scheduleSend puts sendPendingData on the scheduler only
 * when every gate is open and no earlier send is still queued or running. sendPendingData
 * serializes the stored events and hands the request to the executor. Each response decides
 * whether the events are removed, and the send re-arms itself if new data arrived in the meantime.
 * The last send time is saved in AppConfig, so the throttle reads it back on construction.
 */
package com.crittercism.internal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DataSender implements EventStore.StoreListener {
	public ConnectivityManager connectivityManager;
	public boolean allowMobileData = true;
	public Object networkCallback;
	private boolean enabled = false;
	/**
	 * Starts paused, so nothing is sent until setPaused(false) is called, even with data and
	 * network present.
	 */
	private boolean paused = true;
	private long sendDelay;
	private long lastSendTime = 0L;
	/**
	 * Volatile because the store listener, the worker threads and the network callback all read or
	 * write it without holding this object's lock.
	 */
	volatile boolean hasPendingData = false;

	public volatile ScheduledFuture scheduledSend;
	public volatile Future pendingSend;
	public volatile Future retrySend;

	final ScheduledExecutorService scheduler;
	private final ExecutorService executor;
	final RequestSender requestSender;
	EventStore eventStore;
	private PayloadSender serializer;
	private AppInfo appInfo;
	private AppConfig settings;
	private AppConfig.LongSettingKey lastSendKey;
	public ResponseListener listener;
	/**
	 * Turns setting changes into calls on the enclosing sender, matching each changed key by name
	 * against the keys given to the constructor; any other key is ignored.
	 */
	final class SettingListener implements AppConfig.SettingListener {

		private AppConfig.BooleanSettingKey enabledKey;
		private AppConfig.LongSettingKey delayKey;

		public SettingListener(AppConfig.BooleanSettingKey enabledKey, AppConfig.LongSettingKey delayKey) {
			this.enabledKey = enabledKey;
			this.delayKey = delayKey;
		}

		@Override
		public void onSettingChanged(AppConfig settings, String key) {
			if (enabledKey.getName().equals(key)) {
				setEnabled(settings.getBoolean(enabledKey));
			} else if (delayKey.getName().equals(key)) {
				setDelay(settings.getLong(delayKey), TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * A missing ConnectivityManager is treated as connected. No active network means offline.
	 * Otherwise the network must be connected and must be Wi-Fi unless mobile data is allowed.
	 */
	private boolean isNetworkAvailable() {
		if (connectivityManager == null) {
			return true;
		}

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}

		final int connType = networkInfo.getType();
		return networkInfo.isConnected()
			&& (allowMobileData || connType == ConnectivityManager.TYPE_WIFI);
	}

	public DataSender(AppInfo appInfo,
					  ScheduledExecutorService scheduler,
					  ExecutorService executorService,
					  RequestSender requestSender,
					  EventStore eventStore,
					  PayloadSender serializer,
					  String name,
					  AppConfig settings,
					  AppConfig.BooleanSettingKey enabledKey,
					  AppConfig.LongSettingKey remoteDelay,
					  AppConfig.LongSettingKey lastSendKey) {
		this.appInfo = appInfo;
		this.scheduler = scheduler;
		executor = executorService;
		this.requestSender = requestSender;
		this.eventStore = eventStore;
		this.serializer = serializer;
		eventStore.addListener(this);
		// Check for already stored events on the scheduler thread.
		scheduler.execute(new Runnable() {
			@Override
			public void run() {
				if (eventStore.hasEvents()) {
					hasPendingData = true;
				}
			}
		});

		this.settings = settings;
		this.lastSendKey = lastSendKey;
		// Read from the same key that sendPendingData writes, so the throttle takes account of
		// sends recorded there earlier.
		lastSendTime = settings.getLong(lastSendKey);
		sendDelay = settings.getLong(remoteDelay);
		enabled = settings.getBoolean(enabledKey);
		this.name = name;
		this.settings.listeners.add(new SettingListener(enabledKey, remoteDelay));
	}


	/**
	 * Returns null without scheduling unless the sender is enabled, unpaused, has pending data and
	 * has a network, and no scheduled or submitted send is still unfinished. The synchronized
	 * check-then-schedule keeps two sends from being queued at once.
	 */
	public final synchronized Future scheduleSend() {
		boolean scheduledIdle = scheduledSend == null || scheduledSend.isDone();
		boolean sendIdle = pendingSend == null || pendingSend.isDone();

		if (!(enabled && !paused && hasPendingData && isNetworkAvailable()) || !scheduledIdle || !sendIdle) {
			return null;
		}

		Runnable toRun = new Runnable() {
			@Override
			public void run() {
				sendPendingData();
				// Cleared only after the send returns, so a scheduleSend call made during the send
				// finds it busy and does nothing.
				DataSender.this.scheduledSend = null;
			}
		};
		try {
			this.scheduledSend = this.scheduler.schedule(toRun, this.getRemainingDelay(), TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException ree) {
			CrittercismLog.error("unable to schedule sending data", ree);
		}
		return this.scheduledSend;
	}

	@Override
	public final void onDataChanged() {
		// Set before calling scheduleSend, because scheduleSend returns early while this flag is
		// false.
		this.hasPendingData = true;
		scheduleSend();
	}

	public final synchronized void setDelay(long delay, TimeUnit unit) {
		sendDelay = unit.toMillis(delay);
	}

	public final synchronized void setPaused(boolean paused) {
		if (this.paused != paused) {
			this.paused = paused;

			if (!this.paused) {
				scheduleSend();
			}
		}
	}

	/**
	 * Only a change from disabled to enabled triggers a send attempt; disabling just stops later
	 * ones.
	 */
	final synchronized void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (this.enabled) {
				scheduleSend();
			}
		}
	}

	/**
	 * Subtracts the time since the last send from the configured delay, floored at zero. With a
	 * 60000 ms delay and a send 45000 ms ago, the result is 15000; if it was 70000 ms ago, the
	 * result is 0. If the last send time is not in the past, the full delay is used.
	 */
	private synchronized long getRemainingDelay() {
		long delay = sendDelay;
		long elapsed = System.currentTimeMillis() - lastSendTime;
		if (elapsed > 0) {
			delay -= elapsed;
			if (delay < 0) {
				delay = 0L;
			}
		}
		return delay;
	}

	final synchronized void sendPendingData() {
		if (paused || !isNetworkAvailable()) {
			return;
		}

		// The send time is recorded before the events are read, so an empty or failed attempt
		// still restarts the throttle window.
		long now = System.currentTimeMillis();
		settings.set(lastSendKey, now);
		lastSendTime = now;
		List<? extends Event> events = eventStore.getEvents();

		boolean oldHasRequests = hasPendingData;
		// Cleared here so that events added during the upload set it again and cause a follow-up
		// send.
		hasPendingData = false;
		if (events.size() == 0) {
			return;
		}

		final ProtocolHeaders request;
		try {
			request = serializer.transmit(appInfo, events);
		} catch (IOException ioe) {
			// An IO error occurred while building the request.
			// Discard all the events.
			for (Event event : events) {
				// A request that cannot be built would fail the same way on every retry, so these
				// events are dropped from the store.
				eventStore.discardEvent(event.getSequenceNumber());
			}
			return;
		}

		if (request == null) {
			// No request was built; keep the pending flag so a later send picks the events up.
			hasPendingData = oldHasRequests;
			return;
		}
		// The network call runs on the executor so that the scheduler thread and this lock are not
		// held while it runs.
		pendingSend = executor.submit(new Runnable() {
			@Override
			public void run() {
				Response response = requestSender.send(request);

				// Any 2xx counts as delivered. So does any other status from 1 to 499 unless the
				// exception was a socket timeout. A status of 0 or 500 and above leaves the events
				// in the store.
				if ((response.statusCode >= 200 && response.statusCode < 300)
					|| (response.statusCode > 0 && response.statusCode < 500 && !(response.exception instanceof SocketTimeoutException))) {
					// Removal runs on the scheduler thread, the same thread that does the startup
					// hasEvents check.
					retrySend = scheduler.submit(new Runnable() {
						@Override
						public void run() {
							eventStore.removeEvents(events);
							retrySend = null;
						}
					});

				}
				final DataSender sender = DataSender.this;
				if (sender.listener != null) {
					sender.listener.onResponse(response);
				}
				sender.pendingSend = null;
				// Set if onDataChanged fired while this upload was running; scheduleSend applies
				// the usual gates and delay.
				if (sender.hasPendingData) {
					sender.scheduleSend();
				}
			}
		});
	}

	// Name provided in constructor.
	private String name;

	@Override
	public final String toString() {
		return name;
	}

	public interface ResponseListener {
		void onResponse(Response response);
	}
}
