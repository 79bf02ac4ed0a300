/*
 * Holds a login record of the quoted User table: a username plus a password and salt kept as byte
 * arrays. The two-string constructor hashes the password with Utility.generateHash and a salt from
 * Utility.getNextSalt. The four-string constructor stores the bytes of the given password and salt
 * text as they are, and the ResultSet constructor reads the stored bytes. The table has no
 * created_date column, so the existing-user constructors set epoch time as the created date,
 * getSerializedProperties omits it, and formatRequestMap removes it.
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

public class User extends Entity {
	
	public static final String TABLENAME = "\"User\"";
	
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String SALT = "salt";
	
	private String username;
	private byte[] password;
	private byte[] salt;
	
	public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList("id", 
																							  USERNAME, 
                                                                                              PASSWORD, 
                                                                                              SALT));

	
	/**
	 * New User; the password is hashed with a freshly generated salt
	 * @param username
	 * @param password
	 */
	public User(String username, 
                String password) {
		super(ObjectIdPrefixEnum.USER);
		setUsername(username);
		// The salt drawn here is both the one used for hashing and the one stored, so the pair
		// stays matched.
		byte[] salt = Utility.getNextSalt();
		// A null password throws NullPointerException at toCharArray, before any credential field
		// is set.
		this.password = Utility.generateHash(password.toCharArray(), salt);
		this.salt = salt;
	}
	
	public User(String userId, 
            String username, 
			String password, 
			String salt) {
		super(userId, Utility.getEpochTime());
		// All three arguments are checked before any field is assigned.
		Utility.throwNullParamException(username, USERNAME);
		Utility.throwNullParamException(password, PASSWORD);
		Utility.throwNullParamException(salt, SALT);
		setUsername(username);
		// getBytes uses the platform default charset and applies no hashing, so the stored bytes
		// are the text exactly as given.
		this.password = password.getBytes();
		this.salt = salt.getBytes();
	}
	
	/**
	 * Builds a User from a database row
	 * @param userId
	 * @param rs
	 * @throws SQLException
	 */
	public User(String userId, ResultSet rs) throws SQLException {
		// With no created_date column to read, the created date is set to epoch time.
		super(userId, Utility.getEpochTime());
		String username = rs.getString(USERNAME);
		byte[] password = rs.getBytes(PASSWORD);
		byte[] salt = rs.getBytes(SALT);

		setUsername(username);
		this.password = password;
		this.salt = salt;
	}
	
	/**
	 * User with placeholder username and password
	 */
	public User() {
		this("username",
			 "password");
	}
	public String getUsername() {
		return username;
	}
	/**
	 * Returns the internal array itself, so writing into it changes this User's stored bytes.
	 */
	public byte[] getPassword() {
		return password;
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public ArrayList<Object> getSerializedProperties() {
		return new ArrayList<>(Arrays.asList(
																	getId(), 
																	getUsername(), 
																	getPassword(), 
																	getSalt()
																	));
	}
	
	public static Map<String, ArrayList<Object>> formatRequestMap(Map<String, String[]> requestMap) {
		Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
		// Drops the base formatting's created_date entry, if any, because this table has no such
		// column. The other base entries are merged last and replace entries with the same key.
		// id, username, password and salt are kept as text.
		baseMap.remove("created_date");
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
            		case USERNAME:
        			case PASSWORD:
        			case SALT: {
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
