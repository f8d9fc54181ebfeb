// Stand-in for com.crittercism.pblf.EventMessage, the Crittercism SDK's generated protobuf-lite event
// messages (vendor internal, no registry serves them): plain value classes with builders, under the short
// accessor names the SDK's callers use (u()/B()/K()/t() = newBuilder()). Events.toByteArray() encodes
// the payload as JSON.
package com.crittercism.pblf;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class EventMessage {

    private EventMessage() {
    }

    /** A UUID as its two 64-bit halves. */
    public static final class UUIDWrapper {
        long mostSigBits;
        long leastSigBits;

        public static Builder u() { return new Builder(); }
        /** getMostSignificantBits() */
        public long p() { return mostSigBits; }
        /** getLeastSignificantBits() */
        public long q() { return leastSigBits; }

        public static final class Builder {
            private final UUIDWrapper message = new UUIDWrapper();

            public Builder a(long mostSigBits) { message.mostSigBits = mostSigBits; return this; }
            public Builder b(long leastSigBits) { message.leastSigBits = leastSigBits; return this; }
            public UUIDWrapper build() { return message; }
        }
    }

    public static final class StringListWrapper {
        final List<String> values = new ArrayList<String>();

        public static Builder u() { return new Builder(); }
        /** getValuesList() */
        public List<String> q() { return Collections.unmodifiableList(values); }

        public static final class Builder {
            private final StringListWrapper message = new StringListWrapper();

            /** addAllValues(List) */
            public Builder a(List<String> values) { message.values.addAll(values); return this; }
            public StringListWrapper build() { return message; }
        }
    }

    /** One attribute value (a oneof); the getter of a type that is not set returns its default. */
    public static final class ValueField {
        Object value;
        boolean text;

        public static Builder K() { return new Builder(); }

        private <T> T get(Class<T> type, T unset) {
            return type.isInstance(value) ? type.cast(value) : unset;
        }

        /** getFieldString() */
        public String C() { return text ? "" : get(String.class, ""); }
        /** getFieldText() */
        public String E() { return text ? get(String.class, "") : ""; }
        public int z() { return get(Integer.class, 0); }
        public long A() { return get(Long.class, 0L); }
        public boolean v() { return get(Boolean.class, false); }
        public float y() { return get(Float.class, 0f); }
        public double x() { return get(Double.class, 0d); }
        public UUIDWrapper G() { return get(UUIDWrapper.class, new UUIDWrapper()); }
        public Timestamp w() { return get(Timestamp.class, new Timestamp()); }
        public StringListWrapper D() { return get(StringListWrapper.class, new StringListWrapper()); }

        @Override
        public String toString() { return String.valueOf(toJsonValue(value)); }

        public static final class Builder {
            private final ValueField message = new ValueField();

            private Builder set(Object value, boolean text) {
                message.value = value;
                message.text = text;
                return this;
            }

            /** setFieldString(String) */
            public Builder a(String value) { return set(value, false); }
            /** setFieldText(String) */
            public Builder b(String value) { return set(value, true); }
            public Builder a(boolean value) { return set(value, false); }
            public Builder c(int value) { return set(value, false); }
            public Builder a(long value) { return set(value, false); }
            public Builder a(float value) { return set(value, false); }
            public Builder a(double value) { return set(value, false); }
            public Builder b(Timestamp value) { return set(value, false); }
            public Builder b(UUIDWrapper value) { return set(value, false); }
            public Builder b(StringListWrapper value) { return set(value, false); }
            public ValueField build() { return message; }
        }
    }

    public static final class EventExtension {
        UUIDWrapper uuid = new UUIDWrapper();

        public static Builder u() { return new Builder(); }
        /** getUuid() */
        public UUIDWrapper p() { return uuid; }

        public static final class Builder {
            private final EventExtension message = new EventExtension();

            /** setUuid(UUIDWrapper) */
            public Builder b(UUIDWrapper uuid) { message.uuid = uuid; return this; }
            public EventExtension build() { return message; }
        }
    }

    public static final class Event {
        String type = "";
        Timestamp timestamp = new Timestamp();
        EventExtension extension = new EventExtension();
        final Map<String, ValueField> attributes = new TreeMap<String, ValueField>();

        public static Builder B() { return new Builder(); }
        /** getType() */
        public String u() { return type; }
        /** getExtension() */
        public EventExtension r() { return extension; }
        /** getAttributesMap() */
        public Map<String, ValueField> p() { return Collections.unmodifiableMap(attributes); }
        /** getTimestamp() */
        public Timestamp t() { return timestamp; }

        public static final class Builder {
            private final Event message = new Event();

            /** setType(String) */
            public Builder a(String type) { message.type = type; return this; }
            /** setTimestamp(Timestamp) */
            public Builder b(Timestamp timestamp) { message.timestamp = timestamp; return this; }
            /** setExtension(EventExtension) */
            public Builder b(EventExtension extension) { message.extension = extension; return this; }
            /** putAllAttributes(Map) */
            public Builder a(Map<String, ValueField> attributes) { message.attributes.putAll(attributes); return this; }
            /** putAttributes(String, ValueField) */
            public Builder a(String key, ValueField value) { message.attributes.put(key, value); return this; }
            public Event build() { return message; }
        }
    }

    public static final class Events {
        final List<Event> events = new ArrayList<Event>();

        public static Builder u() { return new Builder(); }
        /** getEventsList() */
        public List<Event> q() { return Collections.unmodifiableList(events); }

        /** The payload as UTF-8 JSON: {"events": [{type, id, timestamp (millis), attributes}]}. */
        public byte[] toByteArray() {
            List<Object> list = new ArrayList<Object>();
            for (Event event : events) {
                list.add(toJsonValue(event));
            }
            return new JSONObject(Collections.singletonMap("events", list)).toString().getBytes(Charset.forName("UTF-8"));
        }

        public static final class Builder {
            private final Events message = new Events();

            /** addEvents(Event) */
            public Builder a(Event event) { message.events.add(event); return this; }
            public Events build() { return message; }
        }
    }

    static Object toJsonValue(Object value) {
        if (value instanceof Timestamp) {
            return ((Timestamp) value).seconds * 1000L + ((Timestamp) value).nanos / 1000000;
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
