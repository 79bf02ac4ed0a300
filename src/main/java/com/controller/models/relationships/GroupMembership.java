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
 * This class models a group membership relationship
 */

public class GroupMembership extends UserSubscribedRelationship {
    /**
     * Quoted because the table name contains a space.
     */
    public static final String TABLENAME = "\"Group Membership\"";

    public static final String GROUP_ID = "group_id";
    public static final String USER_ID = "user_id";
    public static final String TYPE = "type";
    public static final String MODERATOR = "moderator";

    // Group relation
    private String groupId;

    // User relation
    private String userId;

    // Membership type
    private GroupMembershipTypeEnum type;

    // Moderator status
    private boolean moderator;

    // Entity column names
    public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList(
        "id", GROUP_ID, USER_ID, TYPE, MODERATOR, "subscribed", "created_date"
    ));

    /**
     * Instantiates a GroupMembership object
     * @param group the given group relation
     * @param user the given user relation
     * @param type the given membership type enum
     * @param moderator whether this relation is moderator or not
     * @param subscribed whether the user is subscribed or not
     * @param date the date of the membership
     */
    public GroupMembership(String group,
                           String user,
                           GroupMembershipTypeEnum type,
                           boolean moderator,
                           boolean subscribed,
                           Instant date) {
        // Used for a membership that has no id yet; the given date is applied through setDate
        // after the superclass is built.
        super(ObjectIdPrefixEnum.GROUP_MEMBERSHIP, subscribed);
        setGroup(group);
        setUser(user);
        setMembershipType(type);
        setModerator(moderator);
        setDate(date);
    }

    /**
     * Instantiates a GroupMembership object
     * @param id the given membership ID
     * @param group the group relation attached to the membership
     * @param user the user relation attached to the membership
     * @param type the group membership type relating to the user
     * @param moderator whether this relation is moderator or not
     */
    public GroupMembership(String id,
                           String group,
                           String user,
                           String type,
                           String moderator,
                           String date,
                           String subscribed) throws ParseException {
        // The superclass takes the date before the subscribed flag, the reverse of the string
        // constructor in EventAttendanceRelation, so the two text arguments must not be swapped.
        super(id, date, subscribed);
        Utility.throwNullParamException(group, "group");
        Utility.throwNullParamException(user, "user");
        Utility.throwNullParamException(type, TYPE);
        Utility.throwNullParamException(moderator, MODERATOR);
        setGroup(group);
        setUser(user);
        // Exact constant name required, such as "Member"; otherwise IllegalArgumentException.
        setMembershipType(GroupMembershipTypeEnum.valueOf(type));
        // Only "true", ignoring case, gives true; any other text gives false.
        setModerator(Boolean.parseBoolean(moderator));
    }

    /**
     * Instantiates a GroupMembership object
     * @param id the given membership ID
     * @param group the group relation attached to the membership
     * @param user the user relation attached to the membership
     * @param type the group membership type relating to the user
     * @param moderator whether this relation is moderator or not
     */
    public GroupMembership(String id,
                           String group,
                           String user,
                           GroupMembershipTypeEnum type,
                           boolean moderator,
                           Instant date,
                           boolean subscribed) throws ParseException {
        // moderator is a primitive boolean, boxed for this check, so this line can never throw.
        super(id, date, subscribed);
        Utility.throwNullParamException(group, "group");
        Utility.throwNullParamException(user, "user");
        Utility.throwNullParamException(type, TYPE);
        Utility.throwNullParamException(moderator, MODERATOR);
        setGroup(group);
        setUser(user);
        setMembershipType(type);
        setModerator(moderator);
    }

    /**
     * Constructs a GroupMembership object via an SQL Result set
     * @param id the given ID
     * @param rs the given SQL result set for the object
     * @throws ParseException if the date in the resultset could not be parsed
     * @throws SQLException if the object could not be formed due to SQL invalidity in the format
     */
    public GroupMembership(String id,
                           ResultSet rs) throws ParseException, SQLException {
        // created_date must be non-null in the row, because toString is called on the timestamp
        // directly.
        super(id, Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString())
                , rs.getBoolean("subscribed"));
        this.setGroup(rs.getString(GROUP_ID));
        this.setUser(rs.getString(USER_ID));
        // The stored type must match a GroupMembershipTypeEnum constant name exactly.
        this.setMembershipType(GroupMembershipTypeEnum.valueOf(rs.getString(TYPE)));
        this.setModerator(rs.getBoolean(MODERATOR));
    }

    /**
     * Constructs a generic GroupMembership object
     */
    public GroupMembership() {
        // Placeholder with empty group and user ids, Member type, not a moderator or subscribed,
        // dated at construction time.
        this("", "", GroupMembershipTypeEnum.Member, false, false, Instant.now());
    }

    // Get methods
    public String getGroup() { return this.groupId; }
    public String getUser() { return this.userId; }
    public GroupMembershipTypeEnum getMembershipType() { return this.type; }
    public boolean getModerator() { return this.moderator; }

    // Set methods
    public void setGroup(String groupId) { this.groupId = groupId; }
    public void setUser(String userId) { this.userId = userId; }
    public void setMembershipType(GroupMembershipTypeEnum type) { this.type = type; }
    public void setModerator(boolean moderator) { this.moderator = moderator; }

    // Serialization methods
    public ArrayList<Object> getSerializedProperties() {
        // Order matches columnNames: id, group, user, type, moderator, subscribed, created date.
        return new ArrayList<>(Arrays.asList(
                getId(),
                getGroup(),
                getUser(),
                getMembershipType().toString(),
                getModerator(),
                getSubscribed(),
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
        // Base entries are merged last and replace same-named keys built below.
        Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
        Map<String, ArrayList<Object>> formattedMap = new HashMap<>();

        // Each request key yields an entry; keys outside the switch, created_date included, map to
        // an empty list unless the base map supplies them.
        for(Map.Entry<String,String[]> pair : requestMap.entrySet()) {
            String key = pair.getKey();
            String[] values = pair.getValue();
            ArrayList<Object> formattedValueList = new ArrayList<>();
            boolean keyExists = true;
            for (String value : values == null ? new String[0] : values) {
                if (keyExists) {
                    switch(key) {
                        case "id":
                        case USER_ID:
                        case GROUP_ID:
                        case TYPE:
                            formattedValueList.add(value);
                            break;
                        case MODERATOR:
                        // Unlike EventAttendanceRelation, subscribed is converted to a Boolean
                        // here; only "true", ignoring case, is true.
                        case "subscribed":
                            formattedValueList.add(Boolean.parseBoolean(value));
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
