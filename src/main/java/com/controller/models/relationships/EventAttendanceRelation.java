package com.controller.models.relationships;

import com.controller.models.relationships.enums.EventAttendanceTypeEnum;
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
 * The EventAttendanceRelation represents a relation that an object has to an event reference.
 */
public class EventAttendanceRelation extends UserSubscribedRelationship {
    /**
     * The name carries its own double quotes because it contains a space, so it can be placed into
     * SQL as a quoted identifier.
     */
    public static final String TABLENAME = "\"Event Relation\"";

    /**
     * These constants serve both as ResultSet column labels and as switch labels in
     * formatRequestMap, so renaming one changes both lookups at once.
     */
    public static final String USER = "user_id";
    public static final String EVENT = "event_id";
    public static final String TYPE = "type";
    public static final String WAITLIST_INDEX = "waitlist_index";
    public static final String MODERATOR = "moderator";

    /**
     * The user object being referenced
     * @DB_Column "user_id"
     */
    private String userId;

    /**
     * The event object being referenced
     * @DB_Column "event_id"
     */
    private String eventId;

    /**
     * The type of attendance relation to the event taking place.
     * @DB_Column "type"
     */
    private EventAttendanceTypeEnum type;

    /**
     * The waitlist index.
     * @DB_Column "waitlist_index"
     */
    private int waitlistIndex;

    /**
     * Determines whether the object is a moderator of the event or not.
     * @DB_Column "moderator"
     */
    private boolean moderator;

