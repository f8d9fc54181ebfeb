// Records the app's handled exceptions, breadcrumbs and network statistics into their event stores on disk,
// and sends the stored user flows to the intake host through a DataSender.
package com.crittercism.internal;

import java.io.File;
import java.util.concurrent.Executors;

public class EventRecorder {
    public static final AppConfig.BooleanSettingKey USER_FLOWS_ENABLED = new AppConfig.BooleanSettingKey("userFlowsEnabled", true);
    /**
     * These are the setting keys handed to the user-flow sender; their defaults are enabled, no
     * delay and no previous send.
     */
    public static final AppConfig.LongSettingKey USER_FLOWS_SEND_DELAY = new AppConfig.LongSettingKey("userFlowsSendDelay", 0L);
    public static final AppConfig.LongSettingKey USER_FLOWS_LAST_SEND = new AppConfig.LongSettingKey("userFlowsLastSend", 0L);

    private final ClientConfig clientConfig;
    /**
     * These settings belong to this recorder and are shared by the user-flow sender, its request
     * factory and each snapshot taken by clientState.
     */
    private final AppConfig appConfig = new AppConfig();
    public final EventStore crashes;
    public final EventStore breadcrumbs;
    public final EventStore network;
    public final EventStore userFlows;
    public final DataSender userFlowSender;

    public EventRecorder(File directory, ClientConfig clientConfig, AppInfo appInfo) {
        this.clientConfig = clientConfig;
        // Each kind of event gets its own subdirectory of the given directory and its own codec,
        // so the files in a store are written and read by one codec.
        crashes = new EventStore(new File(directory, "crashes"), new CrashEvent.CrashEventCodec());
        breadcrumbs = new EventStore(new File(directory, "breadcrumbs"), new BreadcrumbEvent.BreadcrumbCodec());
        network = new EventStore(new File(directory, "network"), new NetEvent.NetEventCodec());
        userFlows = new EventStore(new File(directory, "userflows"), new UserFlowEvent.UserFlowCodec(appInfo));
        userFlowSender = new DataSender(appInfo, Executors.newSingleThreadScheduledExecutor(), Executors.newSingleThreadExecutor(),
                new RequestSender(), userFlows, new UserFlowRequestFactory(clientConfig, appConfig), "user flows",
                appConfig, USER_FLOWS_ENABLED, USER_FLOWS_SEND_DELAY, USER_FLOWS_LAST_SEND);
        userFlowSender.setPaused(false);
    }

    /**
     * A new builder per call copies the settings at that moment, so each event keeps the values
     * current when it was logged.
     */
    private ClientState clientState() {
        return new ClientState.ClientStateBuilder().withClientConfig(clientConfig).withAppConfig(appConfig).build();
    }

    public void logHandledException(Throwable throwable) {
        // The thread id is taken here, so it names the thread that called logHandledException,
        // which need not be the one that threw.
        crashes.add(new CrashEvent.CrashEventBuilder().setAppState(clientConfig).setSessionState(appConfig)
                .setThrowable(throwable).setErredThread(Thread.currentThread().getId()).build(clientState()));
    }

    public void leaveBreadcrumb(String breadcrumb) {
        breadcrumbs.add(BreadcrumbEvent.builder().setAppState(clientConfig).setSessionState(appConfig)
                .setBreadcrumbType(BreadcrumbEvent.BreadcrumbType.USER).setName(breadcrumb).build());
    }

    /** Network statistics of a finished request (see BreadcrumbEvent.EventType for the kinds) become a NetEvent. */
    public void record(BreadcrumbEvent stats, int eventType) {
        // The URL falls back to the request path when the stats carry none. Start time is end time
        // minus latency: a timestamp of 10,000 ms and a latency of 250 ms give a start of 9,750
        // and an end of 10,000.
        network.add(new NetEvent(stats.timestampMillis, clientState(),
                stats.getUrl() != null ? stats.getUrl() : stats.details.path, stats.httpMethod,
                stats.timestampMillis - stats.latency, stats.timestampMillis, stats.responseBytes, stats.requestBytes, stats.statusCode));
    }
}
