package com.controller.models.relationships;

import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.utility.Utility;

import java.text.ParseException;

import org.joda.time.Instant;

/**
 * Base for relationships that carry a flag saying whether the user gets notifications for the
 * related entity.
 */
public abstract class UserSubscribedRelationship extends Relationship {

    /** List of table properties as defined in the SQL Database **/
    public static final String SUBSCRIBED = "subscribed";
    private boolean subscribed;

    /**
     * Constructor
     * @param prefix ObjectIdPrefixEnum type indicating the type of object
     * @param subscribed Boolean indicating whether the user is subscribed to notifications
     */
    public UserSubscribedRelationship(
            ObjectIdPrefixEnum prefix,
            boolean subscribed)
    {
        super(prefix);
        setSubscribed(subscribed);
    }

    /**
     * Constructor
     * @param id String ID of the relationship
     * @param createdDate String representation of timestamp
     * @param subscribed Boolean indicating whether the user is subscribed to notifications
     * @throws ParseException error parsing the timestamp
     */
    public UserSubscribedRelationship(
            String id,
            String createdDate,
            String subscribed)
            throws ParseException
    {
        // The date string is parsed by Utility.getDate, and a ParseException propagates to the
        // caller.
        super(id, Utility.getDate(createdDate));
        // parseBoolean returns true only for "true" in any case. Null or any other text quietly
        // becomes false instead of raising an error.
        setSubscribed(Boolean.parseBoolean(subscribed));
    }

    /**
     * Constructor
     * @param id String ID of the relationship
     * @param createdDate Instant representation of timestamp
     * @param subscribed Boolean indicating whether the user is subscribed to notifications
     * @throws ParseException error parsing the timestamp
     */
    public UserSubscribedRelationship(
            String id,
            Instant createdDate,
            boolean subscribed)
            throws ParseException
    {
        super(id, createdDate);
        setSubscribed(subscribed);
    }

    /**
     * Get if the user is subscribed to notifications for the entity
     * Entity must be an entity which users can subscribe/unsubscribe to notifications
     * @return boolean indicating if the user is subscribed
     */
    public boolean getSubscribed() {
        return subscribed;
    }

    /**
     * Set the subscribed status of the user
     * @param subscribed Boolean indicating whether the user is subscribed to the notifications
     */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