    // All of the columns that can be queried from the corresponding table
    public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList(
            "id", USER, EVENT, TYPE, WAITLIST_INDEX, MODERATOR, "subscribed", "created_date"
    ));

    /**
     * Instantiates a EventAttendanceRelation object
     * @param user the user object being referenced
     * @param event the event object being referenced
     * @param type the type of attendance relation to the object
     * @param waitlistIndex the waitlist index
     * @param moderator whether the user is a moderator or not
     * @param subscribed whether the user is subscribed or not
     */
    public EventAttendanceRelation(String user,
                                   String event,
                                   EventAttendanceTypeEnum type,
                                   int waitlistIndex,
                                   boolean moderator,
                                   boolean subscribed) {
        // Used for a relation that has no id yet: the superclass takes the prefix instead of an
        // id. No arguments are null-checked on this path.
        super(ObjectIdPrefixEnum.EVENT_ATTENDANCE_RELATION, subscribed);
        setUser(user);
        setEvent(event);
        setAttendanceType(type);
        setWaitlistIndex(waitlistIndex);
        setModerator(moderator);

    }

    /**
     * Instantiates a EventAttendanceRelation object
     * @param id the given id
     * @param user the user object being referenced
     * @param event the event object being referenced
     * @param type the type of attendance relation to the object
     * @param waitlistIndex the waitlist index
     * @param moderator whether the user is a moderator or not
     * @throws ParseException if unable to parse the date
     */
    public EventAttendanceRelation(String id,
                                   String user,
                                   String event,
                                   String type,
                                   String waitlistIndex,
                                   String moderator,
                                   String subscribed,
                                   String createdDate)
            throws ParseException {
        // Builds a relation from text values. The superclass parses the created date and
        // subscribed flag before the null checks below run, so a bad date fails first.
        super(id, createdDate, subscribed);
        Utility.throwNullParamException(user, USER);
        Utility.throwNullParamException(event, EVENT);
        Utility.throwNullParamException(type, TYPE);
        Utility.throwNullParamException(waitlistIndex, "waitlistIndex");
        Utility.throwNullParamException(moderator, MODERATOR);
        setUser(user);
        setEvent(event);
        // The text must equal a constant name exactly, case included, such as "Accepted"; anything
        // else throws IllegalArgumentException.
        setAttendanceType(EventAttendanceTypeEnum.valueOf(type));
        // Throws NumberFormatException for non-digit text or for values outside the int range,
        // such as "2147483648".
        setWaitlistIndex(Integer.parseInt(waitlistIndex));
        // Only "true", in any letter case, gives true; "1" or "yes" silently become false.
        setModerator(Boolean.parseBoolean(moderator));
    }

    /**
     * Instantiates a EventAttendanceRelation object
     * @param id the given id
     * @param user the user object being referenced
     * @param event the event object being referenced
     * @param type the type of attendance relation to the object
     * @param waitlistIndex the waitlist index
     * @param moderator whether the user is a moderator or not
     * @param subscribed represents if the user is subscribed to the event.
     * @throws ParseException if unable to parse the date
     */
    public EventAttendanceRelation(String id,
                                   String user,
                                   String event,
                                   EventAttendanceTypeEnum type,
                                   int waitlistIndex,
                                   boolean moderator,
                                   boolean subscribed,
                                   Instant createdDate)
            throws ParseException {
        // Typed counterpart of the string constructor. The int and boolean arguments are boxed for
        // the checks below and are never null, so only user, event and type can be rejected.
        super(id, createdDate, subscribed);
        Utility.throwNullParamException(user, USER);
        Utility.throwNullParamException(event, EVENT);
        Utility.throwNullParamException(type, TYPE);
        Utility.throwNullParamException(waitlistIndex, "waitlistIndex");
        Utility.throwNullParamException(moderator, MODERATOR);
        setUser(user);
        setEvent(event);
        setAttendanceType(type);
        setWaitlistIndex(waitlistIndex);
        setModerator(moderator);
    }

    /**
     * Instantiates an EventAttendanceRelation object via SQL ResultSet
     * @param id the given id
     * @param rs the SQL ResultSet object
     * @throws ParseException if unable to parse the date
     * @throws SQLException if the given ResultSet is unsupported
     */
    public EventAttendanceRelation(String id,
                                   ResultSet rs) throws ParseException, SQLException {
        // The id comes from the argument, not from the row. created_date must be non-null, because
        // getTimestamp returns null for SQL NULL and toString would then throw.
        super(id, Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString())
                  , rs.getBoolean("subscribed"));
        String user = rs.getString(USER);
        String event = rs.getString(EVENT);
        // The stored text must match a constant name exactly, or valueOf throws
        // IllegalArgumentException.
        EventAttendanceTypeEnum type = EventAttendanceTypeEnum.valueOf(rs.getString(TYPE));
        // JDBC returns 0 from getInt and false from getBoolean for SQL NULL, so missing values
        // load as index 0 and not a moderator.
        int waitlistIndex = rs.getInt(WAITLIST_INDEX);
        boolean moderator = rs.getBoolean(MODERATOR);

        setUser(user);
        setEvent(event);
        setAttendanceType(type);
        setWaitlistIndex(waitlistIndex);
        setModerator(moderator);
    }

    /**
     * Instantiates a generic EventAttendanceRelation object
     */
    public EventAttendanceRelation() {
        // Placeholder relation with empty user and event ids, Accepted, index 0, not a moderator
        // and not subscribed; it still gets a new id through the prefix constructor.
        this("", "", EventAttendanceTypeEnum.Accepted, 0, false, false);
    }

    /**
     * Get the user objects in the relation.
     * @return the user object
     */
    public String getUser() {
        return this.userId;
    }

    /**
     * Get the event object in the relation.
     * @return the event object
     */
    public String getEventId() {
        return this.eventId;
    }

    /**
     * Get the EventAttendanceTypeEnum representing the relation's type.
     * @return extent relation
     */
    public EventAttendanceTypeEnum getAttendanceType() {
        return this.type;
    }

    /**
     * Get the waitlist index.
     * @return the waitlist index
     */
    public int getWaitlistIndex() {
        return this.waitlistIndex;
    }

    /**
     * Whether the user is a moderator of the event or not.
     * @return whether the user is a moderator of the event or not
     */
    public boolean getModerator() {
        return this.moderator;
    }

    /**
     * Set the user object in the relation.
     * @param user the user object
     */
    public void setUser(String user) {
        this.userId = user;
    }

    /**
     * Set the event object in the relation.
     * @param event the event object
     */
    public void setEvent(String event) {
        this.eventId = event;
    }

    /**
     * Set the EventAttendanceTypeEnum representing the relation's type.
     * @param type the attendance relation type
     */
    public void setAttendanceType(EventAttendanceTypeEnum type) {
        this.type = type;
    }

    /**
     * Set the waitlist index.
     * @param waitlist the waitlist index
     */
    public void setWaitlistIndex(int waitlist) {
        this.waitlistIndex = waitlist;
    }

    /**
     * Set whether the user is a moderator of the event or not.
     * @param moderator whether the user is a moderator or not
     */
    public void setModerator(boolean moderator) {
        this.moderator = moderator;
    }

    /* Serialization */

    /**
     * Get the EventAttendanceRelation object's serializable properties list
     * @return the EventAttendanceRelation object's serializable properties list
     */
    public ArrayList<Object> getSerializedProperties() {
        // Order follows columnNames: id, user, event, type, waitlist index, moderator, subscribed,
        // created date. Keep both lists in step when adding a column. The type is emitted as its
        // constant name.
        return new ArrayList<>(Arrays.asList(
                getId(), getUser(),
                getEventId(), getAttendanceType().toString(),
                getWaitlistIndex(), getModerator(), getSubscribed(),
                getCreatedDate()));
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
        // The base map is built first but merged last with putAll, so any key it also produces
        // replaces the list built below.
        Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
        Map<String, ArrayList<Object>> formattedMap = new HashMap<>();

        // Every request key gets an entry, known or not. Values under keys missing from the switch
        // are dropped, so {"foo": ["x"]} yields "foo" mapped to an empty list. The subscribed and
        // created_date keys also stay empty unless the base map fills them.
        for(Map.Entry<String,String[]> pair : requestMap.entrySet()) {
            String key = pair.getKey();
            String[] values = pair.getValue();
            ArrayList<Object> formattedValueList = new ArrayList<>();
            boolean keyExists = true;
            for (String value : values == null ? new String[0] : values) {
                if (keyExists) {
                    switch (key) {
                        case WAITLIST_INDEX:
                            // A non-numeric value such as "first" throws NumberFormatException out
                            // of this method.
                            formattedValueList.add(Integer.parseInt(value));
                            break;
                        case MODERATOR:
                            // Any value other than "true", ignoring case, becomes false.
                            formattedValueList.add(Boolean.parseBoolean(value));
                            break;
                        case "id":
                        case USER:
                        case EVENT:
                        case TYPE:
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
