/*
 * Models one row of the quoted Profile table: a user id, names, gender and type enums, location,
 * email, a Contact, a list of device strings, banner and photo. Constructors build new or existing
 * profiles, read a ResultSet, or fill in defaults. All of them store through setters that ignore
 * blank text for most string fields and ignore a null contact, so those fields keep their earlier
 * value or stay null. getSerializedProperties writes the enums as text, the contact through
 * toJsonString and the devices as a JSON array. The ResultSet constructor reads them back with
 * valueOf, Contact.jsonToContact and devicesJsonToList, while formatRequestMap builds query
 * filters from request parameters.
 */
package com.controller.models.entities;

import com.controller.data.Contact;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.socialapplibrary.core.entity.BaseDatabaseObject;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.utility.Utility;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Instant;

public class Profile extends Entity {
	
	/**
	 * Stored as toString text and read back with valueOf, so a constant's name is its database
	 * value; renaming a constant breaks reading existing rows.
	 */
	public enum Gender {
		Male,
		Female, 
		Other, 
		PreferNotToSpecify;
	}
	
	public enum Type {
		Regular, 
		Premium,
		Deactiviated;
	}
	
	public static final String TABLENAME = "\"Profile\"";
	
	/**
	 * The column is user_id, although the field and its accessors are named user.
	 */
	public static final String USER = "user_id";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String GENDER = "gender";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";
	public static final String TYPE = "type";
	public static final String EMAIL = "email";
	public static final String CONTACT = "contact";
	public static final String DEVICES = "devices";
	public static final String BANNER = "banner";
	public static final String PHOTO = "photo";
	
	private String user;
	private String firstName;
	private String lastName;
	private Gender gender;
	private String city;
	private String state;
	private String country;
	private Type type;
	private String email;
	private Contact contact;
	private ArrayList<String> devices;
	private String banner;
	private String photo;
	
