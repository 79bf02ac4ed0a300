/*
 * Models an event record and moves it between three forms: constructor arguments, a database row
 * and request parameters. Every constructor fills the object through the setters. The string, date
 * and attendee setters skip blank text, null dates and non-positive counts, so a skipped value
 * leaves that field as it was. Constructors without an id take the EVENT id prefix and derive the
 * location from the address through GeoUtility. The others keep a given id and created date and
 * take the location as given or parse it from stored text. getSerializedProperties flattens the
 * object into an ordered value list, and formatRequestMap turns request parameters into typed
 * values keyed by column name.
 */
package com.controller.models.entities;

import com.controller.data.Contact;
import com.socialapplibrary.core.entity.BaseDatabaseObject;
import com.socialapplibrary.core.entity.enums.InvitePolicyEnum;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.core.entity.enums.ViewPrivacy;
import com.socialapplibrary.utility.GeoUtility;
import com.socialapplibrary.utility.GeoUtility.Location;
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

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Instant;

public class Event extends Entity {
    /**
     * Double quotes make this a quoted SQL identifier, so the table name keeps its exact case when
     * used in a statement.
     */
    final static public String TABLENAME = "\"Event\"";
    /**
     * These column names are also read from ResultSets, listed in columnNames and matched as
     * request keys in formatRequestMap, so renaming one changes all three uses.
     */
    final static public String NAME = "name";
    final static public String OWNER = "owner";
    final static public String START_DATE = "start_date";
    final static public String END_DATE = "end_date";
    final static public String ADDRESS = "address";
    final static public String LOCATION = "exact_location";
    final static public String DESCRIPTION = "description";
    final static public String MAX_ATTENDEES = "max_attendees";
    final static public String INVITE_POLICY = "invite_policy";
    final static public String RECURRING_ID = "recurring_id";
    final static public String VIEW_PRIVACY = "view_privacy";
    final static public String TICKET_PRICE = "ticket_price";
    final static public String CONTACT = "contact";
    final static public String BANNER = "banner";
    final static public String PHOTO = "photo";

    private String name;
    private String owner;
    private Instant startDate;
    private Instant endDate;
    private String address;
    private Location exactLocation;
    private String description;
    private int maxAttendees;
    private InvitePolicyEnum invitePolicy;
    /**
     * Constructors that never call setRecurringId or setTicketPrice leave these starting values,
     * as the first constructor does.
     */
    private String recurringId = null;
    private double ticketPrice = 0.0;
    private ViewPrivacy viewPrivacy;
    private Contact contact;
    private String banner;
    private String photo;


    /**
     * The list is unmodifiable, so callers cannot reorder or extend it. It has one entry for the
     * location, while getSerializedProperties emits two values for it.
     */
    final static public List<String> columnNames = Collections.unmodifiableList(Arrays.asList(
            "id",
            Event.NAME,
            Event.OWNER,
            Event.START_DATE,
            Event.END_DATE,
            Event.ADDRESS,
            Event.LOCATION,
            Event.DESCRIPTION,
            Event.MAX_ATTENDEES,
            Event.INVITE_POLICY,
            Event.RECURRING_ID,
            Event.TICKET_PRICE,
            Event.VIEW_PRIVACY,
            Event.CONTACT,
            Event.BANNER,
            Event.PHOTO,
            "created_date"
    ));


    // New Event Constructor
    public Event(String eventName, String eventOwner, Instant eventStartDate, Instant eventEndDate, String eventAddress, String eventDescription, int eventMaxAttendees, InvitePolicyEnum eventInvitePolicy, ViewPrivacy eventViewPrivacy, Contact eventContact, String eventBanner, String eventPhoto) {
        // New object: the id comes from the EVENT prefix, and neither recurring id nor ticket
        // price is set.
        super(ObjectIdPrefixEnum.EVENT);
        this.setName(eventName);
        this.setOwner(eventOwner);
        this.setStartDate(eventStartDate);
        this.setEndDate(eventEndDate);
        this.setAddress(eventAddress);
        // The location is derived from the address text rather than passed in, so changing the
        // address later through setAddress does not move it.
        this.setLocation(GeoUtility.convertAddressToGeoLocation(eventAddress));
        this.setDescription(eventDescription);
        this.setMaxAttendees(eventMaxAttendees);
        this.setInvitePolicy(eventInvitePolicy);
        this.setViewPrivacy(eventViewPrivacy);
        this.setContact(eventContact);
        this.setPhoto(eventPhoto);
        this.setBanner(eventBanner);

    }

