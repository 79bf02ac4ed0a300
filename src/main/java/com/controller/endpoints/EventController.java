/*
 * Handles events at path /300 and event attendance relations at path /301 with GET, POST and PUT
 * handlers that read and write the "Event" and "Event Relation" tables through the inherited SQL
 * connection. Creating an event can also insert an attendance row for its owner, and creating a
 * pending attendance sends an invite notification. Event creation and event updates also trigger
 * notifications, with the update handler reading the row both before and after the write so it can
 * pass old and new state together. Conversions of the request data happen before any write, so a
 * bad value stops the request with nothing stored.
 */
package com.controller.endpoints;

import com.controller.data.Contact;
import com.controller.models.entities.Event;
import com.controller.models.relationships.EventAttendanceRelation;
import com.controller.models.relationships.enums.EventAttendanceTypeEnum;
import com.controller.workflow.notifications.NotifyEventCreated;
import com.controller.workflow.notifications.NotifyEventInvite;
import com.controller.workflow.notifications.NotifyEventUpdated;
import com.socialapplibrary.core.entity.enums.InvitePolicyEnum;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.core.entity.enums.ViewPrivacy;
import com.socialapplibrary.core.exceptions.InvalidEnumValueException;
import com.socialapplibrary.utility.Utility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.Instant;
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
public class EventController extends EntityController {

    /**
     * Query parameters are normalized by Event.formatRequestMap, and each returned row becomes one
     * Event; no matches gives an empty list.
     */
    @RequestMapping(value = "/300", method = RequestMethod.GET)
    public @ResponseBody
    ArrayList<Event> getEventsByProperty(HttpServletRequest request) throws ClassNotFoundException, SQLException {
        Map<String, ArrayList<Object>> parameterMapping = Event.formatRequestMap(request.getParameterMap());
        ResultSet rs = getSQLConnection().getTableRows(parameterMapping, "\"Event\"");
        ArrayList<Event> events = new ArrayList<>();
        while (rs.next()) {
            //Create each event and add it to the array list
            Event currentEvent = new Event(rs.getString("id"), rs);
            events.add(currentEvent);
        }

        return events;
    }

    @RequestMapping(value = "/300", method = RequestMethod.POST)
    public @ResponseBody
    ResponseEntity<Event> postEvent(@RequestBody Map<String, String> dataMap) throws SQLException {

        // Start and end dates are optional and stay null when their keys are absent.
        Instant startDate = null;
        Instant endDate = null;
        if (dataMap.containsKey("start_date")) {
            startDate = Utility.parseInstantFromClientRequest(dataMap.get("start_date"));
        }
        if (dataMap.containsKey("end_date")) {
            endDate = Utility.parseInstantFromClientRequest(dataMap.get("end_date"));
        }

        String recurringId = null;
        // An explicit recurring_id joins this event to an existing series.
        if (dataMap.containsKey("recurring_id") && dataMap.get("recurring_id") != null){
            recurringId = dataMap.get("recurring_id");
        }

        // A missing or non-numeric max_attendees or ticket_price, or an unknown invite_policy or
        // view_privacy name, makes these conversions throw before any insert; an unparseable
        // contact only becomes null.
        Event event = new Event(dataMap.get("name"), dataMap.get("owner"),
                startDate, endDate, dataMap.get("address"),
                dataMap.get("description"), Integer.parseInt(dataMap.get("max_attendees")),
                InvitePolicyEnum.valueOf(dataMap.get("invite_policy")), recurringId, Double.parseDouble(dataMap.get("ticket_price")),
                ViewPrivacy.valueOf(dataMap.get("view_privacy")), Contact.jsonToContact(dataMap.get("contact")),
                dataMap.containsKey("banner") ? dataMap.get("banner") : null,
                dataMap.containsKey("photo") ? dataMap.get("photo") : null);

        // A new series uses the event's own id as its recurring id; for example, recurring "true"
        // with no recurring_id stores recurringId equal to getId(). This must run before the
        // insert so the stored row carries it.
        if (event.getRecurringId() == null && dataMap.containsKey("recurring") && Boolean.parseBoolean(dataMap.get("recurring"))){
            event.setRecurringId(event.getId());
        }

        // If this insert throws, neither the owner relation nor the creation notification happens.
        getSQLConnection().prepareAndExecutePostStatement(event.getSerializedProperties(), Event.columnNames, "\"Event\"");

        //Create owner relation
        try {
            // An owner relation is only added when the owner id's prefix marks a user. The owner
            // is stored as Accepted, with waitlist index 0 and as moderator and subscribed, in the
            // same argument order that postEventAttendanceRelation uses.
            if (ObjectIdPrefixEnum.getEntityTypeFromId(event.getOwner()) == ObjectIdPrefixEnum.USER) {
                EventAttendanceRelation attendance = new EventAttendanceRelation(event.getOwner(),
                        event.getId(), EventAttendanceTypeEnum.Accepted, 0, true, true);
                getSQLConnection().prepareAndExecutePostStatement(attendance.getSerializedProperties(), EventAttendanceRelation.columnNames, "\"Event Relation\"");
            }
        } catch (InvalidEnumValueException e) {
            // An unrecognized id prefix is only printed, so the event remains created without an
            // owner relation.
            e.printStackTrace();
        }

        // The notification fires only after the inserts above have succeeded.
        NotifyEventCreated.getInstance().action(event);//Notify Event was created

        return ResponseEntity.status(HttpStatus.CREATED).body(event);
    }

