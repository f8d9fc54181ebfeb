// Stand-in for com.crittercism.pblf.EventMessage, the Crittercism SDK's generated protobuf-lite event
// messages (vendor internal, no registry serves them): plain value classes with builders, under the
// accessor names protobuf generates for them; timestamps are protobuf's own google.protobuf.Timestamp.
// Events.toByteArray() encodes the payload as JSON.
package com.crittercism.pblf;

import com.google.protobuf.Timestamp;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * None of these nested messages overrides equals or hashCode, so two messages with the same fields
 * compare unequal here, whereas protobuf-generated messages compare by field values.
 */
public final class EventMessage {

    private EventMessage() {
    }

    /** A UUID as its two 64-bit halves. */
    public static final class UUIDWrapper {
        long mostSigBits;
        long leastSigBits;

        public static Builder newBuilder() { return new Builder(); }
        public long getMostSignificantBits() { return mostSigBits; }
        public long getLeastSignificantBits() { return leastSigBits; }

        public static final class Builder {
            private final UUIDWrapper message = new UUIDWrapper();

            public Builder setMostSignificantBits(long mostSigBits) { message.mostSigBits = mostSigBits; return this; }
            public Builder setLeastSignificantBits(long leastSigBits) { message.leastSigBits = leastSigBits; return this; }
            /**
             * Each build() in this file returns the builder's own message, so setters called after
             * build() still change that message; a protobuf builder never alters a message it has
             * already built.
             */
            public UUIDWrapper build() { return message; }
        }
    }

    public static final class StringListWrapper {
        final List<String> values = new ArrayList<String>();

        public static Builder newBuilder() { return new Builder(); }
        public List<String> getValuesList() { return Collections.unmodifiableList(values); }

        public static final class Builder {
            private final StringListWrapper message = new StringListWrapper();

            public Builder addAllValues(List<String> values) { message.values.addAll(values); return this; }
            public StringListWrapper build() { return message; }
        }
    }

    /** One attribute value (a oneof); the getter of a type that is not set returns its default. */
    public static final class ValueField {
        Object value;
        boolean text;

        public static Builder newBuilder() { return new Builder(); }

        private <T> T get(Class<T> type, T unset) {
            return type.isInstance(value) ? type.cast(value) : unset;
        }

        public String getFieldString() { return text ? "" : get(String.class, ""); }
        public String getFieldText() { return text ? get(String.class, "") : ""; }
        public int getFieldInteger() { return get(Integer.class, 0); }
        public long getFieldLong() { return get(Long.class, 0L); }
        public boolean getFieldBoolean() { return get(Boolean.class, false); }
        public float getFieldFloat() { return get(Float.class, 0f); }
        public double getFieldDouble() { return get(Double.class, 0d); }
        public UUIDWrapper getFieldUUID() { return get(UUIDWrapper.class, new UUIDWrapper()); }
        public Timestamp getFieldDateTime() { return get(Timestamp.class, Timestamp.getDefaultInstance()); }
        public StringListWrapper getFieldStringList() { return get(StringListWrapper.class, new StringListWrapper()); }

        /**
         * Prints only the JSON form of the held value, such as 42 or a UUID string, whereas a
         * protobuf-lite message prints its fields by name.
         */
        @Override
        public String toString() { return String.valueOf(toJsonValue(value)); }

        public static final class Builder {
            private final ValueField message = new ValueField();

            private Builder set(Object value, boolean text) {
                message.value = value;
                message.text = text;
                return this;
            }

            public Builder setFieldString(String value) { return set(value, false); }
            public Builder setFieldText(String value) { return set(value, true); }
            public Builder setFieldBoolean(boolean value) { return set(value, false); }
            public Builder setFieldInteger(int value) { return set(value, false); }
            public Builder setFieldLong(long value) { return set(value, false); }
            public Builder setFieldFloat(float value) { return set(value, false); }
            public Builder setFieldDouble(double value) { return set(value, false); }
            public Builder setFieldDateTime(Timestamp value) { return set(value, false); }
            public Builder setFieldUUID(UUIDWrapper value) { return set(value, false); }
            public Builder setFieldStringList(StringListWrapper value) { return set(value, false); }
            public ValueField build() { return message; }
        }
    }

    public static final class EventExtension {
        UUIDWrapper uuid = new UUIDWrapper();

        public static Builder newBuilder() { return new Builder(); }
        public UUIDWrapper getUuid() { return uuid; }

        public static final class Builder {
            private final EventExtension message = new EventExtension();

            public Builder setUuid(UUIDWrapper uuid) { message.uuid = uuid; return this; }
            public EventExtension build() { return message; }
        }
    }

    public static final class Event {
        String type = "";
        Timestamp timestamp = Timestamp.getDefaultInstance();
        EventExtension extension = new EventExtension();
        final Map<String, ValueField> attributes = new TreeMap<String, ValueField>();

        public static Builder newBuilder() { return new Builder(); }
        public String getType() { return type; }
        public EventExtension getExtension() { return extension; }
        public Map<String, ValueField> getAttributesMap() { return Collections.unmodifiableMap(attributes); }
        public Timestamp getTimestamp() { return timestamp; }

        public static final class Builder {
            private final Event message = new Event();

            /**
             * These setters store null as given; a protobuf-generated setter throws
             * NullPointerException on null.
             */
            public Builder setType(String type) { message.type = type; return this; }
            public Builder setTimestamp(Timestamp timestamp) { message.timestamp = timestamp; return this; }
            public Builder setExtension(EventExtension extension) { message.extension = extension; return this; }
            public Builder putAllAttributes(Map<String, ValueField> attributes) { message.attributes.putAll(attributes); return this; }
            public Builder putAttributes(String key, ValueField value) { message.attributes.put(key, value); return this; }
            public Event build() { return message; }
        }
    }

    public static final class Events {
        final List<Event> events = new ArrayList<Event>();

        public static Builder newBuilder() { return new Builder(); }
        public List<Event> getEventsList() { return Collections.unmodifiableList(events); }

        /** The payload as UTF-8 JSON: {"events": [{type, id, timestamp (millis), attributes}]}. */
        public byte[] toByteArray() {
            List<Object> list = new ArrayList<Object>();
            for (Event event : events) {
                list.add(toJsonValue(event));
            }
            // Protobuf's toByteArray writes the binary wire format; this one writes JSON text
            // instead.
            return new JSONObject(Collections.singletonMap("events", list)).toString().getBytes(Charset.forName("UTF-8"));
        }

        public static final class Builder {
            private final Events message = new Events();

            public Builder addEvents(Event event) { message.events.add(event); return this; }
            public Events build() { return message; }
        }
    }

    static Object toJsonValue(Object value) {
        if (value instanceof Timestamp) {
            return ((Timestamp) value).getSeconds() * 1000L + ((Timestamp) value).getNanos() / 1000000;
        } else if (value instanceof UUIDWrapper) {
            return new UUID(((UUIDWrapper) value).mostSigBits, ((UUIDWrapper) value).leastSigBits).toString();
        } else if (value instanceof StringListWrapper) {
            return ((StringListWrapper) value).values;
        } else if (value instanceof ValueField) {
            return toJsonValue(((ValueField) value).value);
        } else if (value instanceof Event) {
            Event event = (Event) value;
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("type", event.type);
            json.put("id", toJsonValue(event.extension.uuid));
            json.put("timestamp", toJsonValue(event.timestamp));
            Map<String, Object> attributes = new TreeMap<String, Object>();
            for (Map.Entry<String, ValueField> entry : event.attributes.entrySet()) {
                attributes.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
            json.put("attributes", attributes);
            return json;
        }
        return value;
    }
}
