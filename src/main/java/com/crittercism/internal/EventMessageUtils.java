/*
 * Converts between plain Java values and the protobuf EventMessage types, and renders an Events
 * message as readable text for debugging. On the Java side, times are millisecond longs or Dates
 * and UUIDs are UUID objects; in messages, they are seconds-plus-nanos Timestamps and pairs of
 * 64-bit halves. toValueFields turns a map of attribute objects into typed ValueFields and picks
 * the field from each value's runtime class. eventsToJson goes the other way: it picks which typed
 * getter to read by matching each attribute key against the static name sets and patterns declared
 * below. Each of those patterns is compiled from its set when the class initializes.
 */
package com.crittercism.internal;

import com.crittercism.pblf.EventMessage;
import com.crittercism.pblf.EventMessage.Events;
import com.crittercism.pblf.EventMessage.StringListWrapper;
import com.crittercism.pblf.EventMessage.UUIDWrapper;
import com.crittercism.pblf.EventMessage.ValueField;
import com.google.protobuf.Timestamp;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods for working with {@code EventMessage}s.
 */
public final class EventMessageUtils {

    /**
     * Equals 1000, the factor between Timestamp seconds and epoch milliseconds.
     */
    public static final long MILLIS_PER_SECOND = TimeUnit.SECONDS.toMillis(1);
    /**
     * Equals 1_000_000, the factor between Timestamp nanos and milliseconds.
     */
    public static final long NANOS_PER_MILLI = TimeUnit.MILLISECONDS.toNanos(1);

    /**
     * Reads a Timestamp back as epoch milliseconds; integer division drops sub-millisecond nanos,
     * so 5 s and 250_999_999 ns give 5000 + 250 = 5250.
     */
    private static long timestampToMillis(Timestamp ts) {
        long seconds = ts.getSeconds();
        int nanos = ts.getNanos();
        return (seconds * MILLIS_PER_SECOND) + (nanos / NANOS_PER_MILLI);
    }

    /**
     * Splits the UUID into its high and low 64-bit halves; eventsToJson rebuilds the same UUID
     * from these two values with new UUID(most, least).
     */
    public static EventMessage.UUIDWrapper uuidToWrapper(UUID uuid) {
        return EventMessage.UUIDWrapper.newBuilder()
            .setMostSignificantBits(uuid.getMostSignificantBits())
            .setLeastSignificantBits(uuid.getLeastSignificantBits())
            .build();
    }

    /**
     * Stores a Date's epoch milliseconds as a FieldDateTime; toValueFields uses it for Date
     * values, and the request factory uses it for the shared sent_at stamp.
     */
    public static ValueField dateToValueField(Date date) {
        return ValueField.newBuilder().setFieldDateTime(millisToTimestamp(date.getTime())).build();
    }

    /**
     * Inverse of timestampToMillis: 1500 ms gives 1 s and 500 * 1_000_000 = 500_000_000 ns.
     */
    public static Timestamp millisToTimestamp(long millis) {
        long seconds = millis / MILLIS_PER_SECOND;
        // Java's / and % truncate toward zero, so -1500 ms gives -1 s and -500_000_000 ns;
        // timestampToMillis still turns that pair back into -1500. The int cast cannot overflow
        // because a remainder below 1000 in magnitude keeps the product under one billion.
        int nanos = (int) ((millis % MILLIS_PER_SECOND) * NANOS_PER_MILLI);
        return Timestamp.newBuilder().setSeconds(seconds).setNanos(nanos).build();
    }

    /**
     * Marks a string that toValueFields must store as FieldText, whereas a bare String becomes
     * FieldString.
     */
    public static final class StringWrapper {
        /**
         * Package-private, so toValueFields reads it directly.
         */
        String value;
        public StringWrapper(String value) {
            this.value = value;
        }
    }

