/*
 * Notifies the other party of a friend request. action takes the requester's user ID and the
 * UserConnection, then loads the requester's Profile as sender data. It builds a FriendRequest
 * Notification from that profile and the connection's JSON and posts it. It then stores one
 * Notification Relation row for the recipient. The remaining overloads are empty.
 */
package com.controller.workflow.notifications;

import com.controller.endpoints.NotificationController;
import com.controller.models.entities.Notification;
import com.controller.models.entities.Profile;
import com.controller.models.relationships.NotificationRelationship;
import com.controller.models.relationships.UserConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class NotifyFriendRequest extends NotificationController implements INotificationWorkflow {

    /** The reference to this instance of the NotifyFriendRequest controller. **/
    private static NotifyFriendRequest instance;

    /**
     * Get an instance of the NotifyFriendRequest controller.
     * @return  NotifyFriendRequest instance.
     */
    public static NotifyFriendRequest getInstance() {

        if (instance == null) instance = new NotifyFriendRequest();

        return instance;
    }

    /***
     * Notify a user of a friend request
     * @param senderContext The user ID of the requester
     * @param context The requested entity responsible for the connection (UserConnection)
     */
    @Override
    public void action(Object senderContext, Object context) {

        String requester = (String) senderContext;
        UserConnection friendRequest = (UserConnection) context;
        // The recipient is whichever side is not the requester. For example, with user1 "a", user2
        // "b" and requester "b", the recipient is "a". If the requester matches neither side,
        // user1 is chosen.
        String recipientId = friendRequest.getUser1().equals(requester) ? friendRequest.getUser2() : friendRequest.getUser1();
        try {
            Profile senderData = null;
            // The requester's profile; at least one row must match, or senderData stays null when
            // toJson is called.
            ResultSet rs = getSQLConnection().getTableRowByColumnName("\"Profile\"",
                    "user_id", requester);
            while (rs.next()) {
                senderData = new Profile(rs.getString("id"), rs);
            }
            rs.close();
            Notification notification = new Notification(
                    senderData.toJson(),
                    friendRequest.toJson(),
                    NotificationType.FriendRequest);
            // Ties the recipient to the new notification's ID; it is inserted only after the
            // notification is posted.
            NotificationRelationship relationship = new NotificationRelationship(recipientId, notification.getId(), false);
            NotificationController.getInstance().postNotification(notification);
            getSQLConnection().prepareAndExecutePostStatement(relationship.getSerializedProperties(),
                    NotificationRelationship.columnNames,
                    "\"Notification Relation\"");
        } catch (ClassNotFoundException | SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing; only the two-argument form sends a friend-request notification.
     */
    @Override
    public void action(Object context) {

    }

    @Override
    public void action(String userId, Object senderContext, Object context) {

    }
}
