/*
 * Sends a notification when an event is created, choosing recipients by what kind of entity owns
 * the event. action reads the prefix of the owner's ID and hands off to one of three handlers.
 * Each handler loads the owner's row as sender data and builds a CreateEvent Notification from the
 * sender JSON and the event JSON. It posts the notification through the shared
 * NotificationController and writes one Notification Relation row per recipient, keyed by the new
 * notification's ID. User-owned events go to friends, group-owned events to group members and
 * organization-owned events to organization users of Member type; the two sender-context overloads
 * throw.
 */
package com.controller.workflow.notifications;

import com.controller.endpoints.NotificationController;
import com.controller.models.entities.Event;
import com.controller.models.entities.Group;
import com.controller.models.entities.Notification;
import com.controller.models.entities.Organization;
import com.controller.models.entities.Profile;
import com.controller.models.relationships.NotificationRelationship;
import com.controller.models.relationships.enums.ConnectionTypeEnum;
import com.controller.models.relationships.enums.GroupMembershipTypeEnum;
import com.socialapplibrary.core.entity.DatabaseObject;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.core.exceptions.InvalidEnumValueException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.scheduling.annotation.Async;

public class NotifyEventCreated extends NotificationController implements INotificationWorkflow {

    /** The reference to this instance of the NotifyEventCreated controller. **/
    private static NotifyEventCreated instance;

    /**
     * Get an instance of the NotifyEventCreated controller.
     * @return  NotifyEventCreated instance.
     */
    public static NotifyEventCreated getInstance() {

        // Creates the instance on the first call; every later call returns that same object.
        if (instance == null) instance = new NotifyEventCreated();

        return instance;
    }

    /***
     * Notify all necessary users of a created Event
     * @param context The event created
     */
    @Override
    @Async
    public void action(Object context) {

        // The caller must pass an Event; any other type makes this cast throw ClassCastException.
        Event event = (Event) context;
        ObjectIdPrefixEnum entityType = null;
        try {
            // The prefix of the owner's ID tells whether an organization, a group or a user owns
            // the event; an unrecognized prefix is printed and the method returns without
            // notifying anyone.
            entityType = ObjectIdPrefixEnum.getEntityTypeFromId(event.getOwner());
        } catch (InvalidEnumValueException e) {
            e.printStackTrace();
            return;
        }

        // Any owner type other than the three cases below matches no case, and nothing is sent.
        switch(entityType) {
            case ORGANIZATION:
                handleOrganizationCreatedEvent(event);
                break;
            case GROUP:
                handleGroupCreatedEvent(event);
                break;
            case USER:
                handleUserCreatedEvent(event);
                break;
        }
    }

    public void handleUserCreatedEvent(Event event) {
        ResultSet rs;
        try {
            // Loads the owner's Profile by user_id; the loop keeps the last matching row, so at
            // least one row must match or senderData stays null when toJson is called below.
            rs = getSQLConnection().getTableRowByColumnName("\"Profile\"",
                    "user_id", event.getOwner());
            Profile senderData = null;
            while (rs.next()) {
                senderData = new Profile(rs.getString("id"), rs);
            }
            // Built before recipients are read, because every relationship row stores
            // notification.getId().
            Notification notification = new Notification(
                    senderData.toJson(),
                    event.toJson(),
                    NotificationType.CreateEvent);
            // Recipients are the owner's profiles linked by the Friend connection type; each row
            // supplies a user_id and a devices JSON string.
            rs = getSQLConnection().getFriendProfiles(
                    event.getOwner(),
                    ConnectionTypeEnum.Friend.toString());
            ArrayList<DatabaseObject> recipients = new ArrayList<DatabaseObject>();
            ArrayList<String> allDevices = new ArrayList<String>();
            while (rs.next()) {
                // Device entries from every friend are gathered next to the recipient list.
                ArrayList<String> userDevices = Profile.devicesJsonToList(rs.getString("devices"));
                allDevices.addAll(userDevices);
                recipients.add(new NotificationRelationship(
                        rs.getString("user_id"),
                        notification.getId(),
                        false));
            }
            System.out.println("Subscribing to firebase topic");
            // With no friends, nothing is posted or stored. Otherwise the notification is posted
            // first and its relation rows are inserted after: one statement for a single
            // recipient, a batch insert for two or more.
            if (recipients.size() > 0) {
                NotificationController.getInstance().postNotification(notification);
                if (recipients.size() == 1) {
                    getSQLConnection().prepareAndExecutePostStatement(recipients.get(0).getSerializedProperties(),
                            NotificationRelationship.columnNames,
                            "\"Notification Relation\"");
                } else {
                    getSQLConnection().prepareAndExecuteMultiplePost(recipients,
                            NotificationRelationship.columnNames,
                            "\"Notification Relation\"");
                }
            }
        } catch (ClassNotFoundException | SQLException e) {
            // SQL and driver-loading failures are printed and swallowed, so the caller is not
            // told.
            e.printStackTrace();
        }
    }

