/*
 * Drives the group endpoints: groups at /200, memberships at /201, and parent-child group
 * relationships at /202. Each test builds its groups with groupBody and reads the results back as
 * JSON arrays through get. Creating a group can have side effects: an organization field yields a
 * /202 row, and a user_id field yields a /201 membership. The tests query those paths with the new
 * group id to find these rows.
 */
package com.controller.endpoints;

import static org.assertj.core.api.Assertions.assertThat;

import com.controller.ServiceTest;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

class GroupControllerTest extends ServiceTest {

    @Test
    void newGroupIsGeocodedAndJoinedToItsOrganizationAndUser() throws Exception {
        String userId = newUser();
        Map<String, String> body = groupBody("Runners");
        // "400-parent" is only a string here. The test checks that it is copied into the
        // parentGroup of the relationship, and nothing more.
        body.put("organization", "400-parent");
        body.put("user_id", userId);
        JsonNode group = post("/200", body, 201);
        String id = group.get("id").asText();

        // These are exact double comparisons, so the stored coordinates must match these values to
        // the last digit.
        assertThat(group.get("location").get("longitude").asDouble()).isEqualTo(-97.7431);
        assertThat(group.get("location").get("latitude").asDouble()).isEqualTo(30.2672);
        // The relationship is found by the new group's id as child_group, and its parent must be
        // the organization value that was sent.
        assertThat(get("/202", "child_group", id).get(0).get("parentGroup").asText()).isEqualTo("400-parent");
        JsonNode membership = get("/201", "group_id", id).get(0);
        assertThat(membership.get("user").asText()).isEqualTo(userId);
        // Sending user_id in the group body makes that user a Member who is both a moderator and
        // subscribed.
        assertThat(membership.get("membershipType").asText()).isEqualTo("Member");
        assertThat(membership.get("moderator").asBoolean()).isTrue();
        assertThat(membership.get("subscribed").asBoolean()).isTrue();
    }

    @Test
    void groupsAreFoundAndUpdatedAsStored() throws Exception {
        // A unique name makes the name search return only this group. The search also requires the
        // city Austin, so the group made by groupBody must be stored with that city.
        String name = unique("Runners");
        String id = post("/200", groupBody(name), 201).get("id").asText();

        assertThat(get("/200", "name", name, "city", "Austin").findValuesAsText("id")).containsExactly(id);
        // membership_cost is sent as the text "20" and comes back as the number 20.0 under
        // membershipCost.
        JsonNode updated = put("/200", "id", id, "description", "Evening runs", "membership_cost", "20",
                "exact_location", "-122.3321,47.6062");
        assertThat(updated.get("description").asText()).isEqualTo("Evening runs");
        assertThat(updated.get("membershipCost").asDouble()).isEqualTo(20.0);
        // A fresh get shows that the new point was stored. "-122.3321,47.6062" splits into
        // longitude -122.3321 and latitude 47.6062.
        JsonNode stored = get("/200", "id", id).get(0);
        assertThat(stored.get("location").get("longitude").asDouble()).isEqualTo(-122.3321);
        assertThat(stored.get("location").get("latitude").asDouble()).isEqualTo(47.6062);
    }

    @Test
    void membershipsAreFoundCreatedAndUpdated() throws Exception {
        String groupId = post("/200", groupBody("Runners"), 201).get("id").asText();
        String userId = newUser();
        // No subscribed field is sent, so the true value read below is the default.
        String id = post("/201", map("group_id", groupId, "user_id", userId, "type", "Member", "moderator", "true"), 201)
                .get("id").asText();

        // Membership ids carry the prefix "201-".
        assertThat(id).startsWith("201-");
        assertThat(get("/201", "user_id", userId).get(0).get("subscribed").asBoolean()).isTrue();
        // The user is fresh, so the user_id filter returns exactly this one membership.
        assertThat(get("/201", "user_id", userId).findValuesAsText("id")).containsExactly(id);
        assertThat(put("/201", "id", id, "moderator", "false").get("moderator").asBoolean()).isFalse();
        // Sending subscribed as false explicitly keeps it false.
        JsonNode unsubscribed = post("/201", map("group_id", groupId, "user_id", newUser(), "type", "Member",
                "subscribed", "false"), 201);
        assertThat(get("/201", "id", unsubscribed.get("id").asText()).get(0).get("subscribed").asBoolean()).isFalse();
    }

    @Test
    void aBlockedMemberIsNeitherModeratorNorSubscribed() throws Exception {
        String groupId = post("/200", groupBody("Runners"), 201).get("id").asText();
        // moderator and subscribed are sent as true. The stored row must show false for both,
        // while the Blocked type is kept as sent.
        JsonNode membership = post("/201", map("group_id", groupId, "user_id", newUser(), "type", "Blocked",
                "moderator", "true", "subscribed", "true"), 201);

        JsonNode stored = get("/201", "id", membership.get("id").asText()).get(0);
        assertThat(stored.get("membershipType").asText()).isEqualTo("Blocked");
        assertThat(stored.get("moderator").asBoolean()).isFalse();
        assertThat(stored.get("subscribed").asBoolean()).isFalse();
    }

    @Test
    void groupRelationshipsAreFoundCreatedAndUpdated() throws Exception {
        String parent = post("/200", groupBody("Club"), 201).get("id").asText();
        String child = post("/200", groupBody("Team"), 201).get("id").asText();
        String other = post("/200", groupBody("League"), 201).get("id").asText();
        // Relationship ids carry the prefix "202-". The response fields are camelCase, such as
        // childGroup and parentGroup, while the request fields use underscores.
        String id = post("/202", map("parent_group", parent, "child_group", child), 201).get("id").asText();

        assertThat(id).startsWith("202-");
        assertThat(get("/202", "parent_group", parent).findValuesAsText("childGroup")).containsExactly(child);
        // The put moves the relationship to a new parent. Since "other" was made in this test,
        // hasSize(1) means the moved relationship is its only child link.
        assertThat(put("/202", "id", id, "parent_group", other).get("parentGroup").asText()).isEqualTo(other);
        assertThat(get("/202", "parent_group", other)).hasSize(1);
    }
}
