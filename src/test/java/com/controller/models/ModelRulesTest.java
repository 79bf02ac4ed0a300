/*
 * Unit checks of model classes, made without the running service. They cover the value equality of
 * Contact and the two Event constructors: one takes typed values and the other takes every field
 * as text. They also cover the formatRequestMap helpers of three relationship classes.
 */
package com.controller.models;

import static org.assertj.core.api.Assertions.assertThat;

import com.controller.data.Contact;
import com.controller.models.entities.Event;
import com.controller.models.relationships.EventAttendanceRelation;
import com.controller.models.relationships.NotificationRelationship;
import com.controller.models.relationships.OrganizationUser;
import com.socialapplibrary.core.entity.enums.InvitePolicyEnum;
import com.socialapplibrary.core.entity.enums.ViewPrivacy;
import com.socialapplibrary.utility.GeoUtility.Location;

import java.util.Collections;
import java.util.Map;

import org.joda.time.Instant;
import org.junit.jupiter.api.Test;

class ModelRulesTest {

    @Test
    void contactsWithUnsetFieldsCompareByValue() {
        Contact emailOnly = new Contact("a@example.com", null, null, null);

        // Contacts with the same null fields are equal, and filling in one more field makes them
        // differ.
        assertThat(emailOnly).isEqualTo(new Contact("a@example.com", null, null, null));
        assertThat(emailOnly).isNotEqualTo(new Contact("a@example.com", "555", null, null));
        // A Contact built with no arguments is not equal to one that holds an email.
        assertThat(new Contact()).isNotEqualTo(emailOnly);
    }

    @Test
    void eventsKeepTheLocationTheyAreGiven() throws Exception {
        Instant now = Instant.now();
        // The typed constructor is given a Location directly.
        Event updated = new Event("300-1", "5k", "100-1", now, now, "Austin TX", new Location(-122.3321, 47.6062),
                "A run", 30, InvitePolicyEnum.PUBLIC, null, 5.0, ViewPrivacy.Public, new Contact(), null, null, now);
        // The text constructor gets the point as "-122.3321,47.6062", longitude first. It must
        // produce the same two numbers as the typed constructor.
        Event fromText = new Event("300-2", "5k", "100-1", "2027-03-01T18:00:00Z", "2027-03-01T20:00:00Z", "Austin TX",
                "-122.3321,47.6062", "A run", "30", "PUBLIC", "300-2", "5.0", "Public", "{}", null, null,
                "2027-01-01T00:00:00Z");

        for (Event event : new Event[] {updated, fromText}) {
            assertThat(event.getLocation().longitude).isEqualTo(-122.3321);
            assertThat(event.getLocation().latitude).isEqualTo(47.6062);
        }
    }

    @Test
    void adminOnlySearchesWithNoValuesAreFormatted() {
        // singletonMap accepts a null value array. Each formatRequestMap must turn that null into
        // an empty entry for user_id instead of failing.
        Map<String, String[]> adminSearch = Collections.singletonMap("user_id", null);

        assertThat(EventAttendanceRelation.formatRequestMap(adminSearch).get("user_id")).isEmpty();
        assertThat(OrganizationUser.formatRequestMap(adminSearch).get("user_id")).isEmpty();
        assertThat(NotificationRelationship.formatRequestMap(adminSearch).get("user_id")).isEmpty();
    }
}
