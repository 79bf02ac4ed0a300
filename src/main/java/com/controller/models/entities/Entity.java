package com.controller.models.entities;

import com.socialapplibrary.core.entity.BaseDatabaseObject;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;

import org.joda.time.Instant;

/**
 * Base of the entities: users, profiles, groups, events, organizations, posts and media.
 */
public abstract class Entity extends BaseDatabaseObject {

    /**
     * A new entity, with a new id carrying the prefix.
     */
    public Entity(ObjectIdPrefixEnum prefix) {
        super(prefix);
    }

    /**
     * An existing entity.
     */
    public Entity(String id, Instant createdDate) {
        super(id, createdDate);
    }
}
