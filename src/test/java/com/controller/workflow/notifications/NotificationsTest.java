/*
 * Checks which users get notifications as a side effect of the connection, event, group and
 * attendance endpoints. Each test creates its users and groups, performs one action over HTTP, and
 * then reads each recipient's notifications through the notifications helper, filtered by type
 * with received. The sender and payload of a notification are JSON stored as text in the
 * senderData and data fields, and senderId and dataId parse that text to reach the id.
 * Organizations and their members are written straight to the database through the SQL connection
 * of the autowired UserController. The autowired JdbcTemplate counts stored notification rows.
 */
package com.controller.workflow.notifications;

import static org.assertj.core.api.Assertions.assertThat;

import com.controller.ServiceTest;
import com.controller.data.Contact;
import com.controller.endpoints.UserController;
import com.controller.models.entities.Organization;
import com.controller.models.entities.enums.OrganizationTierEnum;
import com.controller.models.relationships.OrganizationUser;
import com.controller.models.relationships.enums.GroupMembershipTypeEnum;
import com.fasterxml.jackson.databind.JsonNode;
import com.socialapplibrary.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class NotificationsTest extends ServiceTest {

    @Autowired
    private UserController controller;

    @Autowired
    private JdbcTemplate jdbc;

    /** The user's notifications of that type. */
    private List<JsonNode> received(String userId, String type) throws Exception {
        // Keeps the user's notifications whose type matches exactly. The list is empty if there
        // are none.
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode notification : notifications(userId)) {
            if (notification.get("type").asText().equals(type)) {
                found.add(notification);
            }
        }
        return found;
    }

    /** Asserts that the user received one notification of that type, from that sender about that data. */
    private void assertReceivedOne(String userId, String type, String senderId, String dataId) throws Exception {
        List<JsonNode> found = received(userId, type);
        // Exactly one notification is required, so a duplicate delivery fails the test.
        assertThat(found).hasSize(1);
        assertThat(senderId(found.get(0))).isEqualTo(senderId);
        assertThat(dataId(found.get(0))).isEqualTo(dataId);
    }

    private static String senderId(JsonNode notification) throws Exception {
        // senderData holds JSON as text, so it is parsed a second time before its id is read.
        return json.readTree(notification.get("senderData").asText()).get("id").asText();
    }

    private static String dataId(JsonNode notification) throws Exception {
        return json.readTree(notification.get("data").asText()).get("id").asText();
    }

    private String friendOf(String userId, boolean onFirstSide) throws Exception {
        // Makes a new user and a Friend connection with userId. onFirstSide puts userId as user1,
        // or else as user2, so that both directions of a friendship can be tested.
        String friend = newUser();
        post("/102", map("user1", onFirstSide ? userId : friend, "user2", onFirstSide ? friend : userId,
                "type", "Friend"), 201);
        return friend;
    }

    @Test
    void aFriendRequestReachesOnlyTheOtherUser() throws Exception {
        // register returns a profile. Its user field is the account id used in requests, and its
        // id is what the notification names as the sender.
        JsonNode requester = register(unique("user"));
        String requesterId = requester.get("user").asText();
        String otherId = newUser();
        // The requester is user2 and also the sender, so only user1 should be notified.
        String connectionId = post("/102", map("user1", otherId, "user2", requesterId, "type", "Pending",
                "sender_id", requesterId), 201).get("id").asText();

        assertReceivedOne(otherId, "FriendRequest", requester.get("id").asText(), connectionId);
        assertThat(notifications(requesterId)).isEmpty();
    }

    @Test
    void anEventByAUserReachesItsFriends() throws Exception {
        JsonNode owner = register(unique("user"));
        String ownerId = owner.get("user").asText();
        // The friend is made before the event, so a CreateEvent that names the owner's profile and
        // the event must reach them.
        String onlyFriend = friendOf(ownerId, true);
        String eventId = post("/300", eventBody(ownerId), 201).get("id").asText();

        assertReceivedOne(onlyFriend, "CreateEvent", owner.get("id").asText(), eventId);

        // This friend sits on the user2 side of the connection, so events reach friends in either
        // direction.
        String secondFriend = friendOf(ownerId, false);
        String stranger = newUser();
        String secondEventId = post("/300", eventBody(ownerId), 201).get("id").asText();
        for (String friend : new String[]{onlyFriend, secondFriend}) {
            // contains is used rather than hasSize because onlyFriend also holds the notification
            // for the first event.
            assertThat(received(friend, "CreateEvent")).extracting(NotificationsTest::dataId).contains(secondEventId);
        }
        assertThat(notifications(stranger)).isEmpty();
        assertThat(notifications(ownerId)).isEmpty();
    }

    @Test
    void anEventByAUserWithoutFriendsStoresNoNotification() throws Exception {
        // The owner has no connections. The count looks for any Notification row whose data text
        // contains the event id, so zero means nothing was stored, not just that nothing was
        // delivered.
        String eventId = post("/300", eventBody(newUser()), 201).get("id").asText();

        assertThat(jdbc.queryForObject("SELECT count(*) FROM \"Notification\" WHERE data LIKE ?", Integer.class,
                "%" + eventId + "%")).isZero();
    }

    @Test
    void anEventByAGroupReachesItsMembers() throws Exception {
        String groupId = post("/200", groupBody("Runners"), 201).get("id").asText();
        String member = newUser();
        String blocked = newUser();
        post("/201", map("group_id", groupId, "user_id", member, "type", "Member"), 201);
        post("/201", map("group_id", groupId, "user_id", blocked, "type", "Blocked"), 201);
        // The event's owner is the group id, so the notification names the group itself as the
        // sender.
        String eventId = post("/300", eventBody(groupId), 201).get("id").asText();

        assertReceivedOne(member, "CreateEvent", groupId, eventId);
        assertThat(notifications(blocked)).isEmpty();
    }

    @Test
    void anEventByAnOrganizationReachesItsMembers() throws Exception {
        // The organization is built in memory and inserted with its own column names and table.
        // Its id then serves as the owner of the event.
        Organization organization = new Organization("Run Club", newUser(), "Races", Utility.getUtcNow(),
                OrganizationTierEnum.TIER1, Contact.jsonToContact(CONTACT), null, null);
        controller.getSQLConnection().prepareAndExecutePostStatement(organization.getSerializedProperties(),
                Organization.columnNames, Organization.TABLENAME);
        String member = newUser();
        String blocked = newUser();
        // One Member row and one Blocked row are inserted directly for the organization.
        for (OrganizationUser user : new OrganizationUser[]{
                new OrganizationUser(organization.getId(), member, true, GroupMembershipTypeEnum.Member),
                new OrganizationUser(organization.getId(), blocked, true, GroupMembershipTypeEnum.Blocked)}) {
            controller.getSQLConnection().prepareAndExecutePostStatement(user.getSerializedProperties(),
                    OrganizationUser.columnNames, OrganizationUser.TABLENAME);
        }
        String eventId = post("/300", eventBody(organization.getId()), 201).get("id").asText();

        assertReceivedOne(member, "CreateEvent", organization.getId(), eventId);
        assertThat(notifications(blocked)).isEmpty();
    }

    @Test
    void anUpdatedEventReachesItsAttendeesButNotTheBlocked() throws Exception {
        String owner = newUser();
        String eventId = post("/300", eventBody(owner), 201).get("id").asText();
        // Maps each attendance type to a fresh user. The Blocked user is the control that must
        // receive nothing.
        Map<String, String> attendees = map("Accepted", newUser(), "Maybe", newUser(), "Pending", newUser(),
                "Blocked", newUser());
        for (Map.Entry<String, String> attendee : attendees.entrySet()) {
            // A Pending attendee posted with a sender_id also gets an EventInvite. received
            // filters by type, so that invite does not count below.
            post("/301", map("user_id", attendee.getValue(), "event_id", eventId, "type", attendee.getKey(),
                    "waitlist_index", "0", "sender_id", owner), 201);
        }
        put("/300", "id", eventId, "name", "Renamed");

        for (String type : new String[]{"Accepted", "Maybe", "Pending"}) {
            List<JsonNode> updates = received(attendees.get(type), "UpdateEvent");
            assertThat(updates).hasSize(1);
            // senderData holds the event before the change (name "5k") and data holds it after the
            // change ("Renamed").
            assertThat(json.readTree(updates.get(0).get("senderData").asText()).get("name").asText()).isEqualTo("5k");
            assertThat(json.readTree(updates.get(0).get("data").asText()).get("name").asText()).isEqualTo("Renamed");
        }
        // The owner gets one too, through the attendance made for the owner when the event was
        // created.
        assertThat(received(owner, "UpdateEvent")).hasSize(1);
        assertThat(notifications(attendees.get("Blocked"))).isEmpty();
    }

    @Test
    void anEventInvitationReachesTheInvitedUser() throws Exception {
        JsonNode inviter = register(unique("user"));
        String eventId = post("/300", eventBody(inviter.get("user").asText()), 201).get("id").asText();
        String invited = newUser();
        // A Pending attendance with a sender_id is an invitation. It names the inviter's profile
        // as the sender and the event as the data.
        post("/301", map("user_id", invited, "event_id", eventId, "type", "Pending", "waitlist_index", "0",
                "sender_id", inviter.get("user").asText()), 201);

        assertReceivedOne(invited, "EventInvite", inviter.get("id").asText(), eventId);
    }

    @Test
    void aGroupInvitationReachesTheInvitedUser() throws Exception {
        JsonNode inviter = register(unique("user"));
        String groupId = post("/200", groupBody("Runners"), 201).get("id").asText();
        String invited = newUser();
        // The same rule applies to groups, and the data id is the group id.
        post("/201", map("group_id", groupId, "user_id", invited, "type", "Pending",
                "sender_id", inviter.get("user").asText()), 201);

        assertReceivedOne(invited, "GroupInvite", inviter.get("id").asText(), groupId);
    }

    @Test
    void aDeviceTokenIsStoredInTheProfileDevices() throws Exception {
        String profileId = register(unique("user")).get("id").asText();
        post("/500/firebase_token", map("id", profileId, "token", "token-123"), 201);

        JsonNode devices = get("/101", "id", profileId).get(0).get("devices");
        assertThat(devices.isArray()).isTrue();
        // register's profile already lists "phone-1" among its devices, so a single "token-123"
        // entry shows that the token replaced the list rather than being added to it.
        assertThat(devices).hasSize(1);
        assertThat(devices.get(0).asText()).isEqualTo("token-123");
    }
}
