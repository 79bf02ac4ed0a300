/*
 * Serves HTTP endpoints for groups (/200), group memberships (/201) and parent-child group
 * relationships (/202). Each kind has a GET that filters rows by request parameters, a POST that
 * builds an entity from a JSON body and inserts it, and a PUT that updates a row and reads it
 * back. All database access goes through the connection inherited from EntityController. Table
 * names are passed as double-quoted identifiers because some contain spaces and Group is an SQL
 * keyword. Creating a group can also write a relationship row and a membership row, and creating a
 * pending membership sends an invite notification.
 */
package com.controller.endpoints;

import com.controller.data.Contact;
import com.controller.models.entities.Group;
import com.controller.models.relationships.GroupMembership;
import com.controller.models.relationships.GroupRelationship;
import com.controller.models.relationships.enums.GroupMembershipTypeEnum;
import com.controller.workflow.notifications.NotifyGroupInvite;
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

import org.apache.commons.lang3.StringUtils;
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
public class GroupController extends EntityController
{
    /**
     * Returns every Group row matching the query parameters, or an empty list when none match.
     */
    @RequestMapping(value="/200", method=RequestMethod.GET)
    @ResponseBody
    public ArrayList<Group> getGroupsByProperty(HttpServletRequest request) throws ClassNotFoundException, SQLException, ParseException
    {
        // Reshapes the servlet parameter map, where each name maps to a String array, into column
        // names mapped to lists of values for the query.
        Map<String, ArrayList<Object>> parameterMapping = Group.formatRequestMap(request.getParameterMap());
        // The quotes are part of the table name, so the identifier keeps its case and is not read
        // as the GROUP keyword.
        ResultSet rs = this.getSQLConnection().getTableRows(parameterMapping, "\"Group\"");
        ArrayList<Group> groups = new ArrayList<Group>();

        while (rs.next())
        {
            // The row's id column becomes the entity id, and the constructor receives the result
            // set at the current row for the remaining columns.
            Group currentGroup = new Group(rs.getString("id"), rs);
            groups.add(currentGroup);
        }

        return groups;
    }

