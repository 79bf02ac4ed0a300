/*
 * Models a group record and converts it between constructor arguments, a database row and request
 * parameters, always filling fields through the setters. The name, description, city and state
 * setters skip blank text, keeping the prior value. Constructors without a stored location derive
 * one from the city and state joined by a space. getSerializedProperties flattens the object into
 * an ordered value list, and formatRequestMap converts request parameters into typed values keyed
 * by column name and merges in the base object's entries.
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

public class Group extends Entity {
    /**
     * GROUP is an SQL reserved word, so the name must be quoted to be used as a table identifier.
     */
    final static public String TABLENAME = "\"Group\"";
    final static public String NAME = "name";
    final static public String DESCRIPTION = "description";
    final static public String INVITE_POLICY = "invite_policy";
    final static public String CITY = "city";
    final static public String STATE = "state";
    final static public String LOCATION = "exact_location";
    final static public String VIEW_PRIVACY = "view_privacy";
    final static public String MEMBERSHIP_COST = "membership_cost";
    final static public String ORGANIZATION = "organization";
    final static public String CONTACT = "contact";
    final static public String BANNER = "banner";
    final static public String PHOTO = "photo";

    private String name;
    private String description;
    private InvitePolicyEnum invitePolicy;
    private String city;
    private String state;
    private Location exactLocation;
    private ViewPrivacy viewPrivacy;
    private double membershipCost;
    private String organization;
    private Contact contact;
    private String banner;
    private String photo;

    /**
     * The order differs from the field declarations: invite_policy comes before description.
     * ResultSet reads go by name and ignore this order, while getSerializedProperties follows it.
     */
    final static public List<String> columnNames = Collections.unmodifiableList(Arrays.asList(
            "id",
            Group.NAME,
            Group.INVITE_POLICY,
            Group.DESCRIPTION,
            Group.CITY,
            Group.STATE,
            Group.LOCATION,
            Group.VIEW_PRIVACY,
            Group.MEMBERSHIP_COST,
            Group.ORGANIZATION,
            Group.CONTACT,
            Group.BANNER,
            Group.PHOTO,
            "created_date"
    ));

    /**
     * New object with the GROUP id prefix. The location is derived from the raw city and state
     * arguments, so a blank city still goes into the text, for example "" and "TX" give " TX".
     */
    public Group(String name, String description, InvitePolicyEnum invitePolicy, String city, String state, ViewPrivacy privacy, double membershipCost, String org, Contact contact, String banner, String photo){
        super(ObjectIdPrefixEnum.GROUP);
        this.setName(name);
        this.setDescription(description);
        this.setInvitePolicy(invitePolicy);
        this.setCity(city);
        this.setState(state);
        this.setLocation(GeoUtility.convertAddressToGeoLocation(city + " " + state));
        this.setViewPrivacy(privacy);
        this.setMembershipCost(membershipCost);
        this.setOrganization(org);
        this.setContact(contact);
        this.setPhoto(photo);
        this.setBanner(banner);
    }

    /**
     * Only name, description, invite policy, city and state are null-checked. A null view privacy
     * still fails, because Enum.valueOf(null) throws NullPointerException.
     */
    public Group(String id, String name, String groupDescription, String invitePolicy, String city, String state, String createdDate, String viewPrivacy, double membershipCost, String org, String contact, String banner, String photo) throws ParseException {
        super(id, Utility.getDate(createdDate));
        Utility.throwNullParamException(name, "name");
        Utility.throwNullParamException(groupDescription, "description");
        Utility.throwNullParamException(invitePolicy, "invitePolicy");
        Utility.throwNullParamException(city, "city");
        Utility.throwNullParamException(state, "state");

        this.setName(name);
        this.setDescription(groupDescription);
        this.setInvitePolicy(InvitePolicyEnum.valueOf(invitePolicy));
        // Derives the location from the parameters rather than the fields, so running it before
        // setCity and setState does not change the result.
        this.setLocation(GeoUtility.convertAddressToGeoLocation(city + " " + state));
        this.setCity(city);
        this.setState(state);
        this.setViewPrivacy(ViewPrivacy.valueOf(viewPrivacy));
        this.setMembershipCost(membershipCost);
        this.setOrganization(org);
        this.setContact(Contact.jsonToContact(contact));
        this.setBanner(banner);
        this.setPhoto(photo);
    }

    /**
     * A null location falls back to deriving one from city and state; any other value is used as
     * given.
     */
    public Group(String id, String name, String groupDescription, InvitePolicyEnum invitePolicy, String city, String state, GeoUtility.Location location, ViewPrivacy viewPrivacy, double membershipCost, String org, Contact contact, String banner, String photo, Instant createdDate) throws ParseException {
        super(id, createdDate);
        Utility.throwNullParamException(name, "name");
        Utility.throwNullParamException(groupDescription, "description");
        Utility.throwNullParamException(invitePolicy, "invitePolicy");
        Utility.throwNullParamException(city, "city");
        Utility.throwNullParamException(state, "state");
        Utility.throwNullParamException(viewPrivacy, "viewPrivacy");
        Utility.throwNullParamException(membershipCost, "membershipCost");
        Utility.throwNullParamException(org, "organization");
        Utility.throwNullParamException(contact, "contact");

        this.setName(name);
        this.setDescription(groupDescription);
        this.setInvitePolicy(invitePolicy);
        this.setCity(city);
        this.setState(state);
        this.setViewPrivacy(viewPrivacy);
        this.setMembershipCost(membershipCost);
        this.setOrganization(org);
        if(location == null){
            this.setLocation(GeoUtility.convertAddressToGeoLocation(city + " " + state));
        }else{
            this.setLocation(location);
        }
        this.setContact(contact);
        this.setBanner(banner);
        this.setPhoto(photo);
    }

    /**
     * Reads the ResultSet's current row, which the caller must have positioned. A NULL
     * membership_cost reaches Double.parseDouble(null), which throws NullPointerException, and a
     * NULL created_date throws when toString is called.
     */
    public Group(String groupId, ResultSet result) throws SQLException {
        super(groupId, Utility.parseSQLTimestampToInstant(result.getTimestamp("created_date").toString()));
        final String name = result.getString(Group.NAME);
        final InvitePolicyEnum invitePolicy = InvitePolicyEnum.valueOf(result.getString(Group.INVITE_POLICY));
        final String groupDescription = result.getString(Group.DESCRIPTION);
        final String city = result.getString(Group.CITY);
        final String state = result.getString(Group.STATE);
        final Location location = Location.parseLocation(result.getString(Group.LOCATION));
        final ViewPrivacy viewPrivacy = ViewPrivacy.valueOf(result.getString(Group.VIEW_PRIVACY));
        final double membershipCost = Double.parseDouble(result.getString(Group.MEMBERSHIP_COST));
        final String org = result.getString(Group.ORGANIZATION);
        final Contact contact = Contact.jsonToContact(result.getString(Group.CONTACT));
        final String banner = result.getString(Group.BANNER);
        final String photo = result.getString(Group.PHOTO);

        this.setName(name);
        this.setDescription(groupDescription);
        this.setInvitePolicy(invitePolicy);
        this.setCity(city);
        this.setState(state);
        this.setLocation(location);
        this.setViewPrivacy(viewPrivacy);
        this.setMembershipCost(membershipCost);
        this.setOrganization(org);
        this.setContact(contact);
        this.setBanner(banner);
        this.setPhoto(photo);
    }

    /**
     * The blank strings leave name, description, city and state null, but organization has no
     * blank check and becomes "". The location is derived from the single space that joins the
     * empty city and state.
     */
    public Group() {
        this("", "", InvitePolicyEnum.PUBLIC, "", "", ViewPrivacy.Public, 0, "", new Contact("", "", "", ""), null, null);
    }

    public String getName() {
        return this.name;
    }

    public InvitePolicyEnum getInvitePolicy() {
        return this.invitePolicy;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCity() {
        return this.city;
    }

    public String getState() {
        return this.state;
    }

    public Location getLocation() {
        return this.exactLocation;
    }

    public ViewPrivacy getViewPrivacy() {
        return this.viewPrivacy;
    }

    public double getMembershipCost() {
        return this.membershipCost;
    }

    public String getOrganization() {
        return this.organization;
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
     * Null, empty or whitespace-only names are ignored and the previous name stays.
     */
    public void setName(String name) {
        if (!StringUtils.isBlank(name)) {
            this.name = name;
        }
    }

    /**
     * Stores the value as given, with no null check.
     */
    public void setInvitePolicy(InvitePolicyEnum invitePolicy) {
        this.invitePolicy = invitePolicy;
    }

    public void setDescription(String description) {
        if (!StringUtils.isBlank(description)) {
            this.description = description;
        }
    }

    /**
     * Blank city or state is ignored here, but the constructors build the location text from their
     * raw arguments, not these fields.
     */
    public void setCity(String city) {
        if (!StringUtils.isBlank(city)) {
            this.city = city;
        }
    }

    public void setState(String state) {
        if (!StringUtils.isBlank(state)) {
            this.state = state;
        }
    }

    public void setLocation(Location location) {
        this.exactLocation = location;
    }

    public void setViewPrivacy(ViewPrivacy viewPrivacy) {
        this.viewPrivacy = viewPrivacy;
    }

    /**
     * Stores any cost, negative included.
     */
    public void setMembershipCost(double cost) {
        this.membershipCost = cost;
    }

    public void setOrganization(String org) {
        this.organization = org;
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
     * Follows columnNames order, but the location expands to longitude then latitude. view_privacy
     * is therefore index 8 here against 7 in columnNames. A null location, invite policy, view
     * privacy or contact throws NullPointerException.
     */
    public ArrayList<Object> getSerializedProperties() {
        return new ArrayList<>(Arrays.asList(
                getId(),
                this.getName(),
                this.getInvitePolicy().toString(),
                this.getDescription(),
                this.getCity(),
                this.getState(),
                this.getLocation().longitude,
                this.getLocation().latitude,
                this.getViewPrivacy().toString(),
                this.getMembershipCost(),
                this.getOrganization(),
                this.getContact().toJsonString(),
                this.getBanner(),
                this.getPhoto(),
                this.getCreatedDate()
        ));
    }

    /**
     * Converts request parameters into typed value lists per known column. For example,
     * {"membership_cost": ["12.5"], "city": ["Austin"], "x": ["1"]} yields {"membership_cost":
     * [12.5], "city": ["Austin"]}, plus the base object's entries. Unknown keys with values are
     * dropped, and parse errors propagate.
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
            // Cleared by the default case, after which the key's remaining values are skipped and
            // the key is not stored. An empty value array keeps the key with an empty list.
            boolean keyExists = true;

            for (String value : values) {
                if (keyExists) {
                    switch (key) {
                        case "id":
                        case Group.NAME:
                        case Group.DESCRIPTION:
                        case Group.INVITE_POLICY:
                        case Group.CITY:
                        case Group.STATE:
                        case Group.VIEW_PRIVACY:
                        case Group.ORGANIZATION:
                        case Group.CONTACT:
                        case Group.BANNER:
                        case Group.PHOTO:
                            formattedValueList.add(value);
                            break;
                        case Group.LOCATION:
                            formattedValueList.add(Location.parseRequestPointToLocation(value));
                            break;
                        case Group.MEMBERSHIP_COST:
                            // Non-numeric text throws NumberFormatException, failing the whole
                            // call.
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
        // Base entries are merged last and replace same-named keys converted above.
        formattedMap.putAll(baseMap);

        return formattedMap;
    }
}
