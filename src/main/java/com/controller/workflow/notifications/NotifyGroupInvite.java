/*
 * Notifies one invited user about a group invitation. action takes the inviter's user ID and a
 * GroupMembership, then reads the inviter's Profile and the group row. It builds a GroupInvite
 * Notification from their JSON and posts it through the shared NotificationController. It then
 * inserts one Notification Relation row linking the invited member to the notification's ID. The
 * single-context and three-argument overloads are empty.
 */
package com.controller.workflow.notifications;

import com.controller.endpoints.NotificationController;
import com.controller.models.entities.Group;
import com.controller.models.entities.Notification;
import com.controller.models.entities.Profile;
import com.controller.models.relationships.GroupMembership;
import com.controller.models.relationships.NotificationRelationship;

import java.sql.ResultSet;
import java.sql.SQLException;

public class NotifyGroupInvite extends NotificationController implements INotificationWorkflow {

    /** The reference to this instance of the NotifyGroupInvite controller. **/
    private static NotifyGroupInvite instance;

    /**
     * Get an instance of the NotifyGroupInvite controller.
     * @return  NotifyGroupInvite instance.
     */
    public static NotifyGroupInvite getInstance() {

        // Creates the instance on the first call; later calls return the same object.
        if (instance == null) instance = new NotifyGroupInvite();

        return instance;
    }

    /**
     * Empty; a group invite needs the inviter as sender context, so this overload sends nothing.
     */
    @Override
    public void action(Object context) {

    }

    /***
     * Notify a user of a group invitation
     * @param senderContext The user ID of the inviter
     * @param context The group membership relation entity responsible for the invitation (GroupMembership)
     */
    @Override
    public void action(Object senderContext, Object context) {

        // The member named in the GroupMembership is the recipient; the group ID selects the group
        // row.
        GroupMembership relation = (GroupMembership) context;
        String inviter = (String) senderContext;
        String userId = relation.getUser();
        String groupId = relation.getGroup();
        ResultSet rs = null;
        try {
            rs = getSQLConnection().getTableRowByColumnName("\"Profile\"",
                    "user_id", inviter);
            Profile senderData = null;
            while (rs.next()) {
                senderData = new Profile(rs.getString("id"), rs);
            }
            rs.close();
            // As with the profile, the last matching row wins, and one must exist for group.toJson
            // to succeed.
            rs = getSQLConnection().getTableRowById("\"Group\"", groupId);
            Group group = null;
            while (rs.next()) {
                group = new Group(groupId, rs);
            }
            rs.close();
            Notification notification = new Notification(
                    senderData.toJson(),
                    group.toJson(),
                    NotificationType.GroupInvite);
            NotificationRelationship relationship = new NotificationRelationship(userId, notification.getId(), false);
            // The notification is posted first; then its relation row is inserted in a single
            // statement.
            NotificationController.getInstance().postNotification(notification);
            getSQLConnection().prepareAndExecutePostStatement(relationship.getSerializedProperties(),
                    NotificationRelationship.columnNames,
                    "\"Notification Relation\"");
        } catch (SQLException e) {
            // SQL and driver-loading failures are printed and swallowed.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action(String userId, Object senderContext, Object context) {

    }
}
