/*
 * Exercises SQLConnection directly through the application's shared instance, writing rows with
 * the column lists the entities use and reading them back through getTableRowById and
 * getTableRows. One test checks that a point and a timestamp with milliseconds survive a round
 * trip; the other checks how a filter with several values, an empty list and an enum constant
 * turns into matching rows.
 */
package com.controller.data;

import static org.assertj.core.api.Assertions.assertThat;

import com.controller.ServiceTest;
import com.controller.endpoints.UserController;
import com.controller.models.entities.Group;
import com.controller.models.relationships.GroupMembership;
import com.controller.models.relationships.enums.GroupMembershipTypeEnum;
import com.socialapplibrary.core.entity.enums.InvitePolicyEnum;
import com.socialapplibrary.core.entity.enums.ViewPrivacy;
import com.socialapplibrary.utility.GeoUtility.Location;
import com.socialapplibrary.utility.Utility;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Instant;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SQLConnectionTest extends ServiceTest {

    @Autowired
    private UserController controller;

    @Test
    void storedPointsAndTimestampsReadBackEqual() throws Exception {
        // A fixed instant with a nonzero millisecond part, so a value cut to whole seconds would
        // fail the last assertion.
        Instant created = new Instant(1767225600123L);
        // unique("200") gives an id starting with the GROUP prefix, a dash and a UUID.
        Group group = new Group(unique("200"), "Runners", "Morning runs", InvitePolicyEnum.PUBLIC, "Austin", "TX",
                new Location(-97.7431, 30.2672), ViewPrivacy.Public, 0, "", new Contact(), null, null, created);
        controller.getSQLConnection().prepareAndExecutePostStatement(group.getSerializedProperties(), Group.columnNames, Group.TABLENAME);

        ResultSet rs = controller.getSQLConnection().getTableRowById(Group.TABLENAME, group.getId());
        assertThat(rs.next()).isTrue();
        // The point column reads back as text (longitude,latitude), which parseLocation splits
        // into doubles.
        Location location = Location.parseLocation(rs.getString("exact_location"));
        assertThat(location.longitude).isEqualTo(-97.7431);
        assertThat(location.latitude).isEqualTo(30.2672);
        // Reading the timestamp's text back to an Instant shows the milliseconds bind kept were
        // stored.
        assertThat(Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString())).isEqualTo(created);
    }

    @Test
    void filtersMatchAnyOfSeveralValuesIgnoreEmptyListsAndBindEnumsAsText() throws Exception {
        String groupId = unique("200");
        // One membership for each constant, Member, Pending and Blocked, all in the same group
        // with different users.
        for (GroupMembershipTypeEnum type : GroupMembershipTypeEnum.values()) {
            GroupMembership membership = new GroupMembership(groupId, unique("100"), type, false, false, Utility.getUtcNow());
            controller.getSQLConnection().prepareAndExecutePostStatement(membership.getSerializedProperties(),
                    GroupMembership.columnNames, GroupMembership.TABLENAME);
        }

        // Two strings become an OR of two = clauses, matching two of the three rows.
        assertThat(types(groupId, new ArrayList<>(Arrays.asList("Member", "Pending")))).containsExactlyInAnyOrder("Member", "Pending");
        // An empty list drops the type filter, so only group_id narrows the rows and all three
        // return.
        assertThat(types(groupId, new ArrayList<>())).containsExactlyInAnyOrder("Member", "Pending", "Blocked");
        // The enum constant binds as its name through bind's toString case, so it matches the
        // stored text.
        assertThat(types(groupId, new ArrayList<>(Arrays.asList(GroupMembershipTypeEnum.Blocked)))).containsExactly("Blocked");
    }

    private List<String> types(String groupId, ArrayList<Object> types) throws Exception {
        Map<String, ArrayList<Object>> filters = new HashMap<>();
        // group_id is always set so rows that other tests or runs stored can't match.
        filters.put("group_id", new ArrayList<>(Arrays.asList(groupId)));
        filters.put("type", types);
        ResultSet rs = controller.getSQLConnection().getTableRows(filters, GroupMembership.TABLENAME);
        List<String> found = new ArrayList<>();
        while (rs.next()) {
            found.add(rs.getString("type"));
        }
        return found;
    }
}
