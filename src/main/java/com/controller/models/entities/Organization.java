/*
 * Models one row of the quoted Organization table: name, owner id, description, last payment
 * instant, a tier enum, a Contact, banner and photo. Objects can be built as new ones, from text
 * values, from typed values with an existing id, from a ResultSet, or with defaults. Every
 * constructor stores through the plain setters, which accept any value, including null.
 * getSerializedProperties flattens the tier through getTier() and the contact through
 * toJsonString, in columnNames order. formatRequestMap turns request parameters into filters,
 * parsing last_payment_date into an Instant and keeping the other known columns as text.
 */
package com.controller.models.entities;

import com.controller.data.Contact;
import com.controller.models.entities.enums.OrganizationTierEnum;
import com.socialapplibrary.core.entity.BaseDatabaseObject;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.core.exceptions.InvalidEnumValueException;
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

import org.joda.time.Instant;

public class Organization extends Entity {
	
	/**
	 * Quoted so that the database takes the identifier exactly as written.
	 */
	public static final String TABLENAME = "\"Organization\"";
	
	public static final String NAME = "name";
	public static final String OWNER = "owner";
	public static final String DESCRIPTION = "description";
	public static final String LAST_PAYMENT_DATE = "last_payment_date";
	public static final String TIER = "tier";
	public static final String CONTACT = "contact";
	public static final String BANNER = "banner";
	public static final String PHOTO = "photo";
	
	private String name;
	private String owner;
	private String description;
	private Instant lastPaymentDate;
	private OrganizationTierEnum tier;
	private Contact contact;
	private String banner;
	private String photo;