    /**
     * Builds an event from text, such as stored values. Every text parameter except banner and
     * photo is null-checked before any parsing, so banner and photo may be null. Dates go through
     * Utility.getDate, which can throw ParseException.
     */
    public Event(String eventID, String eventName, String eventOwner, String eventStartDate, String eventEndDate, String eventAddress, String eventLocation, String eventDescription, String eventMaxAttendees, String eventInvitePolicy, String recurringID, String ticketPrice, String eventViewPrivacy, String eventContact, String banner, String photo, String createdDate) throws ParseException {
        super(eventID, Utility.getDate(createdDate));

        Utility.throwNullParamException(eventName, "name");
        Utility.throwNullParamException(eventOwner, "owner");
        Utility.throwNullParamException(eventStartDate, "startDate");
        Utility.throwNullParamException(eventEndDate, "endDate");
        Utility.throwNullParamException(eventAddress, "address");
        Utility.throwNullParamException(eventLocation, "location");
        Utility.throwNullParamException(eventDescription, "description");
        Utility.throwNullParamException(eventMaxAttendees, "maxAttendees");
        Utility.throwNullParamException(eventInvitePolicy, "invitePolicy");
        Utility.throwNullParamException(recurringID, "recurring");
        Utility.throwNullParamException(ticketPrice, "ticketPrice");
        Utility.throwNullParamException(eventViewPrivacy, "viewPrivacy");
        Utility.throwNullParamException(eventContact, "contact");

        this.setName(eventName);
        this.setOwner(eventOwner);
        this.setStartDate(Utility.getDate(eventStartDate));
        this.setEndDate(Utility.getDate(eventEndDate));
        this.setAddress(eventAddress);
        // The location is parsed from its stored text form, not geocoded from the address.
        this.setLocation(Location.parseLocation(eventLocation));
        this.setDescription(eventDescription);
        // Text that is not a whole number throws NumberFormatException. A value of zero or below
        // parses but is then dropped by setMaxAttendees, leaving 0.
        this.setMaxAttendees(Integer.parseInt(eventMaxAttendees));
        this.setRecurringId(recurringID);
        // Non-numeric text throws NumberFormatException.
        this.setTicketPrice(Double.parseDouble(ticketPrice));
        // valueOf needs the exact constant name, for example "PUBLIC"; any other text throws
        // IllegalArgumentException.
        this.setInvitePolicy(InvitePolicyEnum.valueOf(eventInvitePolicy));
        this.setViewPrivacy(ViewPrivacy.valueOf(eventViewPrivacy));
        this.setContact(Contact.jsonToContact(eventContact));
        this.setBanner(banner);
        this.setPhoto(photo);
    }


    /**
     * Reads the ResultSet's current row, so the caller must have moved the cursor onto a row
     * first. All columns are read into locals before any setter runs, so a failed read leaves no
     * partly filled object.
     */
    public Event(String eventID, ResultSet result) throws SQLException {
        // A NULL created_date makes getTimestamp return null, and calling toString on it throws
        // NullPointerException; the same holds for start_date and end_date below.
        super(eventID, Utility.parseSQLTimestampToInstant(result.getTimestamp("created_date").toString()));
        final String name = result.getString(Event.NAME);
        final String owner = result.getString(Event.OWNER);
        final Instant startDate = Utility.parseSQLTimestampToInstant(result.getTimestamp(Event.START_DATE).toString());
        final Instant endDate = Utility.parseSQLTimestampToInstant(result.getTimestamp(Event.END_DATE).toString());
        final String address = result.getString(Event.ADDRESS);
        final Location location = Location.parseLocation(result.getString(Event.LOCATION));
        final String description = result.getString(Event.DESCRIPTION);
        // The count is read as text and parsed; a NULL column reaches Integer.parseInt(null),
        // which throws NumberFormatException.
        final int maxAttendees = Integer.parseInt(result.getString(Event.MAX_ATTENDEES));
        final InvitePolicyEnum invitePolicy = InvitePolicyEnum.valueOf(result.getString(Event.INVITE_POLICY));
        final String recurringId = result.getString(Event.RECURRING_ID);
        // JDBC getDouble returns 0.0 for a SQL NULL, so a missing price reads as free.
        final double ticketPrice = result.getDouble(Event.TICKET_PRICE);
        final ViewPrivacy viewPrivacy = ViewPrivacy.valueOf(result.getString(Event.VIEW_PRIVACY));
        final Contact contact = Contact.jsonToContact(result.getString(Event.CONTACT));
        final String banner = result.getString(Event.BANNER);
        final String photo = result.getString(Event.PHOTO);

        this.setName(name);
        this.setOwner(owner);
        this.setStartDate(startDate);
        this.setEndDate(endDate);
        this.setAddress(address);
        this.setLocation(location);
        this.setDescription(description);
        this.setMaxAttendees(maxAttendees);
        this.setInvitePolicy(invitePolicy);
        this.setRecurringId(recurringId);
        this.setTicketPrice(ticketPrice);
        this.setViewPrivacy(viewPrivacy);
        this.setContact(contact);
        this.setBanner(banner);
        this.setPhoto(photo);
    }