	/**
	 * Matched by position with getSerializedProperties; the devices column holds the text produced
	 * by devicesListToJson.
	 */
	public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList("id", 
																							  USER, 
																							  FIRST_NAME,
																							  LAST_NAME,
																							  GENDER,
																							  CITY,
																							  STATE,
																							  COUNTRY,
																							  TYPE,
																							  EMAIL,
																							  CONTACT,
																							  DEVICES,
																							  BANNER,
																							  PHOTO,
																							  "created_date"));
	/**
	 * Profile for a new profile
	 * @param user
	 * @param firstName
	 * @param lastName
	 * @param gender
	 * @param city
	 * @param state
	 * @param country
	 * @param type
	 * @param email
	 * @param contact
	 * @param devices
	 * @param banner
	 * @param photo
	 */
	public Profile(String user, 
				   String firstName, 
				   String lastName,
				   Gender gender, 
				   String city, 
				   String state, 
				   String country, 
				   Type type, 
				   String email,
				   Contact contact,
				   ArrayList<String> devices,
				   String banner, 
				   String photo) {
		// The setters ignore blank strings passed here, so, for example, a firstName of "  "
		// leaves the field null on a new profile.
		super(ObjectIdPrefixEnum.USER_PROFILE);
		setUser(user);
		setFirstName(firstName);
		setLastName(lastName);
		setGender(gender);
		setCity(city);
		setState(state);
		setCountry(country);
		setType(type);
		setEmail(email);
		setContact(contact);
		setDevices(devices);
		setBanner(banner);
		setPhoto(photo);
	}

	/**
	 * @param id
	 * @param user
	 * @param firstName
	 * @param lastName
	 * @param gender
	 * @param city
	 * @param state
	 * @param country
	 * @param type
	 * @param email
	 * @param contact
	 * @param devices
	 * @param banner
	 * @param photo
	 * @param date
	 */
	public Profile(String id, 
				   String user, 
				   String firstName, 
				   String lastName,
				   Gender gender, 
				   String city, 
				   String state, 
				   String country, 
				   Type type, 
				   String email,
				   Contact contact,
				   ArrayList<String> devices,
				   String banner, 
				   String photo,
				   Instant date) {
		super(id, date);
		setUser(user);
		setFirstName(firstName);
		setLastName(lastName);
		setGender(gender);
		setCity(city);
		setState(state);
		setCountry(country);
		setType(type);
		setEmail(email);
		setContact(contact);
		setDevices(devices);
		setBanner(banner);
		setPhoto(photo);
	}
	
	
	/**
	 * Profile constructor for creating a new Profile from an existing database row
	 * @param id
	 * @param rs
	 * @throws SQLException
	 */
	public Profile(String id, ResultSet rs) throws SQLException {
		// valueOf throws IllegalArgumentException for gender or type text that names no constant,
		// and NullPointerException for a null column. A null created_date also throws, on
		// toString.
		super(id, Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString()));
		String userId = rs.getString(USER);
		String firstName = rs.getString(FIRST_NAME);
		String lastName = rs.getString(LAST_NAME);
		Gender gender = Gender.valueOf(rs.getString(GENDER));
		String city = rs.getString(CITY);
		String state = rs.getString(STATE);
		String country = rs.getString(COUNTRY);
		Type type = Type.valueOf(rs.getString(TYPE));
		String email = rs.getString(EMAIL);
		Contact contact = Contact.jsonToContact(rs.getString(CONTACT));
		// Devices text that cannot be parsed is replaced by an empty list instead of failing the
		// load.
		ArrayList<String> devices = Profile.devicesJsonToList(rs.getString(DEVICES));
		String banner = rs.getString(BANNER);
		String photo = rs.getString(PHOTO);
		
		setUser(userId);
		setFirstName(firstName);
		setLastName(lastName);
		setGender(gender);
		setCity(city);
		setState(state);
		setCountry(country);
		setType(type);
		setEmail(email);
		setContact(contact);
		setDevices(devices);
		setBanner(banner);
		setPhoto(photo);

	}
	
	/**
	 * Constructs a Profile with all empty fields
	 */
	public Profile() {
		// The blank-checking setters drop the empty strings, so user, names, city, state, country
		// and email end up null, not empty. Gender is Male, type is Regular, contact is a Contact
		// of four empty strings, and devices, banner and photo are null.
		this("", 
			 "", 
			 "", 
			 Gender.Male, 
			 "", 
			 "", 
			 "", 
			 Type.Regular, 
			 "", 
			 new Contact("","","",""),
			 null,
			 null,
			 null);
	}
	public String getUser() {
		return this.user;
	}
	
	public String getFirstName() {
		return this.firstName;
	}
	
	public String getLastName() {
		return lastName;
	}

	public Gender getGender() {
		return this.gender;
	}

	public String getCity() {
		return this.city;
	}

	public String getState() {
		return this.state;
	}

	public String getCountry() {
		return this.country;
	}

	public Type getType() {
		return this.type;
	}

	public String getEmail() {
		return this.email;
	}

	public Contact getContact() {
		return contact;
	}

	public String getBanner() {
		return this.banner;
	}

	public String getPhoto() {
		return this.photo;
	}
	
	public List<String> getDevices() {
		return this.devices;
	}

	/**
	 * StringUtils.isBlank is true for null, empty and whitespace-only text, so such input keeps
	 * the current value. This setter, like the other string setters with the same check, cannot
	 * clear a field.
	 */
	public void setUser(String user) {
		if(!StringUtils.isBlank(user))
			this.user = user;
	}
	
	public void setFirstName(String firstName) {
		if(!StringUtils.isBlank(firstName))
			this.firstName = firstName;
	}
	
	public void setLastName(String lastName) {
		if(!StringUtils.isBlank(lastName))
			this.lastName = lastName;
	}

	/**
	 * There is no check here: a null gender is stored and later makes getSerializedProperties
	 * throw NullPointerException.
	 */
	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setCity(String city) {
		if(!StringUtils.isBlank(city))
			this.city = city;
	}

	public void setState(String state) {
		if(!StringUtils.isBlank(state))
			this.state = state;
	}

	public void setCountry(String country) {
		if(!StringUtils.isBlank(country))
			this.country = country;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setEmail(String email) {
		if(!StringUtils.isBlank(email))
			this.email = email;
	}
	
	/**
	 * A null contact is ignored. If no contact was ever set, the field is null and
	 * getSerializedProperties throws on toJsonString.
	 */
	public void setContact(Contact contact) {
		if(contact != null)
			this.contact = contact;
	}

	/**
	 * Stores the caller's list itself, and getDevices returns that same list, so changes made on
	 * either side show through.
	 */
	public void setDevices(ArrayList<String> devices) {
		this.devices = devices;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	/**
	 * Gender, type and contact must be non-null, since each is converted with a method call;
	 * devices may be null.
	 */
	public ArrayList<Object> getSerializedProperties() {
		// same order as columnNames
		return new ArrayList<>(Arrays.asList(
																	getId(), 
																	getUser(), 
																	getFirstName(),
																	getLastName(),
																	getGender().toString(),
																	getCity(),
																	getState(),
																	getCountry(),
																	getType().toString(),
																	getEmail(),
																	getContact().toJsonString(),
																	devicesListToJson(),
																	getBanner(),
																	getPhoto(),
																	getCreatedDate()
																	));
	}
	
	
	/**
	 * Format the request map for querying Profiles
	 */
	public static Map<String, ArrayList<Object>> formatRequestMap(Map<String,String[]> requestMap){
		// Accepts id, user_id, names, gender, city, state, country, type, email, contact, banner
		// and photo as text filters. Devices and any other key are dropped, and a key with no
		// values is kept with an empty list. Base entries are merged last and win on a shared key.
		// For example, {gender:[Female], devices:[x]} yields gender -> [Female] only.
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
            		case USER:
            		case FIRST_NAME:
            		case LAST_NAME:
        			case GENDER:
        			case CITY:
        			case STATE:
        			case COUNTRY:
        			case TYPE:
        			case EMAIL:
        			case CONTACT:
        			case BANNER:
        			case PHOTO:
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
	
	/**
	 * Reads a JSON array of strings, for example ["a","b"] into [a, b]. On an IOException the
	 * stack trace is printed and the empty list created beforehand is returned.
	 */
	public static ArrayList<String> devicesJsonToList(String devices){
		ObjectMapper objectMapper = new ObjectMapper();
		TypeFactory typeFactory = objectMapper.getTypeFactory();
		
		ArrayList<String> deviceList = new ArrayList<>();
		try {
			deviceList = objectMapper.readValue(devices, typeFactory.constructCollectionType(ArrayList.class, String.class));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deviceList;
	}
	
	/**
	 * Writes the stored list as a JSON array, and a null list is written as the text null. If
	 * Jackson fails, the stack trace is printed and an empty string is returned instead.
	 */
	public String devicesListToJson(){
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(this.devices);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return "";
	}

}