    /**
     * Creates a group and answers 201 with it. invite_policy and view_privacy must exactly name
     * enum constants, and membership_cost must parse as a double; otherwise an exception aborts
     * the call before any insert. A blank organization is stored as null, and banner and photo are
     * null when their keys are absent. The group row is written first, then the organization link,
     * then the creator's membership. Because an SQLException propagates, the later rows are only
     * written after the group insert succeeds.
     */
    @RequestMapping(value="/200", method=RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<Group> postGroup(@RequestBody Map<String, String> dataMap) throws SQLException
    {

        // A body that already names a non-blank id returns null and writes nothing. A missing or
        // blank id lets creation go ahead.
        if (dataMap.containsKey("id") && !StringUtils.isBlank(dataMap.get("id")))
        {
            return null;
        }
        //TODO: Make the ids an enum so less human error
        Group group = new Group(dataMap.get("name"), dataMap.get("description"),
                                InvitePolicyEnum.valueOf(dataMap.get("invite_policy")),
                                dataMap.get("city"), dataMap.get("state"),
                                ViewPrivacy.valueOf(dataMap.get("view_privacy")),
                                Double.parseDouble(dataMap.get("membership_cost")),
                                dataMap.containsKey("organization") && !StringUtils.isBlank(dataMap.get("organization")) ? dataMap.get("organization") : null,
                                Contact.jsonToContact(dataMap.get("contact")),
                                dataMap.containsKey("banner") ? dataMap.get("banner") : null,
                                dataMap.containsKey("photo") ? dataMap.get("photo") : null);

        //We have a new Group, we can add it in the database
        this.getSQLConnection().prepareAndExecutePostStatement(group.getSerializedProperties(), Group.columnNames, "\"Group\"");

        // Only a non-blank organization gets a relationship row, with the organization as parent
        // and the new group as child, matching the parent_group/child_group order used by
        // postGroupRelationship.
        if (!StringUtils.isBlank(group.getOrganization()))
        {
            GroupRelationship relation = new GroupRelationship(group.getOrganization(), group.getId());
            this.getSQLConnection().prepareAndExecutePostStatement(relation.getSerializedProperties(), GroupRelationship.columnNames, "\"Group Relationship\"");
        }

        // A user_id whose prefix cannot be resolved only skips the membership: the
        // InvalidEnumValueException is printed and the group is still returned as created.
        try
        {
            System.out.println(dataMap.get("user_id"));
            // The creator is enrolled only when user_id is present, non-blank and its prefix
            // identifies a user; any other entity type skips enrollment.
            if (dataMap.containsKey("user_id") && !StringUtils.isBlank(dataMap.get("user_id"))
                    && ObjectIdPrefixEnum.getEntityTypeFromId(dataMap.get("user_id")) == ObjectIdPrefixEnum.USER)
            {
                //We want to add them to the group
                System.out.println("Hello!!!");
                // The argument order matches postGroupMembership, so the creator becomes a Member
                // with moderator and subscribed both true, stamped with the current UTC time.
                GroupMembership groupMembership = new GroupMembership(group.getId(), dataMap.get("user_id"),
                                                                    GroupMembershipTypeEnum.Member, true, true,
                                                                        Utility.getUtcNow());
                this.getSQLConnection().prepareAndExecutePostStatement(groupMembership.getSerializedProperties(), GroupMembership.columnNames, "\"Group Membership\"");
            }
        }
        catch (InvalidEnumValueException e)
        {
            e.printStackTrace();
        }

        return ResponseEntity.status(HttpStatus.CREATED).body(group);
    }

    /**
     * Applies the parameters as an update, then reads the row back by the id parameter so the
     * response shows stored values; returns null if no row has that id.
     */
    @RequestMapping(value="/200", method=RequestMethod.PUT)
    @ResponseBody
    public Group putGroup(HttpServletRequest request) throws SQLException, ClassNotFoundException
    {
        Map<String, ArrayList<Object>> parameterMapping = Group.formatRequestMap(request.getParameterMap());
        String entityId = request.getParameter("id");

        this.getSQLConnection().prepareAndExecuteUpdateStatement(parameterMapping, "\"Group\"");

        ResultSet rs = this.getSQLConnection().getTableRowById("\"Group\"", entityId);
        Group resultGroup = null;
        // Each row read overwrites resultGroup, so the last row returned wins.
        while (rs.next())
        {
            //There should only be one result
            resultGroup = new Group(entityId, rs);
        }

        return resultGroup;
    }

    /**
     * Uses the same filter-and-map steps as getGroupsByProperty, over the Group Membership table.
     */
    @RequestMapping(value="/201", method=RequestMethod.GET)
    @ResponseBody
    public ArrayList<GroupMembership> getGroupMembershipsByProperty(HttpServletRequest request) throws ClassNotFoundException, SQLException, ParseException
    {
        Map<String, ArrayList<Object>> parameterMapping = GroupMembership.formatRequestMap(request.getParameterMap());
        ResultSet rs = this.getSQLConnection().getTableRows(parameterMapping, "\"Group Membership\"");
        ArrayList<GroupMembership> groupMemberships = new ArrayList<GroupMembership>();

        while (rs.next())
        {
            GroupMembership currentGroupMembership = new GroupMembership(rs.getString("id"), rs);
            groupMemberships.add(currentGroupMembership);
        }

        return groupMemberships;
    }

    /**
     * Creates a membership and answers 201. The type field must exactly name a
     * GroupMembershipTypeEnum constant, and the subscribed and moderator flags are derived from
     * that type before the insert.
     */
    @RequestMapping(value="/201", method=RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<GroupMembership> postGroupMembership(@RequestBody Map<String, String> dataMap) throws SQLException
    {
        // Starts false, so a type other than Member sent without a subscribed key ends up
        // unsubscribed.
        boolean subscribed = false;
        boolean moderator = Boolean.parseBoolean(dataMap.get("moderator"));
        //Sets subscribed default
        GroupMembershipTypeEnum status = GroupMembershipTypeEnum.valueOf(dataMap.get("type"));
        // Blocked overrides the body: moderator=true and subscribed=true in the request are still
        // stored as false and false.
        if (status == GroupMembershipTypeEnum.Blocked)
        {
            //We can't be subscribed, or have moderator privilages, whilst blocked!
            subscribed = false;
            moderator = false;
        }
        else
        {
            if (status == GroupMembershipTypeEnum.Member)
            {
                // Members default to subscribed. With no subscribed key the value is true, while
                // "false" or any text other than true (case-insensitive) gives false.
                subscribed = Boolean.parseBoolean(dataMap.getOrDefault("subscribed", "true"));
            }
            else
            {
                // Other types, such as Pending, take subscribed from the body only when it is
                // given; for example, Pending without the key stays false.
                if (dataMap.containsKey("subscribed"))
                {
                    subscribed = Boolean.parseBoolean(dataMap.get("subscribed"));
                }
                else
                {
                    if (status == GroupMembershipTypeEnum.Member)
                    {
                        subscribed = true;
                    }
                }
            }
        }


        //TODO: Make the ids an enum so less human error
        GroupMembership groupMembership = new GroupMembership(dataMap.get("group_id"), dataMap.get("user_id"),
                                                                status, moderator, subscribed, Utility.getUtcNow());

        //We have a new Group Membership, we can add it in the database
        this.getSQLConnection().prepareAndExecutePostStatement(groupMembership.getSerializedProperties(), GroupMembership.columnNames, "\"Group Membership\"");

        // Only a Pending membership triggers NotifyGroupInvite, after the insert, which is passed
        // sender_id from the body along with the stored membership.
        if (groupMembership.getMembershipType() == GroupMembershipTypeEnum.Pending)
        {
            NotifyGroupInvite.getInstance().action(dataMap.get("sender_id"), groupMembership);
        }

        return ResponseEntity.status(HttpStatus.CREATED).body(groupMembership);
    }

    /**
     * Updates, then reads back by the id parameter, as in putGroup; returns null when no row has
     * that id.
     */
    @RequestMapping(value="/201", method=RequestMethod.PUT)
    @ResponseBody
    public GroupMembership putGroupMembership(HttpServletRequest request) throws SQLException, ClassNotFoundException, ParseException
    {
        Map<String, ArrayList<Object>> parameterMapping = GroupMembership.formatRequestMap(request.getParameterMap());
        String entityId = request.getParameter("id");

        this.getSQLConnection().prepareAndExecuteUpdateStatement(parameterMapping, "\"Group Membership\"");

        ResultSet rs = this.getSQLConnection().getTableRowById("\"Group Membership\"", entityId);
        GroupMembership resultGroupMembership = null;
        while (rs.next())
        {
            //There should only be one result
            resultGroupMembership = new GroupMembership(entityId, rs);
        }

        return resultGroupMembership;
    }

    /**
     * Lists Group Relationship rows matching the request parameters, each keyed by its id column.
     */
    @RequestMapping(value="/202", method=RequestMethod.GET)
    @ResponseBody
    public ArrayList<GroupRelationship> getGroupRelationshipsByProperty(HttpServletRequest request) throws ClassNotFoundException, SQLException, ParseException
    {
        Map<String, ArrayList<Object>> parameterMapping = GroupRelationship.formatRequestMap(request.getParameterMap());
        ResultSet rs = this.getSQLConnection().getTableRows(parameterMapping, "\"Group Relationship\"");
        ArrayList<GroupRelationship> groupRelationships = new ArrayList<GroupRelationship>();

        while (rs.next())
        {
            GroupRelationship currentGroupRelationship = new GroupRelationship(rs.getString("id"), rs);
            groupRelationships.add(currentGroupRelationship);
        }

        return groupRelationships;
    }

    @RequestMapping(value="/202", method=RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<GroupRelationship> postGroupRelationship(@RequestBody Map<String, String> dataMap) throws SQLException
    {

        // parent_group becomes the parent and child_group the child, the same order postGroup uses
        // for organization and new group.
        GroupRelationship groupRelationship = new GroupRelationship(dataMap.get("parent_group"), dataMap.get("child_group"));

        //We have a new Group Relationship, we can add it in the database
        this.getSQLConnection().prepareAndExecutePostStatement(groupRelationship.getSerializedProperties(), GroupRelationship.columnNames, "\"Group Relationship\"");

        return ResponseEntity.status(HttpStatus.CREATED).body(groupRelationship);
    }

    /**
     * Updates, then reads back by the id parameter, as in putGroup; returns null when no row
     * matches.
     */
    @RequestMapping(value="/202", method=RequestMethod.PUT)
    @ResponseBody
    public GroupRelationship putGroupRelationship(HttpServletRequest request) throws SQLException, ClassNotFoundException, ParseException
    {
        Map<String, ArrayList<Object>> parameterMapping = GroupRelationship.formatRequestMap(request.getParameterMap());
        String entityId = request.getParameter("id");

        this.getSQLConnection().prepareAndExecuteUpdateStatement(parameterMapping, "\"Group Relationship\"");

        ResultSet rs = this.getSQLConnection().getTableRowById("\"Group Relationship\"", entityId);
        GroupRelationship resultGroupRelationship = null;
        while (rs.next())
        {
            //There should only be one result
            resultGroupRelationship = new GroupRelationship(entityId, rs);
        }

        return resultGroupRelationship;
    }
}