    @RequestMapping(value = "/300", method = RequestMethod.PUT)
    public @ResponseBody
    ResponseEntity<Event> putEvent(HttpServletRequest request) throws SQLException, ClassNotFoundException, ParseException {
        Map<String, ArrayList<Object>> parameterMapping = Event.formatRequestMap(request.getParameterMap());
        String entityId = request.getParameter("id");

        //Get the Event before it is updated
        ResultSet originalData = getSQLConnection().getTableRowById("\"Event\"", entityId);
        Event originalEvent = null;
        while (originalData.next()) {
            originalEvent = new Event(entityId, originalData);
        }

        getSQLConnection().prepareAndExecuteUpdateStatement(parameterMapping, "\"Event\"");

        ResultSet rs = getSQLConnection().getTableRowById("\"Event\"", entityId);

        //Check the ResultSet for results
        Event resultEvent = null;
        while (rs.next()) {
            resultEvent = new Event(entityId, rs);
        }

        // Both arguments may be null when no row has the given id.
        NotifyEventUpdated.getInstance().action(originalEvent, resultEvent);

        return ResponseEntity.status(HttpStatus.OK).body(resultEvent);
    }


    @RequestMapping(value = "/301", method = RequestMethod.GET)
    public @ResponseBody
    ArrayList<EventAttendanceRelation> getEventAttendanceRelationsByProperty(HttpServletRequest request) throws ClassNotFoundException, SQLException, ParseException {
        // Same query pattern as the event GET, normalized through
        // EventAttendanceRelation.formatRequestMap.
        Map<String, ArrayList<Object>> parameterMapping = EventAttendanceRelation.formatRequestMap(request.getParameterMap());
        ResultSet rs = getSQLConnection().getTableRows(parameterMapping, "\"Event Relation\"");

        ArrayList<EventAttendanceRelation> eventAttendances = new ArrayList<>();
        while (rs.next()) {
            //Create each attendance relation and add it to the array list
            EventAttendanceRelation currentEventAttendance = new EventAttendanceRelation(rs.getString("id"), rs);
            eventAttendances.add(currentEventAttendance);
        }

        return eventAttendances;
    }

    @RequestMapping(value = "/301", method = RequestMethod.POST)
    public @ResponseBody
    ResponseEntity<EventAttendanceRelation> postEventAttendanceRelation(@RequestBody Map<String, String> dataMap) throws SQLException {
        // Boolean.parseBoolean gives false for a missing value or any text other than "true" in
        // any case, so moderator is off unless it is set explicitly.
        boolean moderator = Boolean.parseBoolean(dataMap.get("moderator"));
        boolean subscribed = true;

        EventAttendanceTypeEnum status = EventAttendanceTypeEnum.valueOf(dataMap.get("type"));
        // Blocked overrides the request and clears both moderator and subscribed. Otherwise
        // subscribed defaults to true and is only cleared when a subscribed key is present and not
        // "true"; for example, {"type":"Accepted"} is subscribed, while
        // {"type":"Accepted","subscribed":"no"} is not.
        if(status == EventAttendanceTypeEnum.Blocked) {
            moderator = false;
            subscribed = false;
        } else if(dataMap.containsKey("subscribed")) {
            boolean userSubscribed = Boolean.parseBoolean(dataMap.get("subscribed"));
            if(!userSubscribed) {
                subscribed = false;
            }
        }
        EventAttendanceRelation eventAttendance = new EventAttendanceRelation(dataMap.get("user_id"),
                dataMap.get("event_id"),
                status,
                Integer.parseInt(dataMap.get("waitlist_index")),
                moderator,
                subscribed);

        getSQLConnection().prepareAndExecutePostStatement(eventAttendance.getSerializedProperties(), EventAttendanceRelation.columnNames, "\"Event Relation\"");

        // Only a pending relation counts as an invitation, and sender_id comes straight from the
        // body, so it is null when absent.
        if(eventAttendance.getAttendanceType() == EventAttendanceTypeEnum.Pending) {
            NotifyEventInvite.getInstance().action(dataMap.get("sender_id"), eventAttendance);
        }

        return ResponseEntity.status(HttpStatus.CREATED).body(eventAttendance);
    }

    @RequestMapping(value = "/301", method = RequestMethod.PUT)
    public @ResponseBody
    EventAttendanceRelation putEventAttendanceRelation(HttpServletRequest request) throws SQLException, ClassNotFoundException, ParseException {

        Map<String, ArrayList<Object>> parameterMapping = EventAttendanceRelation.formatRequestMap(request.getParameterMap());
        String entityId = request.getParameter("id");

        // Unlike the event update, no prior state is read and no notification is sent; the row is
        // simply updated and re-read.
        getSQLConnection().prepareAndExecuteUpdateStatement(parameterMapping, "\"Event Relation\"");

        ResultSet rs = getSQLConnection().getTableRowById("\"Event Relation\"", entityId);

        //Check the ResultSet for results
        EventAttendanceRelation resultEventAttendanceRelation = null;
        // Returns null when no relation has this id.
        while (rs.next()) {
            resultEventAttendanceRelation = new EventAttendanceRelation(entityId, rs);
        }

        return resultEventAttendanceRelation;
    }
}
