package com.controller.models.relationships;

import com.controller.models.relationships.enums.ConnectionTypeEnum;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.Instant;

/**
 * A typed connection between two user IDs. This class does not decide which user is stored as
 * user1 and which as user2.
 */
public class UserConnection extends Relationship{

    /** List of table properties as defined in the SQL Database **/
    public static final String TABLENAME = "\"Connection\"";
    public static final String USER1 = "user1";
    public static final String USER2 = "user2";
    public static final String TYPE = "type";
    private String user1Id;
    private String user2Id;
    private ConnectionTypeEnum type;
    /**
     * Keep this order in step with getSerializedProperties, which lists the values in the same
     * sequence: id, user1, user2, type, created_date.
     */
    public static final List<String> columnNames =
            Collections.unmodifiableList(Arrays.asList(
                "id",
                "user1",
                "user2",
                "type",
                "created_date"));

    /**
     * Constructor
     * @param user1 String representing either of the user friends
     * @param user2 String representing the other user friend
     * @param type The connection type of the relation
     */
    public UserConnection(
            String user1,
            String user2,
            ConnectionTypeEnum type){
        // A new connection takes its ID from the USER_CONNECTION prefix. The other constructors
        // take an existing ID and date instead.
        super(ObjectIdPrefixEnum.USER_CONNECTION);
        setUser1(user1);
        setUser2(user2);
        setConnectionType(type);
    }

    /**
     * Constructor
     * @param id String ID of the connection
     * @param user1 String representing either of the user friends
     * @param user2 String representing the other user friend
     * @param type The connection type of the relation
     * @param date String timestamp
     * @throws ParseException error parsing the timestamp
     */
    public UserConnection(
            String id,
            String user1,
            String user2,
            String type,
            String date) throws ParseException
    {
        super(id, date);
        Utility.throwNullParamException(user1, USER1);
        Utility.throwNullParamException(user2, USER2);
        Utility.throwNullParamException(type, TYPE);
        setUser1(user1);
        setUser2(user2);
        // valueOf needs the exact, case-sensitive name of a ConnectionTypeEnum constant, or it
        // throws IllegalArgumentException.
        setConnectionType(ConnectionTypeEnum.valueOf(type));
    }

    /**
     * Constructor
     * @param id String ID of the connection
     * @param user1 String representing either of the user friends
     * @param user2 String representing the other user friend
     * @param type The connection type of the relation
     * @param date Timestamp instant
     * @throws ParseException error parsing the timestamp
     */
    public UserConnection(
            String id,
            String user1,
            String user2,
            ConnectionTypeEnum type,
            Instant date) throws ParseException
    {
        super(id, date);
        Utility.throwNullParamException(user1, USER1);
        Utility.throwNullParamException(user2, USER2);
        Utility.throwNullParamException(type, TYPE);
        setUser1(user1);
        setUser2(user2);
        setConnectionType(type);
    }

    /**
     * Constructor
     * @param id String ID of the connection
     * @param rs ResultSet from SQL query containing
     *           existing entity info
     * @throws SQLException error processing the ResultSet
     * @throws ParseException error parsing the timestamp
     */
    public UserConnection(String id, ResultSet rs)
            throws SQLException, ParseException
    {
        // created_date must be non-null in the row, because its Timestamp is turned into a string
        // before the library parses it.
        super(id, Utility.parseSQLTimestampToInstant(
                rs.getTimestamp("created_date").toString()));
        String user1 = rs.getString(USER1);
        String user2 = rs.getString(USER2);
        // The stored type must be an exact enum constant name. This works because
        // getSerializedProperties writes the name with toString.
        ConnectionTypeEnum type = ConnectionTypeEnum.valueOf(rs.getString(TYPE));
        setUser1(user1);
        setUser2(user2);
        setConnectionType(type);
    }

    /**
     * Empty constructor
     */
    public UserConnection(){
        // Starts with empty user IDs and a Pending type. Callers fill in the users afterwards
        // through the setters.
        this(
         "",
         "",
         ConnectionTypeEnum.Pending);
    }

    /**
     * Get the user1 ID
     * @return user Id string
     */
    public String getUser1() { return user1Id; }

    /**
     * Get the user2 ID
     * @return user Id string
     */
    public String getUser2() {
        return user2Id;
    }

    /**
     * Get the connection type
     * @return ConnectionTypeEnum type
     */
    public ConnectionTypeEnum getConnectionType() {
        return type;
    }

    /**
     * Set the first user involved in the connection
     * @param id String ID of the user
     */
    public void setUser1(String id) {
        this.user1Id = id;
    }

    /**
     * Set the other user involved in the connection
     * @param id String ID of the user
     */
    public void setUser2(String id) {
        this.user2Id = id;
    }

    /**
     * Set the connection type of the relationship
     * @param type the connection type of the relation
     */
    public void setConnectionType(ConnectionTypeEnum type) {
        this.type = type;
    }

    @Override
    public ArrayList<Object> getSerializedProperties()
    {
        // Values go out in columnNames order, which is passed alongside them when rows are posted.
        // The type is stored as its enum name.
        return new ArrayList<>(Arrays.asList(
                this.getId(),
                this.getUser1(),
                this.getUser2(),
                this.getConnectionType().toString(),
                this.getCreatedDate()));
    }

    /**
     * Used to format a search request in the form of a map of (key, value) pairs where key is a column name
     * and value is a possible value to match into a request map that can be processed by the SQL API
     * @param requestMap a map of (key, value) pairs where the key is a column name and the value is a possible
     *                   value to match
     * @return formatted Map object to be processed by the SQL API
     */
    public static Map<String, ArrayList<Object>> formatRequestMap(Map<String, String[]> requestMap)
    {
        // Every request key is put into the map, because keyExists is never set to false. The keys
        // id, user1, user2 and type keep their raw strings, and any other key gets an empty list.
        Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
        Map<String, ArrayList<Object>> formattedMap = new HashMap<>();
        Iterator<Map.Entry<String, String[]>> it = requestMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String[]> pair = it.next();
            String key = pair.getKey();
            String[] values = pair.getValue();
            ArrayList<Object> formattedValueList = new ArrayList<Object>();
            boolean keyExists = true;
            for (String value : values)
            {
                if (keyExists) {
                    switch (key) {
                        case "id":
                        case USER1:
                        case USER2:
                        case TYPE:
                            formattedValueList.add(value);
                            break;
                    }
                }
            }
            if (keyExists)
            {
                formattedMap.put(key, formattedValueList);
            }
        }
        // Base entries are added last, so they replace any entry with the same key built above.
        // For example, {"type":["Friend"],"x":["1"]} gives type -> ["Friend"] and x -> [], unless
        // the base map also has those keys.
        formattedMap.putAll(baseMap);
        return formattedMap;
    }
}
