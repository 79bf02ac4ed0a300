/*
 * Notifies one invited user about an event invitation. action takes the inviter's user ID and an
 * EventAttendanceRelation, then loads the inviter's Profile and the invited event. It builds an
 * EventInvite Notification from their JSON and posts it through the shared NotificationController.
 * It then inserts a single Notification Relation row linking the invited user to the new
 * notification's ID. The other two overloads do nothing.
 */
package com.controller.workflow.notifications;

import com.controller.endpoints.NotificationController;
import com.controller.models.entities.Event;
import com.controller.models.entities.Notification;
import com.controller.models.entities.Profile;
import com.controller.models.relationships.EventAttendanceRelation;
import com.controller.models.relationships.NotificationRelationship;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.scheduling.annotation.Async;

public class NotifyEventInvite extends NotificationController implements INotificationWorkflow {

    /** The reference to this instance of the NotifyEventInvite controller. **/
    private static NotifyEventInvite instance;

    /**
     * Get an instance of the NotifyEventInvite controller.
     * @return  NotifyEventInvite instance.
     */
    public static NotifyEventInvite getInstance() {

        // Creates the instance on the first call; later calls return the same object.
        if (instance == null) instance = new NotifyEventInvite();

        return instance;
    }

    /***
     * Notify a user of an event invitation
     * @param senderContext The user ID of the inviter
     * @param context The relation entity responsible for the invitation (EventAttendanceRelation)
     */
    @Override
    @Async
    public void action(Object senderContext, Object context) {

        // Both casts depend on the caller's contract: the attendance relation as context and the
        // inviter's user ID string as sender context.
        EventAttendanceRelation relation = (EventAttendanceRelation) context;
        String inviter = (String) senderContext;
        String userId = relation.getUser();
        String eventId = relation.getEventId();
        ResultSet rs = null;
        try {
            rs = getSQLConnection().getTableRowByColumnName("\"Profile\"",
                    "user_id", inviter);
            Profile senderData = null;
            while (rs.next()) {
                senderData = new Profile(rs.getString("id"), rs);
            }
            // Each result set is closed before the variable is reused for the next query.
            rs.close();
            // The event is read by the ID held in the relation; the last row wins, and at least
            // one must match for event.toJson below.
            rs = getSQLConnection().getTableRowById("\"Event\"", eventId);
            Event event = null;
            while (rs.next()) {
                event = new Event(eventId, rs);
            }
            rs.close();
            Notification notification = new Notification(
                    senderData.toJson(),
                    event.toJson(),
                    NotificationType.EventInvite);
            NotificationRelationship relationship = new NotificationRelationship(userId, notification.getId(), false);
            // The notification is posted before its relation row is inserted; an SQL failure
            // during the insert is only printed.
            NotificationController.getInstance().postNotification(notification);
            getSQLConnection().prepareAndExecutePostStatement(relationship.getSerializedProperties(),
                    NotificationRelationship.columnNames,
                    "\"Notification Relation\"");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls without sender data return silently and send nothing.
     */
    @Async
    @Override
    public void action(Object context) {

    }

    @Async
    @Override
    public void action(String userId, Object senderContext, Object context) {

    }
}
