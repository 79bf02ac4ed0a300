/*
 * Holds one row of the quoted Media Relationship table, which ties an entity id to a file path and
 * a type string. A row is read through the ResultSet constructor and written back through
 * getSerializedProperties, whose values line up one for one with columnNames. formatRequestMap
 * turns request parameters into per-column value lists for queries. The no-argument constructor
 * leaves the id and all three fields null.
 */
package com.controller.models.entities;

import com.socialapplibrary.core.entity.BaseDatabaseObject;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.utility.Utility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaRelationship extends Entity{

	/**
	 * The inner double quotes are part of the name, so the identifier, which contains a space,
	 * reaches SQL already quoted.
	 */
	public static final String TABLENAME = "\"Media Relationship\"";
	
	public static final String ENTITY_ID = "entity_id";
	public static final String FILEPATH = "filepath";
	public static final String TYPE = "type";
	
	public String entityId;
	public String filepath;
	public String type;
	
	/**
	 * Position matters: entry i here names the column for entry i of getSerializedProperties, so
	 * reorder both together.
	 */
	public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList("id",
																							  ENTITY_ID,
																							  FILEPATH,
																							  TYPE,
																							  "created_date"));
	
	/**
	 * 
	 * @param entityId
	 * @param filepath
	 * @param type
	 */
	public MediaRelationship(String entityId, String filepath, String type) {
		super(ObjectIdPrefixEnum.MEDIA_RELATIONSHIP);
		this.entityId = entityId;
		this.filepath = filepath;
		this.type = type;
	}
	
	/**
	 * 
	 * @param id
	 * @param rs
	 * @throws SQLException
	 */
	public MediaRelationship(String id, ResultSet rs) 
			throws SQLException {
		// created_date goes from Timestamp to text to Instant; a null column makes toString throw
		// NullPointerException.
		super(id, Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString()));
		
		entityId = rs.getString(ENTITY_ID);
		filepath = rs.getString(FILEPATH);
		type = rs.getString(TYPE);
	}
	
	/**
	 * Creates a new media relationship with entityId, filepath and type null
	 */
	public MediaRelationship() {
		super(null, Utility.getUtcNow());
	}
	
	/**
	 * 
	 * @return a list of the entity's property values for database statements
	 */
	public ArrayList<Object> getSerializedProperties() {
		return new ArrayList<>(Arrays.asList(
																	getId(),
																	entityId,
																	filepath,
																	type,
																	getCreatedDate()
																	));
	}
	
	/**
	 * Format the request map for querying media relationships
	 */
	public static Map<String, ArrayList<Object>> formatRequestMap(Map<String,String[]> requestMap){
		// A request key keeps its values as strings only if it is id, entity_id, filepath or type,
		// and any other key is dropped. For example, {type:[image, video], page:[2]} yields type
		// -> [image, video] and no page entry, apart from what the base formatting adds. A key
		// with an empty value array never enters the loop, so it is kept with an empty list
		// whatever its name. The base map is merged last, so its entries replace entries with the
		// same key built here.
		Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
        Map<String, ArrayList<Object>> formattedMap = new HashMap<String, ArrayList<Object>>();
        
        Iterator<Map.Entry<String, String[]>> it = requestMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String[]> pair = it.next();
            String key = pair.getKey();
            String[] values = pair.getValue();
            
            ArrayList<Object> formattedValueList = new ArrayList<>();
            boolean keyExists = true;
            for( String value : values ) {
            	if(keyExists) {
            		switch (key) {
            		case "id":
            		case ENTITY_ID:
        			case FILEPATH:
        			case TYPE:
        			{
        				formattedValueList.add(value);
        				break;
        			}
        			default: {
        				keyExists = false;
        			}
        			}
            	}
            		
            }
            if(keyExists)
            	formattedMap.put(key, formattedValueList);
        }
        
        // copy all BaseDatabaseObject attributes
        formattedMap.putAll(baseMap);
        return formattedMap;
	}
	
	
}
