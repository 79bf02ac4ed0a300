/*
 * Helpers for tests that drive the running application through MockMvc. Every request goes through
 * send, which asserts the status and parses a non-empty body as JSON. Fixture builders make
 * request bodies with the fields the endpoints read, and unique adds a random UUID so names and
 * ids from separate tests and runs sharing one database stay distinct.
 */
package com.controller;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Base of the tests that run against the started application and PostgreSQL. Every such test has
 * this same configuration, so they share one application context: Firebase takes one default app
 * a JVM.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ServiceTest {

    /**
     * Contact details as JSON text, sent as a plain string field by register, groupBody and
     * eventBody.
     */
    protected static final String CONTACT = "{\"email\":\"a@example.com\",\"phone\":\"555\",\"website\":\"\",\"other\":\"\"}";
    protected static final ObjectMapper json = new ObjectMapper();

    @Autowired
    protected MockMvc mvc;

    /**
     * Example: unique("user") gives user, a dash and a random UUID; with a prefix such as "200" it
     * has the same shape as an id from ObjectIdPrefixEnum.newId.
     */
    protected static String unique(String name) {
        return name + "-" + UUID.randomUUID();
    }

    /** Key, value, key, value... */
    protected static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // pairs must have even length, or pairs[i + 1] throws ArrayIndexOutOfBoundsException; a
        // repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    protected JsonNode send(MockHttpServletRequestBuilder request, int expectedStatus) throws Exception {
        String body = mvc.perform(request).andExpect(status().is(expectedStatus))
                .andReturn().getResponse().getContentAsString();
        // An empty response body gives null instead of a JSON parse error.
        return body.isEmpty() ? null : json.readTree(body);
    }

    protected JsonNode post(String path, Map<String, String> body, int expectedStatus) throws Exception {
        // The map is written as a JSON object whose values are all strings.
        return send(MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON)
                .content(json.writeValueAsString(body)), expectedStatus);
    }

    /** Parameters as key, value, key, value... */
    protected JsonNode get(String path, String... parameters) throws Exception {
        // GET and PUT always expect 200; other statuses need send called directly.
        return send(withParameters(MockMvcRequestBuilders.get(path), parameters), 200);
    }

    protected JsonNode put(String path, String... parameters) throws Exception {
        return send(withParameters(MockMvcRequestBuilders.put(path), parameters), 200);
    }

    private static MockHttpServletRequestBuilder withParameters(MockHttpServletRequestBuilder request, String... parameters) {
        // parameters must come in pairs like map's, but a repeated key adds a second value instead
        // of replacing the first.
        for (int i = 0; i < parameters.length; i += 2) {
            request.param(parameters[i], parameters[i + 1]);
        }
        return request;
    }

    /** Registers a new user, password "secret", and answers its profile. */
    protected JsonNode register(String username) throws Exception {
        // Expects 201; the JSON answer carries the user field that newUser reads.
        return post("/100/register", map("username", username, "password", "secret",
                "first_name", "Ada", "last_name", "Lovelace", "gender", "Female", "city", "Austin",
                "state", "TX", "country", "US", "type", "Regular", "email", "ada@example.com",
                "contact", CONTACT, "devices", "[\"phone-1\"]"), 201);
    }

    /** Registers a new user and answers its id. */
    protected String newUser() throws Exception {
        // The user field of the registration answer is the new user's id.
        return register(unique("user")).get("user").asText();
    }

    protected Map<String, String> groupBody(String name) {
        return map("name", name, "description", "Morning runs", "invite_policy", "PUBLIC",
                "city", "Austin", "state", "TX", "view_privacy", "Public", "membership_cost", "12.5",
                "contact", CONTACT);
    }

    protected Map<String, String> eventBody(String owner) {
        // owner is a user id, such as one from newUser; the dates are ISO-8601 text of the kind
        // Utility.parseInstantFromClientRequest parses.
        return map("name", "5k", "owner", owner, "start_date", "2027-03-01T18:00:00Z",
                "end_date", "2027-03-01T20:00:00Z", "address", "500 E Cesar Chavez St, Austin, TX 78701",
                "description", "A run", "max_attendees", "30", "invite_policy", "PUBLIC",
                "ticket_price", "5.0", "view_privacy", "Public", "contact", CONTACT);
    }

    protected JsonNode notifications(String userId) throws Exception {
        return get("/500/get_notifications", "id", userId);
    }
}
