/*
 * Builds one HTTP request whose protobuf payload carries a batch of user flow events, or returns
 * null and logs the reason. The protocol-version check and the host URL must both pass before
 * anything is built. Each UserFlowEvent is flattened into a single attribute map of app tags, flow
 * attributes and device attributes. EventMessageUtils.toValueFields turns that map into typed
 * fields, and the result is wrapped in an Event with its UUID extension and end-time timestamp.
 * After every event is assembled, the same sent_at instant is stamped on all of them before the
 * Events payload is attached.
 */
package com.crittercism.internal;

import com.crittercism.pblf.EventMessage;
import com.crittercism.pblf.EventMessage.Event;
import com.crittercism.pblf.EventMessage.Events;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// Builds the request that reports user flow data to the API server
public final class UserFlowRequestFactory extends PayloadSender {
    /**
     * Supplies the supported-protocol-version expression read on each transmit call.
     */
    private AppConfig config;

    public UserFlowRequestFactory(ClientConfig settings, AppConfig config) {
        super(settings);
        this.config = config;
    }

    /**
     * @return request carrying the user flows, or null if it cannot be built yet
     */
    @Override
    public final HttpRequest transmit(AppInfo appInfo, List userFlows) throws MalformedURLException {
        // The protocol check runs first, so an unsupported configuration returns null even when a
        // host URL is present.
        String protocolVersionsRegex = config.getString(AppConfig.SUPPORTED_PROTOCOL_VERSIONS);
        ProtocolSupport support = new ProtocolSupport(protocolVersionsRegex);
        CrittercismLog.debug("supported protocol versions: " + protocolVersionsRegex);

        String errorReason = null;
        if (!support.isSupported) {
            errorReason = "no protocol version supported: " + protocolVersionsRegex;
        } else if (appInfo.hostUrl == null) {
            errorReason = "no hostname for generic user flow events; will try reporting again later";
        }  else {
            // A spec starting with "/" replaces the host URL's whole path when resolved against
            // it; a malformed result throws MalformedURLException to the caller.
            URL uri = new URL(appInfo.hostUrl, "/api/v2/protocol/event/u/apteligent");

            Map<String, String> headers = ProtocolHeaders.create(settings);

            ProtobufRequest.HttpRequestBuilder requestBuilder = new ProtobufRequest.HttpRequestBuilder();
            requestBuilder.url = uri;
            // withHeaders returns the builder, so the result is reassigned.
            requestBuilder = requestBuilder.withHeaders(headers);

            List<Event.Builder> events = new ArrayList<Event.Builder>();

            // Unchecked cast: an element that is not a UserFlowEvent throws ClassCastException
            // here.
            for (UserFlowEvent userFlow : (List<UserFlowEvent>) userFlows) {
                long endTime = userFlow.endTime;
                Map<String, Object> event = new HashMap<String, Object>();
                //Tag Attributes
                Map<String, Object> tagsMap = new HashMap<String, Object>();
                tagsMap.put("app_id", userFlow.appInfo.appId);
                tagsMap.put("app_version", userFlow.appInfo.appVersion);
                tagsMap.put("app_version_code", userFlow.appInfo.appVersionCode);
                // UUID.fromString throws IllegalArgumentException on a malformed deviceUuid, which
                // aborts the whole batch.
                tagsMap.put("device_uuid", UUID.fromString(userFlow.appInfo.deviceUuid));
                tagsMap.put("device_model", userFlow.appInfo.deviceModel);
                tagsMap.put("library_version", userFlow.appInfo.libraryVersion);
                tagsMap.put("platform", "android");
                tagsMap.put("system_name", userFlow.appInfo.systemName);
                tagsMap.put("system_version", userFlow.appInfo.systemVersion);
                if(FileUtils.isNotEmpty(userFlow.appInfo.userName)){
                    tagsMap.put("user_name", userFlow.appInfo.userName);
                }
                if(FileUtils.isNotEmpty(userFlow.appInfo.appName)){
                    tagsMap.put("app_config_app_name", userFlow.appInfo.appName);
                }

                // The three groups use distinct keys, so merging them into one map overwrites
                // nothing.
                event.putAll(tagsMap);

                event.put("protocol_version", "2.3.0");
                Map<String, Object> userFlowAttrs = new HashMap<String, Object>();
                userFlowAttrs.put("rate", userFlow.rate);
                userFlowAttrs.put("user_flow_type", userFlow.flowType-1); //type had an offset of 1 so sending type-1
                userFlowAttrs.put("name", userFlow.name);
                userFlowAttrs.put("state", userFlow.state-1);
                userFlowAttrs.put("start_time", new Date(userFlow.startTime));
                userFlowAttrs.put("end_time", new Date(userFlow.endTime));
                userFlowAttrs.put("user_flow_timeout_millis", userFlow.timeoutMillis);
                Integer value = userFlow.value;
                if (value != null){
                    userFlowAttrs.put("value", value);
                }
                // Example: start 1000 and end 4500 give 3500; as a long it is boxed to Long and
                // stored as FieldLong.
                long elapsed_time_millis = userFlow.endTime - userFlow.startTime;
                userFlowAttrs.put("elapsed_time_millis", elapsed_time_millis);
                Long activeTimeMillis = userFlow.activeTimeMillis;
                if (activeTimeMillis != null){
                    userFlowAttrs.put("active_time_millis", activeTimeMillis);
                }
                UUID crashId = userFlow.crashId;
                if(crashId != null){
                    userFlowAttrs.put("crash_id", userFlow.crashId);
                }
                event.putAll(userFlowAttrs);

                // System Info and user device attributes
                Map<String, Object> systemAttrs = new HashMap<String, Object>();
                // Null device values such as carrier are dropped later by toValueFields, not sent
                // as empty fields.
                systemAttrs.put("carrier", userFlow.appInfo.carrier);
                systemAttrs.put("mcc", userFlow.appInfo.mcc);
                systemAttrs.put("mnc", userFlow.appInfo.mnc);
                systemAttrs.put("locale", userFlow.appInfo.locale);

                event.putAll(systemAttrs);

                UUID uuid = userFlow.uuid;
                EventMessage.EventExtension userFlowExtention = EventMessage.EventExtension.newBuilder()
                                                                                           .setUuid(EventMessageUtils.uuidToWrapper(uuid))
                                                                                           .build();

                // Each event is timestamped with its end time and keeps its builder open so
                // sent_at can be added afterwards.
                events.add(Event.newBuilder()
                                .setType("user_flow")
                                .setTimestamp(EventMessageUtils.millisToTimestamp(endTime))
                                .setExtension(userFlowExtention)
                                .putAllAttributes(EventMessageUtils.toValueFields(event)));

            }

            // Taken once after all events are assembled, so every event in the batch carries the
            // identical sent_at value.
            Date sentAt = new Date();
            Events.Builder builder = Events.newBuilder();
            for (Event.Builder event : events) {
                // Added after putAllAttributes, so this entry would replace any sent_at key coming
                // from the attribute map.
                event.putAttributes("sent_at", EventMessageUtils.dateToValueField(sentAt));
                builder.addEvents(event.build());
            }

            requestBuilder.payload = builder.build();
            HttpRequest request = requestBuilder.build();
            CrittercismLog.debug("created request for generic user flow events");
            return request;
        }

        // Reached only when the protocol check or the host URL check failed.
        CrittercismLog.debug(errorReason);
        return null;
    }
}