    public void handleGroupCreatedEvent(Event event) {
        ResultSet rs;
        try {
            // The group row found by the owner's id is the sender data; as in the user case, at
            // least one row must match.
            rs = getSQLConnection().getTableRowByColumnName("\"Group\"",
                    "id", event.getOwner());
            Group senderData = null;
            while (rs.next()) {
                senderData = new Group(rs.getString("id"), rs);
            }
            Notification notification = new Notification(
                    senderData.toJson(),
                    event.toJson(),
                    NotificationType.CreateEvent);
            // Unlike the user case, the notification is posted before recipients are known, so it
            // is posted even when the group has no Member rows.
            NotificationController.getInstance().postNotification(notification);
            // Each column name maps to a list of values to match: group_id must equal the owner
            // and type must be Member, so other membership types are left out.
            Map<String, ArrayList<Object>> searchParams = new HashMap<String, ArrayList<Object>>();
            ArrayList<Object> groupId = new ArrayList<Object>();
            ArrayList<Object> member = new ArrayList<Object>();
            groupId.add(event.getOwner());
            member.add(GroupMembershipTypeEnum.Member.toString());
            searchParams.put("group_id", groupId);
            searchParams.put("type", member);
            rs = getSQLConnection().getTableRows(searchParams,
                        "\"Group Membership\"");
            ArrayList<DatabaseObject> recipients = new ArrayList<DatabaseObject>();
            while (rs.next()) {
                recipients.add(new NotificationRelationship(
                        rs.getString("user_id"),
                        notification.getId(),
                        false));
            }
            // The batch insert is used whatever the recipient count, including zero or one.
            getSQLConnection().prepareAndExecuteMultiplePost(recipients,
                    NotificationRelationship.columnNames,
                    "\"Notification Relation\"");
        } catch (ClassNotFoundException | SQLException e) {
            e.printStackTrace();
        }
    }

    public void handleOrganizationCreatedEvent(Event event) {
        ResultSet rs;
        try {
            // Same flow as the group handler, but the sender data comes from the Organization
            // table.
            rs = getSQLConnection().getTableRowByColumnName("\"Organization\"",
                    "id", event.getOwner());
            Organization senderData = null;
            while (rs.next()) {
                senderData = new Organization(rs.getString("id"), rs);
            }
            Notification notification = new Notification(
                    senderData.toJson(),
                    event.toJson(),
                    NotificationType.CreateEvent);
            NotificationController.getInstance().postNotification(notification);
            Map<String, ArrayList<Object>> searchParams = new HashMap<String, ArrayList<Object>>();
            ArrayList<Object> orgId = new ArrayList<Object>();
            ArrayList<Object> member = new ArrayList<Object>();
            orgId.add(event.getOwner());
            member.add(GroupMembershipTypeEnum.Member.toString());
            // Organization users are filtered by organization_id and by the type string taken from
            // GroupMembershipTypeEnum.Member.
            searchParams.put("organization_id", orgId);
            searchParams.put("type", member);
            rs = getSQLConnection().getTableRows(searchParams,
                    "\"Organization User\"");
            ArrayList<DatabaseObject> recipients = new ArrayList<DatabaseObject>();
            while (rs.next()) {
                recipients.add(new NotificationRelationship(
                        rs.getString("user_id"),
                        notification.getId(),
                        false));
            }
            getSQLConnection().prepareAndExecuteMultiplePost(recipients,
                    NotificationRelationship.columnNames,
                    "\"Notification Relation\"");
        } catch (ClassNotFoundException | SQLException e) {
            e.printStackTrace();
        } catch (InvalidEnumValueException e) {
            // Only this handler catches InvalidEnumValueException from a call in its block; it is
            // printed like the SQL errors.
            e.printStackTrace();
        }
    }

    @Override
    public void action(Object senderContext, Object context) {
        // Calls with sender data are rejected with NotImplementedException; only action(Object) is
        // supported.
        throw new NotImplementedException("Action with sender data not supported.");
    }

    @Override
    public void action(String userId, Object senderContext, Object context) {
        // The three-argument form is rejected the same way.
        throw new NotImplementedException("Action with sender data not supported.");
    }
}
