/*
 * Stores notifications and device tokens for push delivery. A single shared instance, created
 * lazily by either static accessor, lets other code call postNotification directly. The HTTP
 * endpoints list a user's notifications and record a Firebase token on the user's Profile row.
 */
package com.controller.endpoints;

import com.controller.models.entities.Notification;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@EnableAutoConfiguration
public class NotificationController extends EntityController
{
    /**
     * Shared by getPublicInstance and getInstance: the first call of either creates it with new,
     * and later calls to both return that same object.
     */
    private static NotificationController instance;
    public static NotificationController getPublicInstance()
    {
        if (instance == null)
        {
            instance = new NotificationController();
        }
        return instance;
    }
    protected static NotificationController getInstance()
    {
        if (instance == null)
        {
            instance = new NotificationController();
        }
        return instance;
    }
    /**
     * Inserts one notification. An SQLException is printed and swallowed, so callers receive no
     * exception when the insert fails.
     */
    public void postNotification(Notification notification)
    {
        try
        {
            this.getSQLConnection().prepareAndExecutePostStatement(notification.getSerializedProperties(), Notification.columnNames, "\"Notification\"");
            System.out.println("Posting the notification succeeded!");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @RequestMapping(value="/500/get_notifications", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<ArrayList<Notification>> getUserNotifications(HttpServletRequest request) throws ClassNotFoundException, SQLException
    {
        // The id request parameter selects whose notifications getUserNotifications reads.
        ResultSet rs = this.getSQLConnection().getUserNotifications(request.getParameter("id"));
        ArrayList<Notification> notifications = new ArrayList<>();
        while (rs.next())
        {
            notifications.add(new Notification(rs.getString("id"), rs));
        }
        return ResponseEntity.status(HttpStatus.OK).body(notifications);
    }

    //Firebase methods
    @RequestMapping(value="/500/firebase_token", method=RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<String> postFirebaseToken(@RequestBody Map<String, String> dataMap) throws ClassNotFoundException, SQLException
    {
        String token = dataMap.get("token");
        String userId = dataMap.get("id");
        Map<String, Object> params = new HashMap<>();
        // Serializes a one-element list to a JSON array; for example, token abc becomes ["abc"].
        // That text is the devices value written to the profile.
        params.put("devices", new ObjectMapper().valueToTree(Collections.singletonList(token)).toString());
        System.out.println("Updating devices");

        // Updates the Profile row whose id is the body's id field, using the overload that takes
        // the row id directly.
        this.getSQLConnection().prepareAndExecuteUpdateStatement(params, userId, "\"Profile\"");
        // Answers 201 with an empty body.
        return ResponseEntity.status(HttpStatus.CREATED).body(null);
    }
}