	/**
	 * Entry i names the column for entry i of getSerializedProperties; changing the order of one
	 * without the other misaligns every value after it.
	 */
	public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList("id", 
																							  NAME, 
																							  OWNER,
																							  DESCRIPTION,
																							  LAST_PAYMENT_DATE,
																							  TIER,
																							  CONTACT,
																							  BANNER,
																							  PHOTO,
																							  "created_date"));

	/**
	 * Organization meant for a new Organization to be created.
	 * @param name
	 * @param ownerId
	 * @param description
	 * @param lastPayment
	 * @param tier
	 * @param contact
	 * @param banner
	 * @param photo
	 */
	public Organization(String name, 
            			String ownerId, 
            			String description, 
            			Instant lastPayment, 
            			OrganizationTierEnum tier, 
            			Contact contact,
            			String banner,
            			String photo) {
		// Uses the prefix-only superclass constructor, unlike the id-taking constructors; the
		// no-argument constructor also ends up here.
		super(ObjectIdPrefixEnum.ORGANIZATION);
		setName(name);				 
		setOwner(ownerId);		
		setDescription(description);
		setLastPaymentDate(lastPayment);
		setTier(tier);
		setContact(contact);
		setBanner(banner);
		setPhoto(photo);
	}
	
	/**
	 * Organization, meant to get information about an existing Organization
	 * @param id
	 * @param name
	 * @param ownerId
	 * @param description
	 * @param lastPayment
	 * @param tier
	 * @param createdDate
	 * @param contact
	 * @param banner
	 * @param photo
	 */
	public Organization(String id, 
			String name, 
			String ownerId, 
			String description, 
			String lastPayment, 
			String tier,
			String createdDate, 
			String contact,
			String banner,
			String photo) {
		// In this text form, both date strings go through Utility.getDate and the contact text
		// goes through Contact.jsonToContact before being stored.
		super(id, Utility.getDate(createdDate));
		setName(name);				 
		setOwner(ownerId);		
		setDescription(description);
		setLastPaymentDate(Utility.getDate(lastPayment));
		try {
			// An unknown tier string throws IllegalArgumentException, as valueOf does for the
			// other enums.
			setTier(OrganizationTierEnum.getEnum(tier));
		} catch (InvalidEnumValueException e) {
			throw new IllegalArgumentException(e);
		}
		setContact(Contact.jsonToContact(contact));
		setBanner(banner);
		setPhoto(photo);
	}
	
	/**
	 * Organization
	 * 
	 * @param id
	 * @param name
	 * @param ownerId
	 * @param description
	 * @param lastPayment
	 * @param tier
	 * @param contact
	 * @param banner
	 * @param photo
	 * @param createdDate
	 */
	public Organization(String id, 
						String name, 
						String ownerId, 
						String description, 
						Instant lastPayment, 
						OrganizationTierEnum tier, 
						Contact contact, 
						String banner, 
						String photo,
						Instant createdDate)  {
		super(id, createdDate);
		setName(name);				 
		setOwner(ownerId);		
		setDescription(description);
		setLastPaymentDate(lastPayment);
		setTier(tier);
		setContact(contact);
		setBanner(banner);
		setPhoto(photo);
	}
	
	/**
	 * 
	 * @param id
	 * @param result
	 * @throws SQLException
	 * @throws InvalidEnumValueException 
	 */
	public Organization(String id, ResultSet result) throws SQLException, InvalidEnumValueException {
		// Unlike the text constructor, an unknown tier here propagates as
		// InvalidEnumValueException. Both timestamp columns are converted via toString, so a null
		// created_date or last_payment_date throws NullPointerException.
		super(id, Utility.parseSQLTimestampToInstant(result.getTimestamp("created_date").toString()));
		String name = result.getString(NAME);
		String owner = result.getString(OWNER);
		String description = result.getString(DESCRIPTION);
		Instant lastPaymentDate = Utility.parseSQLTimestampToInstant(result.getTimestamp(LAST_PAYMENT_DATE).toString());
		OrganizationTierEnum tier = OrganizationTierEnum.getEnum(result.getString(TIER));
		Contact contact = Contact.jsonToContact(result.getString(CONTACT));
		String banner = result.getString(BANNER);
		String photo = result.getString(PHOTO);
		
		// Every column is read into a local before any setter runs, so a failed read or conversion
		// throws before any field is assigned.
		setName(name);
		setOwner(owner);
		setDescription(description);
		setLastPaymentDate(lastPaymentDate);
		setTier(tier);
		setContact(contact);
		setBanner(banner);
		setPhoto(photo);
	}
	
	/**
	 * All empty properties
	 */
	public Organization() {
		// The defaults are an empty name, owner and description, epoch time as the last payment,
		// TIER0, a Contact of four empty strings, and null banner and photo. Because it runs the
		// new-object constructor, it gets the ORGANIZATION prefix.
		this("", "", "", Utility.getEpochTime(), OrganizationTierEnum.TIER0, new Contact("", "", "", ""), null, null);
	}

	/**
	 * The setters store their argument unchecked. A null tier or contact is accepted here but
	 * makes getSerializedProperties throw NullPointerException.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(String ownerId) {
		this.owner = ownerId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLastPaymentDate(Instant paymentDate) {
		this.lastPaymentDate = paymentDate;
	}

	public void setTier(OrganizationTierEnum tier) {
		this.tier = tier;
	}
	
	public void setContact(Contact contact) {
		this.contact = contact;
	}
	
	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * The getters return the stored references themselves; the Instant and the Contact are not
	 * copied.
	 */
	public String getName() {
		return this.name;
	}

	public String getOwner() {
		return this.owner;
	}

	public String getDescription() {
		return this.description;
	}

	public Instant getLastPaymentDate() {
		return this.lastPaymentDate;
	}

	public OrganizationTierEnum getTier() {
		return this.tier;
	}
	
	public Contact getContact() {
		return this.contact;
	}
	
	public String getBanner() {
		return this.banner;
	}

	public String getPhoto() {
		return this.photo;
	}

	/**
	 * Order follows columnNames. The tier is written as getTier()'s value, the contact as
	 * toJsonString text, and both dates stay Instants, so tier and contact must be non-null.
	 */
	public ArrayList<Object> getSerializedProperties() {
		return new ArrayList<>(Arrays.asList(
																	getId(), 
																	getName(), 
																	getOwner(), 
																	getDescription(),
																	getLastPaymentDate(),
																	getTier().getTier(),
																	getContact().toJsonString(),
																	getBanner(),
																	getPhoto(),
																	getCreatedDate()
																	));
	}
	
	
	/**
	 * Format the request map for querying Organizations
	 */
	public static Map<String, ArrayList<Object>> formatRequestMap(Map<String,String[]> requestMap){
		// Keeps id, name, description, owner, tier, contact, banner and photo values as plain
		// strings, so contact is matched as the raw request text. Any other key is dropped, and a
		// key with no values is kept with an empty list. Base entries are merged last and replace
		// entries with the same key. For example, {name:[a, b]} yields name -> [a, b].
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
            		case NAME:
            		case DESCRIPTION:
        			case OWNER:
        			case TIER:
        			case CONTACT:
        			case BANNER:
        			case PHOTO:
        			{
        				formattedValueList.add(value);
        				break;
        			}
        			// Each value is parsed with Joda Instant.parse, which throws
        			// IllegalArgumentException on text it cannot read, and that fails the whole
        			// call.
        			case LAST_PAYMENT_DATE: {
        				formattedValueList.add(Instant.parse(value));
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