    /**
     * The empty strings are blank, so the setters leave name, owner and description null, and 0
     * attendees leaves the count at 0. Both dates are the current instant, banner and photo are
     * null, and the location is derived from the fixed non-blank address.
     */
    public Event() {
        this("", "", Instant.now(), Instant.now(), "1600 Amphitheatre Parkway Mountain View, CA 94043 United States", "", 0, InvitePolicyEnum.PUBLIC, ViewPrivacy.Public, new Contact("", "", "", ""), null, null);
    }

    /**
     * Same path as the first constructor, but it also sets the recurring id and ticket price.
     */
    public Event(String eventName, String eventOwner, Instant eventStartDate, Instant eventEndDate, String eventAddress, String eventDescription, int eventMaxAttendees, InvitePolicyEnum eventInvitePolicy, String recurringID, double ticketPrice, ViewPrivacy eventViewPrivacy, Contact eventContact, String banner, String photo) {
        super(ObjectIdPrefixEnum.EVENT);
        this.setName(eventName);
        this.setOwner(eventOwner);
        this.setStartDate(eventStartDate);
        this.setEndDate(eventEndDate);
        this.setAddress(eventAddress);
        this.setLocation(GeoUtility.convertAddressToGeoLocation(eventAddress));
        this.setDescription(eventDescription);
        this.setMaxAttendees(eventMaxAttendees);
        this.setInvitePolicy(eventInvitePolicy);
        this.setRecurringId(recurringID);
        this.setTicketPrice(ticketPrice);
        this.setViewPrivacy(eventViewPrivacy);
        this.setContact(eventContact);
        this.setBanner(banner);
        this.setPhoto(photo);
    }


    // Update Event Constructor
    public Event(String id, String eventName, String eventOwner, Instant eventStartDate, Instant eventEndDate, String eventAddress, Location eventLocation, String eventDescription, int eventMaxAttendees, InvitePolicyEnum eventInvitePolicy, String recurringID, double ticketPrice, ViewPrivacy eventViewPrivacy, Contact eventContact, String banner, String photo, Instant createdDate) {
        // Keeps the caller's id and created date and takes the Location object as given, so no
        // geocoding happens here.
        super(id, createdDate);

        this.setName(eventName);
        this.setOwner(eventOwner);
        this.setStartDate(eventStartDate);
        this.setEndDate(eventEndDate);
        this.setAddress(eventAddress);
        this.setLocation(eventLocation);
        this.setDescription(eventDescription);
        this.setMaxAttendees(eventMaxAttendees);
        this.setInvitePolicy(eventInvitePolicy);
        this.setRecurringId(recurringID);
        this.setTicketPrice(ticketPrice);
        this.setViewPrivacy(eventViewPrivacy);
        this.setContact(eventContact);
        this.setBanner(banner);
        this.setPhoto(photo);
    }


    public String getName() {
        return this.name;
    }

    public String getOwner() {
        return this.owner;
    }

    public Instant getStartDate() {
        return this.startDate;
    }

    public Instant getEndDate() {
        return this.endDate;
    }

    public String getAddress() {
        return this.address;
    }

    public Location getLocation() {
        return this.exactLocation;
    }

    public String getDescription() {
        return this.description;
    }

    public int getMaxAttendees() {
        return this.maxAttendees;
    }

    public InvitePolicyEnum getInvitePolicy() {
        return this.invitePolicy;
    }

    public String getRecurringId() {
        return this.recurringId;
    }

    public double getTicketPrice() {
        return this.ticketPrice;
    }

