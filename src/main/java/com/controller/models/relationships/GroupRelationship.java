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
 * The GroupRelationship class represents a relationship between two groups.
 */
public class GroupRelationship extends Relationship {
    /**
     * Quoted because the table name contains a space.
     */
    public static final String TABLENAME = "\"Group Relationship\"";

    /**
     * The direction matters: parent_group holds the containing group and child_group the contained
     * one. Swapping the values reverses the hierarchy.
     */
    public static final String PARENT = "parent_group";
    public static final String CHILD = "child_group";

    /**
     * The parent group reference
     * @DB_Column "parent_group"
     */
    private String parentGroupId;

    /**
     * The child group reference
     * @DB_Column "child_group"
     */
    private String childGroupId;


    // All of the columns that can be queried from the corresponding table
    public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList(
            "id", PARENT, CHILD, "created_date"
    ));

    /**
     * Instantiates a GroupRelationship object
     * @param parent the parent group
     * @param child the child group
     */
    public GroupRelationship(String parent, String child) {
        // Used for a relationship that has no id yet. Parent and child are stored exactly as
        // given, with no null or equality checks.
        super(ObjectIdPrefixEnum.GROUP_RELATIONSHIP);
        setParentGroup(parent);
        setChildGroup(child);
    }

    /**
     * Instantiates a GroupRelationship object
     * @param id the given unique ID of the relationship
     * @param parent the parent group
     * @param child the child group
     * @param date the created date
     * @throws ParseException if date could not be parsed
     */
    public GroupRelationship(String id, String parent, String child, String date)
            throws ParseException {
        // Relationship parses the date text through Utility.getDate, and a ParseException from
        // that call propagates.
        super(id, date);
        setParentGroup(parent);
        setChildGroup(child);
    }

    /**
     * Instantiates a GroupRelationship object
     * @param id the given unique ID of the relationship
     * @param parent the parent group
     * @param child the child group
     * @param date the created date
     */
    public GroupRelationship(String id,
                             String parent,
                             String child,
                             Instant date) throws ParseException {
        super(id, date);
        setParentGroup(parent);
        setChildGroup(child);
    }

    /**
     * Instantiates a GroupRelationship object via an SQL resultset.
     * @param id the unique id
     * @param rs the SQL result set.
     * @throws ParseException if the given SQL timestamp for created date cannot be parsed
     * @throws SQLException if the given SQL ResultSet contains an invalid format for the object
     */
    public GroupRelationship(String id, ResultSet rs) throws ParseException, SQLException {
        // created_date must be non-null in the row, because toString is called on the timestamp
        // directly.
        super(id, Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString()));
        setParentGroup(rs.getString(PARENT));
        setChildGroup(rs.getString(CHILD));
    }

    /**
     * Instantiates a generic GroupRelationship object
     */
    public GroupRelationship() {
        // Placeholder with empty parent and child ids and a new prefix-based id.
        this("", "");
    }

    /**
     * Get the parent group reference.
     * @return parent group reference
     */
    public String getParentGroup() {
        return this.parentGroupId;
    }

    /**
     * Get the child group reference.
     * @return child group reference
     */
    public String getChildGroup() {
        return this.childGroupId;
    }

    /**
     * Set the parent group reference.
     * @param parent parent group reference
     */
    public void setParentGroup(String parent) {
        this.parentGroupId = parent;
    }

    /**
     * Set child group reference.
     * @param child child group reference
     */
    public void setChildGroup(String child) {
        this.childGroupId = child;
    }

    /* Serialization */

    /**
     * Get the GroupRelationship object's serializable properties list
     * @return the GroupRelationship object's serializable properties list
     */
    public ArrayList<Object> getSerializedProperties() {
        // Order matches columnNames: id, parent, child, created date.
        return new ArrayList<>(Arrays.asList(
                getId(), getParentGroup(), getChildGroup(), getCreatedDate()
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
        // The base map is merged last, so its entries replace any same-named key below.
        Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
        Map<String, ArrayList<Object>> formattedMap = new HashMap<>();

        // Every key gets an entry. Values are kept as raw strings, and keys other than id,
        // parent_group and child_group map to an empty list unless the base map fills them.
        for(Map.Entry<String,String[]> pair : requestMap.entrySet()) {
            String key = pair.getKey();
            String[] values = pair.getValue();
            ArrayList<Object> formattedValueList = new ArrayList<>();
            boolean keyExists = true;
            for (String value : values == null ? new String[0] : values) {
                if (keyExists) {
                    switch (key) {
                        case "id":
                        case PARENT:
                        case CHILD:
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
