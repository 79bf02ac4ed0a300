/*
 * Holds one row of the quoted Notification table: sender data text, data text and a
 * NotificationType. The type is stored as its toString text and read back with valueOf, so the two
 * must agree for a row to round-trip. getSerializedProperties emits values in columnNames order.
 * formatRequestMap accepts only id and type as query keys and adds whatever the base formatting
 * returns.
 */
package com.controller.models.entities;

import com.controller.workflow.notifications.NotificationType;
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

public class Notification extends BaseDatabaseObject {

	/**
	 * Quoted so that the database takes the identifier exactly as written.
	 */
	public static final String TABLENAME = "\"Notification\"";
	
	public static final String SENDER_DATA = "sender_data";
	public static final String DATA = "data";
	public static final String TYPE = "type";
	public static final String SENDER_ID = "sender_id";
	
	public String senderData;
	public String data;
	public NotificationType type;

	/**
	 * Matched by position against getSerializedProperties, so reorder both together.
	 */
	public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList("id", 
																							  SENDER_DATA, 
																							  DATA, 
																							  TYPE, 
																							  "created_date"));
	public Notification(String senderData, String data, NotificationType type) {
        super(ObjectIdPrefixEnum.NOTIFICATION);
        this.senderData = senderData;
        this.data = data;
        this.type = type;
    }
	
	/**
	 * Builds a Notification from a database row
	 * @param notificationId
	 * @param rs
	 * @throws SQLException
	 */
	public Notification(String notificationId, ResultSet rs) throws SQLException {
		super(notificationId, Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString()));
		this.senderData = rs.getString(SENDER_DATA);
		this.data = rs.getString(DATA);
		// valueOf throws IllegalArgumentException when the stored text names no constant, and
		// NullPointerException when the column is null.
		this.type = NotificationType.valueOf(rs.getString(TYPE));
	}
	
	@Override
	public String toString() {
		return String.format("Notification[id=%s, senderData=%s, data=%s type=%s date=%s]", 
				getId(), senderData, data, type, getCreatedDate().toString());
	}
	
	/**
	 * A null type makes type.toString() throw NullPointerException. An enum's toString gives the
	 * constant name unless it is overridden, and that name is what valueOf needs on read.
	 */
	public ArrayList<Object> getSerializedProperties() {
		return new ArrayList<>(Arrays.asList(
																	getId(), 
																	senderData, 
																	data, 
																	type.toString(),
																	getCreatedDate()
																	));
	}
	
	/**
	 * Only id and type survive as filters, so sender_data and data keys are dropped. For example,
	 * {type:[X], data:[y]} yields only type -> [X], plus the base entries, which are merged last
	 * and replace entries with the same key. A key with an empty value array is kept with an empty
	 * list, because keyExists is only cleared inside the loop.
	 */
	public static Map<String, ArrayList<Object>> formatRequestMap(Map<String, String[]> requestMap) {
		Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
        Map<String, ArrayList<Object>> formattedMap = new HashMap<>();
        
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
