package com.crittercism.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.crittercism.pblf.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** An events message rendered as JSON for the log: type, id, timestamp, and in debug mode the typed attributes. */
@RunWith(RobolectricTestRunner.class)
public class EventMessageUtilsTest {

    @Test
    public void rendersAnEventsMessageForTheLog() {
        UUID id = UUID.randomUUID();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("name", "Checkout");
        attributes.put("state", 5);
        // The long literal keeps the value a Long, which renders as FieldLong. The int 5 renders
        // as FieldInteger.
        attributes.put("elapsed_time_millis", 1500L);
        EventMessage.Events events = EventMessage.Events.newBuilder().addEvents(EventMessage.Event.newBuilder().setType("user_flow")
                .setTimestamp(EventMessageUtils.millisToTimestamp(1500))
                .setExtension(EventMessage.EventExtension.newBuilder().setUuid(EventMessageUtils.uuidToWrapper(id)).build())
                .putAllAttributes(EventMessageUtils.toValueFields(attributes)).build()).build();

        String debug = EventMessageUtils.eventsToJson(events, true);
        // Debug output puts a type comment after each value, such as "// string" or "//
        // FieldString".
        assertTrue(debug.contains("\"type\": \"user_flow\", // string"));
        assertTrue(debug.contains("\"id\": \"" + id + "\""));
        assertTrue(debug.contains("\"name\": \"Checkout\", // FieldString"));
        assertTrue(debug.contains("\"state\": 5, // FieldInteger"));
        assertTrue(debug.contains("\"elapsed_time_millis\": 1500, // FieldLong"));
        assertTrue(debug.contains("\"timestamp\": \"1970-01-01T00:00:01.500Z\" // Timestamp"));
        // Without debug, attribute values like "Checkout" are left out of the JSON.
        assertFalse(EventMessageUtils.eventsToJson(events, false).contains("Checkout"));
    }
}
