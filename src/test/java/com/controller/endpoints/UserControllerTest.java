/*
 * Tests the user endpoints: accounts at /100, profiles at /101, and connections between two users
 * at /102. It also covers /100/register, /100/login and /100/user_data. Calls are chained so that
 * the id from one post is the key for the following get, put or login. The register helper is used
 * wherever a full profile is needed rather than only an account.
 */
package com.controller.endpoints;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.controller.ServiceTest;
import com.fasterxml.jackson.databind.JsonNode;
import com.socialapplibrary.utility.Utility;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class UserControllerTest extends ServiceTest {

    @Test
    void newUserKeepsOnlyASaltedHashOfThePassword() throws Exception {
        // Account creation answers 200 rather than 201. Two users are made with the same password
        // so that their hashes can be compared.
        JsonNode user = post("/100", map("username", unique("user"), "password", "secret"), 200);
        JsonNode other = post("/100", map("username", unique("user"), "password", "secret"), 200);

        assertThat(user.get("id").asText()).startsWith("100-");
        JsonNode stored = get("/100", "id", user.get("id").asText()).get(0);
        // Jackson's binaryValue decodes the Base64 text of the field, which gives the raw hash
        // bytes.
        byte[] hash = stored.get("password").binaryValue();
        assertThat(hash).isNotEqualTo("secret".getBytes());
        // Equal passwords produce different hashes, so each user gets their own salt.
        assertThat(hash).isNotEqualTo(other.get("password").binaryValue());
        // The stored salt and hash must verify against the plain password through the library's
        // own check.
        assertThat(Utility.verifyPassword("secret".toCharArray(), stored.get("salt").binaryValue(), hash)).isTrue();
    }

    @Test
    void usersAreFoundByNameAndRenamed() throws Exception {
        String username = unique("user");
        String id = post("/100", map("username", username, "password", "secret"), 200).get("id").asText();

        assertThat(get("/100", "username", username).get(0).get("id").asText()).isEqualTo(id);
        assertThat(put("/100", "id", id, "username", username + "-renamed").get("username").asText())
                .isEqualTo(username + "-renamed");
        assertThat(get("/100", "username", username + "-renamed")).hasSize(1);
    }

    @Test
    void registeringATakenUsernameIsAConflict() throws Exception {
        String username = unique("user");
        // a refused profile leaves no user behind, so the name can still be registered
        assertThatThrownBy(() -> post("/100/register", map("username", username, "password", "secret",
                "gender", "Unknown", "type", "Regular", "contact", CONTACT), 201));
        JsonNode profile = register(username);

        // Profile ids carry the prefix "101-". The values "phone-1" and "555" come from the
        // register helper and CONTACT.
        assertThat(profile.get("id").asText()).startsWith("101-");
        assertThat(profile.get("devices").get(0).asText()).isEqualTo("phone-1");
        assertThat(profile.get("contact").get("phone").asText()).isEqualTo("555");
        // Registering the same name again answers 409, even with a different password and gender.
        post("/100/register", map("username", username, "password", "other", "gender", "Male",
                "type", "Regular", "contact", CONTACT), 409);
    }

    @Test
    void loginAnswersTheProfileOnlyForTheRightPassword() throws Exception {
        String username = unique("user");
        JsonNode profile = register(username);

        // Login answers with the profile, so its id is compared as a JSON node with the id from
        // register.
        assertThat(post("/100/login", map("username", username, "password", "secret"), 200).get("id")).isEqualTo(profile.get("id"));
        // A wrong password (401) and an unknown name (404) get different statuses.
        post("/100/login", map("username", username, "password", "wrong"), 401);
        post("/100/login", map("username", unique("nobody"), "password", "secret"), 404);
        // the password is never taken from the URL
        send(MockMvcRequestBuilders.get("/100/login").param("username", username).param("password", "secret"), 405);
    }

    @Test
    void userDataHoldsTheGroupsAndEventsOfTheUser() throws Exception {
        String userId = newUser();
        String groupId = post("/200", groupBody("Runners"), 201).get("id").asText();
        post("/201", map("group_id", groupId, "user_id", userId, "type", "Member"), 201);
        String eventId = post("/300", eventBody(userId), 201).get("id").asText();
        // An event by another user is created so that the events list must be filtered to this
        // user.
        post("/300", eventBody(newUser()), 201);

        JsonNode data = get("/100/user_data", "userId", userId);
        assertThat(data.get("groups").findValuesAsText("id")).containsExactly(groupId);
        assertThat(data.get("events").findValuesAsText("id")).containsExactly(eventId);
        // A blank userId is refused with 400.
        send(MockMvcRequestBuilders.get("/100/user_data").param("userId", " "), 400);
    }

    @Test
    void profilesAreFoundCreatedAndUpdated() throws Exception {
        String userId = newUser();
        // Profile creation answers 200. devices is sent as a JSON array written inside a string.
        JsonNode profile = post("/101", map("user_id", userId, "first_name", "Grace", "last_name", "Hopper",
                "gender", "Female", "city", "Seattle", "state", "WA", "country", "US", "type", "Premium",
                "email", "grace@example.com", "contact", CONTACT, "devices", "[\"tablet\"]"), 200);
        String id = profile.get("id").asText();

        assertThat(get("/101", "user_id", userId, "first_name", "Grace").findValuesAsText("id")).contains(id);
        JsonNode updated = put("/101", "id", id, "city", "Portland", "state", "OR");
        assertThat(updated.get("city").asText()).isEqualTo("Portland");
        // Changing only the city and state leaves the devices as they were created.
        assertThat(updated.get("devices").get(0).asText()).isEqualTo("tablet");
        assertThat(get("/101", "id", id).get(0).get("state").asText()).isEqualTo("OR");
    }

    @Test
    void connectionsAreFoundCreatedUpdatedAndThePairIsUnique() throws Exception {
        String user1 = newUser();
        String user2 = newUser();
        // Connection ids carry the prefix "102-". The type is echoed under connectionType.
        JsonNode connection = post("/102", map("user1", user1, "user2", user2, "type", "Friend"), 201);
        String id = connection.get("id").asText();

        assertThat(id).startsWith("102-");
        assertThat(get("/102", "user2", user2).findValuesAsText("id")).containsExactly(id);
        assertThat(put("/102", "id", id, "type", "Pending").get("connectionType").asText()).isEqualTo("Pending");
        // After the update, the connection is found under its new type.
        assertThat(get("/102", "user1", user1, "type", "Pending")).hasSize(1);
        // Posting the same user1 and user2 pair again answers 409, even though the stored type is
        // now Pending.
        post("/102", map("user1", user1, "user2", user2, "type", "Friend"), 409);
    }
}
