package com.controller.models.relationships;

import com.socialapplibrary.core.entity.BaseDatabaseObject;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.utility.Utility;

import java.text.ParseException;

import org.joda.time.Instant;

/**
 * The Relationship class represents a relationship between certain objects.
 * This is to only define the nature of relationships, not the relationships themselves.
 */
public abstract class Relationship extends BaseDatabaseObject {

    /**
     * Constructs a Relationship object. Initializes an abstract Relationship.
     * @param prefix the ObjectIdPrefixEnum that determines type of relationship
     */
    public Relationship(ObjectIdPrefixEnum prefix) {
        // Used for new objects; the prefix is passed on in place of an id.
        super(prefix);
    }

    /**
     * Constructs a Relationship object. Initializes an abstract Relationship.
     * @param id the given ID
     * @param createdDate the given created date
     * @throws ParseException if createdDate cannot be parsed
     */
    public Relationship(String id, String createdDate) throws ParseException {
        // The created date text is parsed through Utility.getDate; a ParseException propagates to
        // the subclass constructor.
        super(id, Utility.getDate(createdDate));
    }

    /**
     * Constructs a Relationship object. Initializes an abstract Relationship.
     * @param id the given ID
     * @param createdDate the given created date
     */
    public Relationship(String id,
                        Instant createdDate) throws ParseException {
        // This constructor declares ParseException, so every subclass constructor that chains here
        // must declare or handle it.
        super(id, createdDate);
    }

}
