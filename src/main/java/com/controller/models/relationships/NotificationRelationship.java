package com.controller.models.relationships;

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
 * The NotificationRelationship class represents the relationship between a user and a notification.
 */
public class NotificationRelationship extends Relationship {
    /**
     * Quoted because the table name contains a space.
     */
    public static final String TABLENAME = "\"Notification Relation\"";

    public static final String USER = "user_id";
    public static final String NOTIFICATION = "notification_id";
    /**
     * This column name is also the switch label for boolean conversion in formatRequestMap.
     */
    public static final String READ = "read";

    /**
     * The user reference
     * @DB_Column "user_id"
     */
    private String user;

    /**
     * The notification reference
     * @DB_Column "notification_id"
     */
    private String notification;
    
    /**
     * Whether the notification was read or not.
     * @DB_Column "read"
     */
    private boolean read;

    // All of the columns that can be queried from the corresponding table
    public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList(
            "id", USER, NOTIFICATION, READ, "created_date"
    ));

    /**
     * Instantiates a NotificationRelationship object.
     * @param user the user
     * @param notification the notification being related
     * @param read whether the notification was read or not
     */
    public NotificationRelationship(String user, String notification, boolean read) {
        // Used for a relationship that has no id yet; user and notification are stored without
        // null checks.
        super(ObjectIdPrefixEnum.NOTIFICATION_RELATIONSHIP);
        setUser(user);
        setNotification(notification);
        setRead(read);
    }

    /**
     * Instantiates a NotificationRelationship
     * @param id the ID of the relation
     * @param user the user being related
     * @param notification the notification being related
     * @param read whether the notification was read or not
     * @param createdDate when the relationship was made
     * @throws ParseException if the given timestamps cannot be parsed
     */
    public NotificationRelationship(String id,
                                    String user,
                                    String notification,
                                    boolean read,
                                    Instant createdDate) throws ParseException {
        // The date arrives as an Instant, so nothing is parsed here despite the declared
        // ParseException.
        super(id, createdDate);
        setUser(user);
        setNotification(notification);
        setRead(read);
    }

    /**
     * Instantiates a NotificationRelationship via an SQL ResultSet
     * @param id the ID of the relation
     * @param rs the SQL ResultSet
     * @throws ParseException if the given timestamps cannot be parsed
     * @throws SQLException if the given SQL ResultSet contains an invalid format for the object
     */
    public NotificationRelationship(String id, ResultSet rs) throws ParseException, SQLException {
        // created_date must be non-null in the row, because toString is called on the timestamp
        // directly.
        super(id, Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString()));

        setUser(rs.getString(USER));
        setNotification(rs.getString(NOTIFICATION));
        // getBoolean returns false for SQL NULL, so a missing value loads as unread.
        setRead(rs.getBoolean(READ));
    }

    /**
     * Get the user being related.
     * @return the user being related
     */
    public String getUser() {
        return this.user;
    }

    /**
     * Get the notification being related.
     * @return the notification being related
     */
    public String getNotification() {
        return this.notification;
    }

    /**
     * Whether this notification was read or not.
     * @return whether notification was read or not
     */
    public boolean wasRead() {
        // Named wasRead rather than getRead; getSerializedProperties depends on this name.
        return this.read;
    }

    /**
     * Set the user being related.
     * @param user the user being related
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Set the notification being related.
     * @param notification the notification being related
     */
    public void setNotification(String notification) {
        this.notification = notification;
    }

    /**
     * Whether this notification was read or not.
     * @param read whether notification was read or not
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Get the NotificationRelationship object's serializable properties list
     * @return the NotificationRelationship object's serializable properties list
     */
    public ArrayList<Object> getSerializedProperties() {
        // Order matches columnNames: id, user, notification, read, created date.
        return new ArrayList<>(Arrays.asList(
                getId(), getUser(), getNotification(), wasRead(), getCreatedDate()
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
        // The base map is merged last and replaces same-named keys built below.
        Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
        Map<String, ArrayList<Object>> formattedMap = new HashMap<>();

        // Each key yields an entry; unknown keys and created_date map to an empty list unless the
        // base map supplies them.
        for(Map.Entry<String,String[]> pair : requestMap.entrySet()) {
            String key = pair.getKey();
            String[] values = pair.getValue();
            ArrayList<Object> formattedValueList = new ArrayList<>();
            boolean keyExists = true;
            for (String value : values == null ? new String[0] : values) {
                if (keyExists) {
                    switch (key) {
                        case "id":
                        case NOTIFICATION:
                        case USER:
                            formattedValueList.add(value);
                            break;
                        case READ:
                            // Only "true", ignoring case, becomes true; "1" or "yes" become false.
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
