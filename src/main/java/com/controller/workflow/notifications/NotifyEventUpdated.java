/*
 * Notifies the users related to an event that the event changed. action receives the event before
 * and after the update. It builds an UpdateEvent Notification whose sender part is the original
 * event's JSON and whose content is the updated event's JSON. Recipients come from the Event
 * Relation table: each user whose attendance type is Accepted, Maybe or Pending gets one
 * Notification Relation row. The notification is posted only when at least one recipient exists;
 * the single-context and three-argument overloads throw NotImplementedException.
 */
package com.controller.workflow.notifications;

import com.controller.endpoints.NotificationController;
import com.controller.models.entities.Event;
import com.controller.models.entities.Notification;
import com.controller.models.relationships.NotificationRelationship;
import com.controller.models.relationships.enums.EventAttendanceTypeEnum;
import com.socialapplibrary.core.entity.DatabaseObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.scheduling.annotation.Async;

public class NotifyEventUpdated extends NotificationController implements INotificationWorkflow  {

    /** The reference to this instance of the NotifyEventUpdated controller. **/
    private static NotifyEventUpdated instance;

    /**
     * Get an instance of the NotifyEventUpdated controller.
     * @return  NotifyEventUpdated instance.
     */
    public static NotifyEventUpdated getInstance() {

        if (instance == null) instance = new NotifyEventUpdated();

        return instance;
    }

    /***
     * Notify all necessary users of an updated Event
     * @param senderContext The original event updated
     * @param context The event updated
     */
    @Override
    @Async
    public void action(Object senderContext, Object context) {

        // The updated event supplies the ID to search by; the original event is used only for its
        // JSON.
        Event event = (Event) context;
        Event originalEvent = (Event) senderContext;
        Map<String, ArrayList<Object>> paramsMap = new HashMap<String, ArrayList<Object>>();
        ArrayList<Object> eventId = new ArrayList<Object>();
        eventId.add(event.getId());
        ArrayList<Object> attendanceType = new ArrayList<Object>();
        // Three values under one key mean a row with any of them matches; attendance types other
        // than these three are not selected.
        attendanceType.add(EventAttendanceTypeEnum.Accepted);
        attendanceType.add(EventAttendanceTypeEnum.Maybe);
        attendanceType.add(EventAttendanceTypeEnum.Pending);
        paramsMap.put("event_id", eventId);
        paramsMap.put("type", attendanceType);
        ResultSet rs;
        try {
            // Created before the query, because each relation row stores notification.getId().
            Notification notification = new Notification(
                    originalEvent.toJson(),
                    event.toJson(),
                    NotificationType.UpdateEvent);
            rs = getSQLConnection().getTableRows(
                    paramsMap,
                    "\"Event Relation\"");
            ArrayList<DatabaseObject> recipients = new ArrayList<DatabaseObject>();
            while (rs.next()) {
                String userId = rs.getString("user_id");
                recipients.add(new NotificationRelationship(
                        userId,
                        notification.getId(),
                        false));
            }
            // The result set is closed before any write starts.
            rs.close();
            // Zero recipients: nothing is posted or stored. One recipient: a single insert
            // statement. Two or more: one batch insert of all rows.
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
            // Failures are printed and swallowed; the caller gets no signal.
            e.printStackTrace();
        }
    }

    @Override
    public void action(Object context) {
        // Only the two-argument form is supported; this overload throws.
        throw new NotImplementedException("Action with sender data not supported.");
    }

    @Override
    public void action(String userId, Object senderContext, Object context) {
        throw new NotImplementedException("Action with sender data not supported.");
    }
}