    /**
     * Method for debugging.
     */
    public static String eventsToJson(Events events, boolean debug) {
        // Without debug, each event shows only type, id and timestamp. With debug, every attribute
        // is printed as well, each followed by a // note naming the field read, so debug output is
        // not strict JSON. Each event is closed with "}," including the last one.
        StringBuilder builder = new StringBuilder();
        builder.append("{\n");
        builder.append("  ");
        builder.append("\"events\": [\n");
        // Event bodies start four spaces in; the indent grows by two for the event's fields and is
        // trimmed back before the closing brace, so every event starts at the same column.
        String offset = "  " + "  ";
        for (EventMessage.Event event : events.getEventsList()) {
            builder.append(offset).append("{\n");
            offset += "  ";
            builder.append(offset).append("\"type\": \"").append(event.getType())
                .append(debug ? "\", // string\n" : "\",\n");
            // The event id comes from the extension's UUID halves, the reverse of uuidToWrapper.
            UUIDWrapper uuidWrapper = event.getExtension().getUuid();
            UUID uuid = new UUID(uuidWrapper.getMostSignificantBits(), uuidWrapper.getLeastSignificantBits());
            builder.append(offset).append("\"id\": \"").append(uuid.toString())
                .append(debug ?  "\", // EventExtenstion with UUIDWrapper\n" : "\",\n");
            if (debug) {
                // The getter is chosen from the key alone, through the chain below, and the first
                // branch that matches wins. Keys are visited in the attribute map's iteration
                // order.
                for (String key : event.getAttributesMap().keySet()) {
                    Matcher string = STRING_ATTRIBUTE_PATTERN.matcher(key);
                    Matcher text = STACKTRACE_TEXT_PATTERN.matcher(key);
                    // Despite its name, this matcher tests the long-attribute pattern; the
                    // exact-name integer set is checked separately, one branch earlier.
                    Matcher integer = LONG_ATTRIBUTE_PATTERN.matcher(key);
                    Matcher strings = STRING_LIST_ATTRIBUTE_PATTERN.matcher(key);
                    ValueField value = event.getAttributesMap().get(key);
                    // matches() needs the whole key to fit one alternative: "thread_07_name" fits
                    // thread_[0-9][0-9]_name here, while "thread_07_stacktrace" fits none of the
                    // earlier rules and reaches the string-list branch.
                    if (string.matches()) {
                        builder.append(offset).append("\"").append(key).append("\": \"")
                            .append(value.getFieldString())
                            .append("\", // FieldString\n");
                    } else if (text.matches()) {
                        builder.append(offset).append("\"").append(key).append("\": \"")
                            .append(value.getFieldText())
                            .append("\", // FieldText\n");
                    } else if (INTEGER_ATTRIBUTE_NAMES.contains(key)) {
                        builder.append(offset).append("\"").append(key).append("\": ")
                            .append(value.getFieldInteger())
                            .append(", // FieldInteger\n");
                    } else if (integer.matches()) {
                        builder.append(offset).append("\"").append(key).append("\": ")
                            .append(value.getFieldLong())
                            .append(", // FieldLong\n");
                    } else if (BOOLEAN_ATTRIBUTE_NAMES.contains(key)) {
                        builder.append(offset).append("\"").append(key).append("\": ")
                            .append(value.getFieldBoolean() ? "true" : "false")
                            .append(", // FieldBoolean\n");
                    } else if (FLOAT_ATTRIBUTE_NAMES.contains(key)) {
                        builder.append(offset).append("\"").append(key).append("\": ")
                            .append(value.getFieldFloat())
                            .append(", // FieldFloat\n");
                    } else if (DOUBLE_ATTRIBUTE_NAMES.contains(key)) {
                        builder.append(offset).append("\"").append(key).append("\": ")
                            .append(value.getFieldDouble())
                            .append(", // FieldDouble\n");
                    } else if (UUID_ATTRIBUTE_NAMES.contains(key)) {
                        // Rebuilt the same way as the event id, from the two halves stored in the
                        // field.
                        UUIDWrapper valueUuid = value.getFieldUUID();
                        builder.append(offset).append("\"").append(key).append("\": \"")
                            .append(new UUID(valueUuid.getMostSignificantBits(), valueUuid.getLeastSignificantBits()).toString())
                            .append("\", // FieldUUID\n");
                    } else if (DATE_ATTRIBUTE_NAMES.contains(key)) {
                        // The Timestamp goes to millis, then to a Date formatted by
                        // TimeFormats.isoFormat, so any sub-millisecond part is lost in the
                        // printout.
                        builder.append(offset).append("\"").append(key).append("\": \"")
                          .append(TimeFormats.isoFormat.format(new Date(timestampToMillis(value.getFieldDateTime()))))
                          .append("\", // FieldDateTime\n");
                    } else if (strings.matches()) {
                        // The list prints through List.toString, e.g. [a, b], with elements
                        // unquoted.
                        builder.append(offset).append("\"").append(key).append("\": ")
                            .append(value.getFieldStringList().getValuesList())
                            .append(", // FieldStringList\n");
                    } else {
                        // Fallback for keys in no set: the whole ValueField's toString is printed,
                        // so unlisted attributes still show up.
                        builder.append(offset).append("\"").append(key).append("\": \"")
                            .append(value)
                            .append("\", // UNKNOWN ATTRIBUTE !!!!\n");
                    }
                }
            }
            // The timestamp is written last in each event, without a trailing comma.
            builder.append(offset).append("\"timestamp\": \"")
                .append(TimeFormats.isoFormat.format(new Date(timestampToMillis(event.getTimestamp()))))
                .append(debug ?  "\" // Timestamp\n" : "\"\n");
            // Removes the two spaces added when the event opened.
            offset = offset.substring(2);
            builder.append(offset).append("},\n");
        }
        builder.append("  ]\n");
        builder.append("}\n");
        return builder.toString();
    }

