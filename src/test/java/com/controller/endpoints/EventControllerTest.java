/*
 * Exercises the event and attendance endpoints end to end through the request helpers of
 * ServiceTest. Events are created and changed at /300, and their attendance rows are read and
 * written at /301. Each test makes its own users with newUser and its own events with eventBody,
 * then reads them back as JSON, so every later call depends on the id that the first post returns.
 */
package com.controller.endpoints;

import static org.assertj.core.api.Assertions.assertThat;

import com.controller.ServiceTest;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

class EventControllerTest extends ServiceTest {

    @Test
    void newEventIsGeocodedRecurringAndAttendedByItsOwner() throws Exception {
        String owner = newUser();
        Map<String, String> body = eventBody(owner);
        // The flag is sent as the string "true". With it set, the service gives the event a
        // recurringId equal to the event's own id, as checked below.
        body.put("recurring", "true");
        JsonNode event = post("/300", body, 201);
        String id = event.get("id").asText();

        // Ids returned from /300 carry the prefix "300-".
        assertThat(id).startsWith("300-");
        assertThat(event.get("recurringId").asText()).isEqualTo(id);
        // These are exact double comparisons, so the stored coordinates must match these values to
        // the last digit.
        assertThat(event.get("location").get("longitude").asDouble()).isEqualTo(-97.7396);
        assertThat(event.get("location").get("latitude").asDouble()).isEqualTo(30.2635);
        // The owner's attendance exists without any post to /301, so creating the event made it.
        // get answers a JSON array, and get(0) takes its first row.
        JsonNode attendance = get("/301", "event_id", id).get(0);
        assertThat(attendance.get("user").asText()).isEqualTo(owner);
        assertThat(attendance.get("attendanceType").asText()).isEqualTo("Accepted");
        assertThat(attendance.get("moderator").asBoolean()).isTrue();
        assertThat(attendance.get("subscribed").asBoolean()).isTrue();
    }

    @Test
    void eventsAreFoundAndUpdatedAsStored() throws Exception {
        String owner = newUser();
        String id = post("/300", eventBody(owner), 201).get("id").asText();

        // findValuesAsText collects every "id" field anywhere in the answer, nested ones included.
        // The owner is fresh, so containsExactly proves that only this event matches both filters.
        assertThat(get("/300", "owner", owner, "max_attendees", "30").findValuesAsText("id")).containsExactly(id);
        // put takes alternating name and value pairs. exact_location is given as longitude first,
        // then latitude.
        JsonNode updated = put("/300", "id", id, "name", "10k", "start_date", "2027-04-01T17:00:00Z",
                "max_attendees", "50", "exact_location", "-122.3321,47.6062");
        assertThat(updated.get("name").asText()).isEqualTo("10k");
        // The start date comes back with milliseconds added: 2027-04-01T17:00:00Z is echoed as
        // 2027-04-01T17:00:00.000Z.
        assertThat(updated.get("startDate").asText()).isEqualTo("2027-04-01T17:00:00.000Z");
        assertThat(updated.get("maxAttendees").asInt()).isEqualTo(50);
        assertThat(updated.get("location").get("longitude").asDouble()).isEqualTo(-122.3321);
        // A search by the new point finds the event, which shows that the update moved the stored
        // location and not only the answer.
        assertThat(get("/300", "exact_location", "-122.3321,47.6062", "owner", owner).findValuesAsText("id"))
                .containsExactly(id);
    }

    @Test
    void attendanceIsFoundCreatedAndUpdatedAndUnsubscribingIsKept() throws Exception {
        String eventId = post("/300", eventBody(newUser()), 201).get("id").asText();
        String userId = newUser();
        // subscribed is sent as false and must stay false, unlike the owner's attendance, which is
        // subscribed.
        JsonNode attendance = post("/301", map("user_id", userId, "event_id", eventId, "type", "Maybe",
                "waitlist_index", "2", "moderator", "false", "subscribed", "false"), 201);
        String id = attendance.get("id").asText();

        JsonNode stored = get("/301", "user_id", userId).get(0);
        assertThat(stored.get("id").asText()).isEqualTo(id);
        assertThat(stored.get("waitlistIndex").asInt()).isEqualTo(2);
        assertThat(stored.get("subscribed").asBoolean()).isFalse();
        // Only the type and waitlist_index change here. The answer names the type field
        // attendanceType.
        assertThat(put("/301", "id", id, "type", "Accepted", "waitlist_index", "0").get("attendanceType").asText())
                .isEqualTo("Accepted");
    }

    @Test
    void aBlockedAttendeeIsNeitherModeratorNorSubscribed() throws Exception {
        String eventId = post("/300", eventBody(newUser()), 201).get("id").asText();
        // moderator and subscribed are sent as true on purpose. The Blocked type must override
        // both, so the stored row shows false for each.
        String id = post("/301", map("user_id", newUser(), "event_id", eventId, "type", "Blocked",
                "waitlist_index", "0", "moderator", "true", "subscribed", "true"), 201).get("id").asText();

        JsonNode stored = get("/301", "id", id).get(0);
        assertThat(stored.get("moderator").asBoolean()).isFalse();
        assertThat(stored.get("subscribed").asBoolean()).isFalse();
    }
}
