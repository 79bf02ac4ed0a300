package com.controller.models.relationships;

import com.controller.models.relationships.enums.GroupMembershipTypeEnum;
import com.socialapplibrary.core.entity.BaseDatabaseObject;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.utility.Utility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Instant;

/**
 * This class is the entity relation between a user and an Organization.
 */

public class OrganizationUser extends UserSubscribedRelationship {
    /**
     * Quoted because the table name contains a space.
     */
    public static final String TABLENAME = "\"Organization User\"";

    public static final String ORGANIZATION = "organization_id";
    public static final String USER = "user_id";
    /**
     * The type column holds GroupMembershipTypeEnum constant names, the same enum GroupMembership
     * uses.
     */
    public static final String TYPE = "type";

    /**
     * The organization object.
     * @DB_Column "organization_id"
     */
    private String organizationId;

    /**
     * The user object.
     * @DB_Column "user_id"
     */
    private String userId;

    /**
     * The user's type in the organization.
     * @DB_Column "type"
     */
    private GroupMembershipTypeEnum type;

    // All of the columns that can be queried from the corresponding table
    public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList(
            "id", ORGANIZATION, USER, "subscribed", TYPE, "created_date"
    ));

    /**
     * Instantiates an OrganizationUser entity
     * @param organizationId the organization object's ID
     * @param userId the user object's ID
     * @param subscribed whether the user is subscribed to the organization or not
     * @param type the user's type in the organization
     */
    public OrganizationUser(String organizationId,
                            String userId,
                            boolean subscribed,
                            GroupMembershipTypeEnum type) {
        // Used for a relation that has no id yet; values are stored without null checks.
        super(ObjectIdPrefixEnum.ORGANIZATION_USER, subscribed);
        this.setOrganization(organizationId);
        this.setUser(userId);
        this.setType(type);
    }

    /**
     * Instantiates an OrganizationUser entity
     * @param id the given ID
     * @param organizationId the organization object's ID
     * @param userId the user object's ID
     * @param createdDate the created date of the relationship
     * @param subscribed whether the user is subscribed to the organization or not
     * @param type the user's type in the organization
     * @throws ParseException could not parse a given date
     */
    public OrganizationUser(String id,
                            String organizationId,
                            String userId,
                            Instant createdDate,
                            boolean subscribed,
                            GroupMembershipTypeEnum type) throws ParseException {
        // Typed constructor for an existing relation. Unlike the membership classes, it makes no
        // null checks.
        super(id, createdDate, subscribed);
        this.setOrganization(organizationId);
        this.setUser(userId);
        this.setType(type);
    }

    /**
     * Instantiates an OrganizationUser via an SQL ResultSet
     * @param id the given unique ID
     * @param rs the SQL ResultSet
     * @throws ParseException if the date is invalid
     * @throws SQLException if the given ResultSet is not supported
     */
    public OrganizationUser(String id, ResultSet rs) throws ParseException, SQLException {
        // created_date must be non-null in the row, because toString is called on the timestamp
        // directly.
        super(id, Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString())
                , rs.getBoolean("subscribed"));
        this.setOrganization(rs.getString(ORGANIZATION));
        this.setUser(rs.getString(USER));
        // The stored text must equal a constant name exactly, or valueOf throws
        // IllegalArgumentException.
        this.setType(GroupMembershipTypeEnum.valueOf(rs.getString(TYPE)));
    }

    /**
     * Get the organization reference
     * @return the organization reference
     */
    public String getOrganization() {
        return this.organizationId;
    }

    /**
     * Get the user reference
     * @return the user reference
     */
    public String getUser() {
        return this.userId;
    }

    /**
     * Get the type of user in organization
     * @return the type of user in organization
     */
    public GroupMembershipTypeEnum getType() {
        return this.type;
    }

    /**
     * Set the organization reference
     * @param organizationId the organization reference
     */
    public void setOrganization(String organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Set the user reference
     * @param userId the user reference
     */
    public void setUser(String userId) {
        this.userId = userId;
    }

    /**
     * Set the type of user in organization
     * @param type the type of user in organization
     */
    public void setType(GroupMembershipTypeEnum type) {
        this.type = type;
    }

    /* Serialization */

    /**
     * Get the OrganizationUser object's serializable properties list
     * @return the OrganizationUser object's serializable properties list
     */
    public ArrayList<Object> getSerializedProperties() {
        // Here subscribed comes before type, following this class's columnNames rather than the
        // order used by the other relation classes.
        return new ArrayList<>(Arrays.asList(
                getId(), getOrganization(), getUser(), getSubscribed(), getType().toString(),
                getCreatedDate()
        ));
    }

    /**
     * Returns map of ColumnName->validated parameter value
     * @param requestMap a Map of column names to String arrays, null values
     *                   indicates admin-only search
     * @return a Map created from the given Map converting it to a Map
     * with entries of column names to ArrayList<Object> that represents
     * their appropriate data type
     */
    public static Map<String, ArrayList<Object>> formatRequestMap(
            Map<String, String[]> requestMap) {
        // The base map is merged last, so its entries replace same-named keys built below.
        Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
        Map<String, ArrayList<Object>> formattedMap = new HashMap<>();

        // Each key yields an entry; keys outside the switch map to an empty list unless the base
        // map supplies them.
        for(Map.Entry<String,String[]> pair : requestMap.entrySet()) {
            String key = pair.getKey();
            String[] values = pair.getValue();
            ArrayList<Object> formattedValueList = new ArrayList<>();
            boolean keyExists = true;
            for (String value : values == null ? new String[0] : values) {
                if (keyExists) {
                    switch (key) {

                        case "subscribed":
                            // Only "true", ignoring case, is true; any other text is false.
                            formattedValueList.add(Boolean.parseBoolean(value));
                            break;
                        case "id":
                        case USER:
                        case ORGANIZATION:
                        case TYPE:
                            // type stays as raw text and is not checked against
                            // GroupMembershipTypeEnum here.
                            formattedValueList.add(value);
                            break;
                    }
                }
            }
            if (keyExists) {
                formattedMap.put(key, formattedValueList);
            }
        }
        formattedMap.putAll(baseMap);
        return formattedMap;
    }
}