    public ViewPrivacy getViewPrivacy() {
        return this.viewPrivacy;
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
     * Null, empty or whitespace-only names are ignored. For example, setName("  ") on an event
     * named "Gala" keeps "Gala".
     */
    public void setName(String eventName) {
        if (!StringUtils.isBlank(eventName)) {
            this.name = eventName;
        }
    }

    public void setOwner(String eventOwner) {
        if (!StringUtils.isBlank(eventOwner)) {
            this.owner = eventOwner;
        }
    }

    /**
     * A null start is ignored and the previous value stays.
     */
    public void setStartDate(Instant eventStartDate) {
        if(eventStartDate != null){
            this.startDate = eventStartDate;
        }
    }

    public void setEndDate(Instant eventEndDate) {
        if(eventEndDate != null){
            this.endDate = eventEndDate;
        }
    }

    public void setAddress(String address) {
        if (!StringUtils.isBlank(address)) {
            this.address = address;
        }
    }

    /**
     * Unlike the string setters, this stores whatever it is given, null included.
     */
    public void setLocation(Location location) {
        this.exactLocation = location;
    }

    public void setDescription(String description) {
        if (!StringUtils.isBlank(description)) {
            this.description = description;
        }
    }

    /**
     * Non-positive counts are ignored. setMaxAttendees(-5) keeps the previous count, which is 0 on
     * a fresh object.
     */
    public void setMaxAttendees(int maxAttendees) {
        if (maxAttendees > 0) {
            this.maxAttendees = maxAttendees;
        }
    }

    /**
     * From here on, the setters store their argument without any check, null included.
     */
    public void setInvitePolicy(InvitePolicyEnum invitePolicy) {
        this.invitePolicy = invitePolicy;
    }

    public void setRecurringId(String recurringID) {
        this.recurringId = recurringID;
    }

    public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public void setViewPrivacy(ViewPrivacy privacy) {
        this.viewPrivacy = privacy;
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
     * Values follow columnNames order, except that the location expands to longitude then
     * latitude. From there on, indexes run one ahead: description is index 8 here but 7 in
     * columnNames. A null location, invite policy, view privacy or contact throws
     * NullPointerException here.
     */
    public ArrayList<Object> getSerializedProperties() {
        return new ArrayList<>(Arrays.asList(
                this.getId(),
                this.getName(),
                this.getOwner(),
                this.getStartDate(),
                this.getEndDate(),
                this.getAddress(),
                this.getLocation().longitude,
                this.getLocation().latitude,
                this.getDescription(),
                this.getMaxAttendees(),
                this.getInvitePolicy().toString(),
                this.getRecurringId(),
                this.getTicketPrice(),
                this.getViewPrivacy().toString(),
                contact.toJsonString(),
                banner,
                photo,
                this.getCreatedDate()
        ));
    }

    /**
     * Converts raw request parameters into typed value lists per known column. For example,
     * {"max_attendees": ["50"], "foo": ["x"]} yields {"max_attendees": [50]}, plus whatever the
     * base object's formatter returns. Parse errors are not caught, so one bad value fails the
     * whole call.
     */
    public static Map<String, ArrayList<Object>> formatRequestMap(Map<String, String[]> requestMap) {
        // Computed first but merged last, so its entries replace any same-named keys produced
        // below.
        Map<String, ArrayList<Object>> baseMap = BaseDatabaseObject.formatRequestMap(requestMap);
        Map<String, ArrayList<Object>> formattedMap = new HashMap<>();
        Iterator<Map.Entry<String, String[]>> it = requestMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String[]> pair = it.next();
            String key = pair.getKey();
            String[] values = pair.getValue();
            ArrayList<Object> formattedValueList = new ArrayList<>();
            // The default case clears this flag, after which the remaining values of that key skip
            // the switch and the key is dropped.
            boolean keyExists = true;

            // An empty value array never enters the loop, so its key is kept with an empty list
            // whatever its name.
            for (String value : values) {
                if (keyExists) {
                    switch (key) {
                        case "id":
                        case Event.NAME:
                        case Event.OWNER:
                        case Event.ADDRESS:
                        case Event.DESCRIPTION:
                        case Event.INVITE_POLICY:
                        case Event.RECURRING_ID:
                        case Event.VIEW_PRIVACY:
                        case Event.CONTACT:
                        case Event.BANNER:
                        case Event.PHOTO:
                            formattedValueList.add(value);
                            break;
                        case Event.START_DATE:
                        case Event.END_DATE:
                            // Joda's Instant.parse expects ISO-8601 text such as
                            // "2020-01-01T10:00:00Z"; other text throws IllegalArgumentException.
                            formattedValueList.add(Instant.parse(value));
                            break;
                        case Event.MAX_ATTENDEES:
                            formattedValueList.add(Integer.parseInt(value));
                            break;
                        case Event.LOCATION:
                            // Request locations use their own point format, parsed separately from
                            // the stored form used by parseLocation.
                            formattedValueList.add(Location.parseRequestPointToLocation(value));
                            break;
                        case Event.TICKET_PRICE:
                            formattedValueList.add(Double.parseDouble(value));
                            break;
                        default:
                            keyExists = false;
                    }
                }
            }

            if (keyExists) {
                formattedMap.put(key, formattedValueList);
            }
        }
        // Base entries overwrite same-named keys converted above.
        formattedMap.putAll(baseMap);

        return formattedMap;
    }
}