    /**
     * Strings are handled in debug mode.
     */
    public static final Set<String> STRING_ATTRIBUTE_NAMES = new HashSet<String>(Arrays.asList("app_id",
                                                                                                  "app_version",
                                                                                                  "carrier",
                                                                                                  "device_model",
                                                                                                  "library_version",
                                                                                                  "locale",
                                                                                                  "name",
                                                                                                  "platform",
                                                                                                  "protocol_version",
                                                                                                  "system_name",
                                                                                                  "system_version",
                                                                                                  "error_reason",
                                                                                                  "thread_[0-9][0-9]_name",
                                                                                                  "thread_[0-9][0-9]_state",
                                                                                                  "url",
                                                                                                  "http_method",
                                                                                                  "user_name",
                                                                                                  "app_config_app_name",
                                                                                                  "arch",
                                                                                                  "activities",
                                                                                                  "appId",
                                                                                                  "appVersion",
                                                                                                  "deviceModel",
                                                                                                  "libraryVersion",
                                                                                                  "protocolVersion",
                                                                                                  "systemName",
                                                                                                  "systemVersion"));
    /**
     * Static fields initialize in textual order, so each Pattern must stay below the set it is
     * built from; FileUtils.join joins the entries with "|" to form the alternation. Entries such
     * as thread_[0-9][0-9]_name are regex fragments that accept any two-digit index. HashSet
     * iteration order changes the order of alternatives but not whether matches() succeeds.
     */
    public static final Pattern STRING_ATTRIBUTE_PATTERN = Pattern.compile(FileUtils.join("|", STRING_ATTRIBUTE_NAMES));

    /**
     * Stack traces are handled in debug mode.
     */
    public static final Set<String> STACKTRACE_TEXT_NAMES = new HashSet<String>(Arrays.asList("error_stacktrace_txt",
                                                                                                    "thread_[0-9][0-9]_stacktrace_txt"));
    /**
     * Because matching needs the whole key, "error_stacktrace_txt" lands here while
     * "error_stacktrace" falls through to the string-list pattern.
     */
    public static final Pattern STACKTRACE_TEXT_PATTERN = Pattern.compile(FileUtils.join("|", STACKTRACE_TEXT_NAMES));

    /**
     * Integers are handled in debug mode.
     */
    public static final Set<String> INTEGER_ATTRIBUTE_NAMES = new HashSet<String>(Arrays.asList("app_load_type",
                                                                                                     "app_version_code",
                                                                                                     "custom_event_type",
                                                                                                     "mcc",
                                                                                                     "mnc",
                                                                                                     "session_number",
                                                                                                     "state",
                                                                                                     "user_flow_type",
                                                                                                     "value",
                                                                                                     "suspect_line",
                                                                                                     "http_status_code",
                                                                                                     "net_error_table",
                                                                                                     "net_error_code",
                                                                                                     "orientation",
                                                                                                     "appLoadType",
                                                                                                     "appVersionCode",
                                                                                                     "customEventType",
                                                                                                     "sessionNumber",
                                                                                                     "userFlowType"));

    /**
     * Longs are handled in debug mode.
     */
    public static final Set<String> LONG_ATTRIBUTE_NAMES = new HashSet<String>(Arrays.asList("active_time_millis",
                                                                                                 "elapsed_time_millis",
                                                                                                 "user_flow_timeout_millis",
                                                                                                 "error_thread_id",
                                                                                                 "thread_[0-9][0-9]_id",
                                                                                                 "bytes_received",
                                                                                                 "bytes_sent",
                                                                                                 "memory_total",
                                                                                                 "memory_usage",
                                                                                                 "disk_space_total",
                                                                                                 "disk_space_free",
                                                                                                 "sd_space_total",
                                                                                                 "sd_space_free",
                                                                                                 "activeTimeMillis",
                                                                                                 "elapsedTimeMillis",
                                                                                                 "userFlowTimeoutMillis"));
    /**
     * Covers both exact long names and per-thread ids such as "thread_03_id".
     */
    public static final Pattern LONG_ATTRIBUTE_PATTERN = Pattern.compile(FileUtils.join("|", LONG_ATTRIBUTE_NAMES));

    /**
     * Booleans are handled in debug mode.
     */
    public static final Set<String> BOOLEAN_ATTRIBUTE_NAMES = new HashSet<String>(Arrays.asList("current"));

