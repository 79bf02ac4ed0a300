/*
 * Checks the post endpoint /502 and the media endpoint /503. Each test makes its entity id with
 * unique, so an entity_id search sees only the rows that test created. A reply post links to an
 * earlier one through parent_id, and the parent_id search then finds the reply.
 */
package com.controller.endpoints;

import static org.assertj.core.api.Assertions.assertThat;

import com.controller.ServiceTest;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class PostAndMediaControllerTest extends ServiceTest {

    @Test
    void postsAreFoundCreatedAndUpdated() throws Exception {
        String entityId = unique("200");
        // No parent_id is sent for this post. Its stored parentId comes back as "root", which is
        // the value given in the root field.
        JsonNode first = post("/502", map("entity_id", entityId, "content", "Hello", "poster", "100-a",
                "root", "root", "created_date", "2026-12-01T09:00:00Z"), 201);
        String firstId = first.get("id").asText();
        // The reply uses the first post's id as both parent_id and root.
        JsonNode reply = post("/502", map("parent_id", firstId, "entity_id", entityId, "content", "Hi",
                "poster", "100-b", "root", firstId, "created_date", "2026-12-01T10:00:00Z"), 201);

        assertThat(first.get("parentId").asText()).isEqualTo("root");
        // Both posts share the entity id. The order of the answer is not fixed, so the check
        // ignores order.
        assertThat(get("/502", "entity_id", entityId).findValuesAsText("id"))
                .containsExactlyInAnyOrder(firstId, reply.get("id").asText());
        // The created date is echoed with milliseconds: 2026-12-01T10:00:00Z comes back as
        // 2026-12-01T10:00:00.000Z.
        assertThat(get("/502", "parent_id", firstId).get(0).get("createdDate").asText()).isEqualTo("2026-12-01T10:00:00.000Z");
        assertThat(put("/502", "id", firstId, "content", "Hello, edited").get("content").asText()).isEqualTo("Hello, edited");
    }

    @Test
    void mediaIsFoundAndCreated() throws Exception {
        String entityId = unique("300");
        String id = post("/503", map("entity_id", entityId, "filepath", "media/banner.png", "type", "image"), 201)
                .get("id").asText();

        // Media ids carry the prefix "503-".
        assertThat(id).startsWith("503-");
        JsonNode media = get("/503", "entity_id", entityId);
        assertThat(media.findValuesAsText("id")).containsExactly(id);
        assertThat(media.get(0).get("filepath").asText()).isEqualTo("media/banner.png");
    }
}
