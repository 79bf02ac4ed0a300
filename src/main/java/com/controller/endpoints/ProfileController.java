/*
 * Serves /101 for user profiles. GET lists Profile rows matching the request parameters, POST
 * builds a Profile from a JSON body and inserts it, and PUT updates a row and reads it back by id.
 * Every call goes through the SQL connection inherited from EntityController.
 */
package com.controller.endpoints;

import com.controller.data.Contact;
import com.controller.models.entities.Profile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@EnableAutoConfiguration
public class ProfileController extends EntityController
{
    @RequestMapping(value="/101", method=RequestMethod.GET)
    @ResponseBody
    public ArrayList<Profile> getProfilesByProperty(HttpServletRequest request) throws ClassNotFoundException, SQLException
    {
        // Filter columns come from the request parameters, reshaped by formatRequestMap into
        // column names mapped to value lists.
        Map<String, ArrayList<Object>> parameterMapping = Profile.formatRequestMap(request.getParameterMap());
        ResultSet rs = this.getSQLConnection().getTableRows(parameterMapping, "\"Profile\"");
        ArrayList<Profile> profiles = new ArrayList<Profile>();

        while (rs.next())
        {
            // Each row's id column becomes the entity id, and the constructor reads the rest of
            // the current row.
            Profile currentProfile = new Profile(rs.getString("id"), rs);
            profiles.add(currentProfile);
        }

        return profiles;
    }

    /**
     * Creates a profile and returns it with the default status rather than 201. gender and type
     * must exactly name Profile.Gender and Profile.Type constants; an unknown or missing name
     * throws before anything is written. user_id is passed as the first constructor argument.
     */
    @RequestMapping(value="/101", method=RequestMethod.POST)
    @ResponseBody
    public Profile postProfile(@RequestBody Map<String, String> profileMap) throws SQLException
    {
        // Devices stay null when the key is absent; when present, devicesJsonToList parses the
        // JSON text into a list.
        ArrayList<String> devices = null;
        if (profileMap.containsKey("devices"))
        {
            devices = Profile.devicesJsonToList(profileMap.get("devices"));
        }
        //TODO: Make the ids an enum so less human error
        Profile profile = new Profile(profileMap.get("user_id"), profileMap.get("first_name"),
                profileMap.get("last_name"), Profile.Gender.valueOf(profileMap.get("gender")),
                profileMap.get("city"), profileMap.get("state"), profileMap.get("country"),
                Profile.Type.valueOf(profileMap.get("type")), profileMap.get("email"),
                Contact.jsonToContact(profileMap.get("contact")),
                devices,
                profileMap.containsKey("banner") ? profileMap.get("banner") : null,
                profileMap.containsKey("photo") ? profileMap.get("photo") : null);

        //We have a new profile, we can add it in the database
        this.getSQLConnection().prepareAndExecutePostStatement(profile.getSerializedProperties(), Profile.columnNames, "\"Profile\"");

        return profile;
    }

    /**
     * Applies the parameters as an update, then reads the row back by the id parameter so the
     * response holds the stored values; returns null when no row matches.
     */
    @RequestMapping(value="/101", method=RequestMethod.PUT)
    @ResponseBody
    public Profile putProfile(HttpServletRequest request) throws SQLException, ClassNotFoundException, ParseException
    {
        Map<String, ArrayList<Object>> parameterMapping = Profile.formatRequestMap(request.getParameterMap());
        String entityId = request.getParameter("id");

        this.getSQLConnection().prepareAndExecuteUpdateStatement(parameterMapping, "\"Profile\"");

        ResultSet rs = this.getSQLConnection().getTableRowById("\"Profile\"", entityId);
        Profile resultProfile = null;
        //There should only be one
        while (rs.next())
        {
            // Each row overwrites the result, so the last row read is returned.
            resultProfile = new Profile(entityId, rs);
        }

        return resultProfile;
    }
}