    /**
     * Floats are handled in debug mode.
     */
    public static final Set<String> FLOAT_ATTRIBUTE_NAMES = new HashSet<String>(Arrays.asList("rate",
                                                                                                   "battery_level",
                                                                                                   "dpi",
                                                                                                   "xdpi",
                                                                                                   "ydpi"));

    /**
     * Doubles are handled in debug mode.
     */
    public static final Set<String> DOUBLE_ATTRIBUTE_NAMES = new HashSet<String>(Arrays.asList("latitude",
                                                                                                   "longitude"));

    /**
     * Dates are handled in debug mode.
     */
    public static final Set<String> DATE_ATTRIBUTE_NAMES = new HashSet<String>(Arrays.asList("end_time",
                                                                                                   "start_time",
                                                                                                   "sent_at",
                                                                                                   "endTime",
                                                                                                   "startTime"));
    /**
     * UUIDs are handled in debug mode.
     */
    public static final Set<String> UUID_ATTRIBUTE_NAMES = new HashSet<String>(Arrays.asList("device_uuid",
                                                                                                  "session_id",
                                                                                                  "crash_id",
                                                                                                  "deviceUuid",
                                                                                                  "sessionId"));

    /**
     * String lists are handled in debug mode.
     */
    public static final Set<String> STRING_LIST_ATTRIBUTE_NAMES = new HashSet<String>(Arrays.asList("thread_[0-9][0-9]_stacktrace",
                                                                                                          "throwable_[0-9][0-9]_stacktrace",
                                                                                                          "error_stacktrace"));
    /**
     * The last pattern tested in eventsToJson before the unknown-attribute fallback.
     */
    public static final Pattern STRING_LIST_ATTRIBUTE_PATTERN = Pattern.compile(FileUtils.join("|", STRING_LIST_ATTRIBUTE_NAMES));

    /**
     * The map used to convert all values to ValueFields.
     * @param values A map of events attributes.
     * @return A map with the event values converted into ValueFields.
     */
    public static Map<String, ValueField> toValueFields(Map<String, Object> values) {
        // A TreeMap keeps keys sorted, so attributes come out alphabetically whatever the input
        // map's order. A null key with a non-null value makes TreeMap.put throw
        // NullPointerException.
        Map<String, ValueField> valueFields = new TreeMap<String, ValueField>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Entries with null values are skipped, so their keys are absent from the result
            // rather than set to a default.
            if (value != null) {
                ValueField valueField = null;
                ValueField.Builder builder = null;
                // The cast is unchecked: the list's elements are handed to addAllValues as strings
                // without being inspected here.
                if (value instanceof List<?>) {
                    List<String> stringList = (List<String>) value;
                    builder = ValueField.newBuilder().setFieldStringList(StringListWrapper.newBuilder()
                        .addAllValues(stringList).build());
                    valueField = builder.build();
                } else if (value instanceof UUID) {
                    UUID uuid = (UUID) value;
                    builder = ValueField.newBuilder().setFieldUUID(uuidToWrapper(uuid));
                    valueField = builder.build();
                } else if (value instanceof Date) {
                    Date dateTime = (Date) value;
                    valueField = dateToValueField(dateTime);
                } else  if (value instanceof String) {
                    String stringValue = (String) value;
                    builder = ValueField.newBuilder().setFieldString(stringValue);
                    valueField = builder.build();
                } else if (value instanceof StringWrapper) {
                    StringWrapper stringValue = (StringWrapper) value;
                    builder = ValueField.newBuilder().setFieldText(stringValue.value);
                    valueField = builder.build();
                } else if (value instanceof Boolean) {
                    boolean boolValue = ((Boolean) value).booleanValue();
                    builder = ValueField.newBuilder().setFieldBoolean(boolValue);
                    valueField = builder.build();
                } else if (value instanceof Integer) {
                    int intValue = ((Integer) value).intValue();
                    builder = ValueField.newBuilder().setFieldInteger(intValue);
                    valueField = builder.build();
                } else if (value instanceof Long) {
                    long longValue = ((Long) value).longValue();
                    builder = ValueField.newBuilder().setFieldLong(longValue);
                    valueField = builder.build();
                } else if (value instanceof Float) {
                    float floatValue = ((Float) value).floatValue();
                    builder = ValueField.newBuilder().setFieldFloat(floatValue);
                    valueField = builder.build();
                } else if (value instanceof Double) {
                    double doubleValue = ((Double) value).doubleValue();
                    builder = ValueField.newBuilder().setFieldDouble(doubleValue);
                    valueField = builder.build();
                }
                // Values of any other class, such as Short or Character, leave valueField null and
                // are dropped without error.
                if (valueField != null) {
                    valueFields.put(key, valueField);
                }
            }
        }
        // An empty input, or one whose values are all null, yields an empty map.
        return valueFields;
    }
}
