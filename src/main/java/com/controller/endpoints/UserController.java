/*
 * Serves HTTP endpoints for user rows and for connection rows between users, plus login,
 * registration and a combined group-and-event lookup. Each handler turns the request body or query
 * parameters into values and calls the SQL connection supplied by the parent controller against a
 * quoted table name. It then builds one entity per returned row, keyed by that row's id column.
 * Registration inserts the user before the profile, so a rejected user insert returns 409 before
 * any profile row is written. A connection created as Pending also sends a friend-request
 * notification once its insert succeeds.
 */
package com.controller.endpoints;

import com.controller.data.Contact;
import com.controller.models.entities.Event;
import com.controller.models.entities.Group;
import com.controller.models.entities.Profile;
import com.controller.models.entities.User;
import com.controller.models.relationships.UserConnection;
import com.controller.models.relationships.enums.ConnectionTypeEnum;
import com.controller.workflow.notifications.NotifyFriendRequest;
import com.socialapplibrary.utility.Utility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.postgresql.util.PSQLException;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@EnableAutoConfiguration
public class UserController extends EntityController {

    /**
     * Query parameters are converted by User.formatRequestMap into column-to-values lists, which
     * getTableRows uses as match criteria on the User table. No matching row gives an empty list,
     * not null. The table name keeps its double quotes because it is mixed-case and user is a
     * reserved word in PostgreSQL.
     */
    @RequestMapping(value = "/100", method = RequestMethod.GET)
    @ResponseBody
    public ArrayList<User> getUsersByProperty (HttpServletRequest request) throws
            ClassNotFoundException, SQLException, ParseException {
        Map<String, ArrayList<Object>>
                parameterMapping = User.formatRequestMap(request.getParameterMap());
        ResultSet rs = this.getSQLConnection().getTableRows(
                parameterMapping, "\"User\"");
        ArrayList<User> users = new ArrayList<User>();
        while(rs.next()) {
            User currentUser = new User(rs.getString("id"), rs);
            users.add(currentUser);
        }
        return users;
    }

    /**
     * Looks up the user by username, checks the password against the stored salt and stored
     * password value, then returns that user's profile. It returns 404 when there is no user row
     * or no profile row, 401 when the password check fails, and 200 with the profile otherwise.
     */
    @RequestMapping(value = "/100/login", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<Profile> userLogin (@RequestBody Map<String, String> loginMap) throws
            ClassNotFoundException, SQLException, ParseException {
        String password = loginMap.get("password");
        String username = loginMap.get("username");
        // Both credentials pass through Utility.throwNullParamException before any query runs.
        Utility.throwNullParamException(username, "username");
        Utility.throwNullParamException(password, "password");
        // getTableRows takes each column as a list of accepted values, so the single username is
        // wrapped in a one-element list.
        Map<String, ArrayList<Object>>
                parameterMapping = new HashMap<>();
        ArrayList<Object> usernameToQuery = new ArrayList<>();
        usernameToQuery.add(username);
        parameterMapping.put("username", usernameToQuery);

        ResultSet rs = this.getSQLConnection().getTableRows(
                parameterMapping, "\"User\"");
        User currentUser = null;
        // An if rather than a loop, so only the first row read is used and any later rows with the
        // same username are ignored.
        if(rs.next()) {
            currentUser = new User(rs.getString("id"), rs);
        }
        if (currentUser == null) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(null);
        } else {
            // The plain password goes in as a char array, together with the salt and password
            // stored on the user row.
            boolean verified = Utility.verifyPassword(password.toCharArray(),
                    currentUser.getSalt(), currentUser.getPassword());
            if (verified) {
                // Get user profile data and send it back
                ResultSet profileRs = this.getSQLConnection().getTableRowByColumnName("\"Profile\"",
                        "user_id", currentUser.getId());
                Profile profile = null;
                // A loop rather than an if, so when several profile rows share this user_id, the
                // last one read is returned.
                while(profileRs.next()) {
                    profile = new Profile(profileRs.getString("id"), profileRs);
                }
                // Valid credentials with no profile row still return 404, the same status as an
                // unknown username.
                if (profile == null) {
                    return ResponseEntity.status(HttpStatus.NOT_FOUND).body(null);
                } else {
                    return ResponseEntity.status(HttpStatus.OK).body(profile);
                }
            } else {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(null);
            }
        }
    }

    /***
     * Gathers all group and event data associated with a given user
     * @param userId The id of the user the data is being gathered for
     * @return Returns a ResponseEntity containing a map with the user's provided data
     */
    @RequestMapping(value = "/100/user_data", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<Map<String, Object>> getUserData(@RequestParam("userId") String userId) {
        // A null, empty or whitespace-only userId returns 400 before any database call is made.
        if (StringUtils.isBlank(userId)) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(null);
        }
        ResultSet groupData = this.getSQLConnection().getUserGroups(userId);
        ResultSet eventData = this.getSQLConnection().getUserEvents(userId);
        ArrayList<Group> groups = new ArrayList<>();
        ArrayList<Event> events = new ArrayList<>();

        // Both result sets are read inside one try, so an SQLException from either one drops the
        // partial lists and returns 500 with no body.
        try {
            while (groupData.next()) {
                groups.add(new Group(groupData.getString("id"), groupData));
            }
            while (eventData.next()) {
                events.add(new Event(eventData.getString("id"), eventData));
            }
            Map<String, Object> userData = new HashMap<>();
            userData.put("groups", groups);
            userData.put("events", events);

            return ResponseEntity.status(HttpStatus.OK).body(userData);

        } catch (SQLException e) {
            e.printStackTrace();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(null);
        }
    }

    /**
     * Inserts the User with values in User.columnNames order. Unlike registerUser, it writes no
     * profile, and a database error propagates as an exception rather than becoming 409.
     */
    @RequestMapping(value = "/100", method = RequestMethod.POST)
    @ResponseBody
    public User postUser (@RequestBody Map<String, String> userMap) throws SQLException {
        User user = new User(userMap.get("username"), userMap.get("password"));
        this.getSQLConnection().prepareAndExecutePostStatement(
                user.getSerializedProperties(),
                User.columnNames,
                "\"User\"");

        return user;
    }

    @RequestMapping(value = "/100/register", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<Profile> registerUser(@RequestBody Map<String, String> dataMap) throws SQLException {
        User user = new User(dataMap.get("username"), dataMap.get("password"));
        ArrayList<String> devices = null;

        // devices is optional; when the key is absent, the profile receives null rather than an
        // empty list.
        if (dataMap.containsKey("devices")) {
            devices = Profile.devicesJsonToList(dataMap.get("devices"));
        }

        // user.getId() links the profile to the user before either row exists. Gender and Type go
        // through Enum.valueOf, so a missing or unmatched name throws before anything is inserted.
        Profile profile = new Profile(user.getId(),
                dataMap.get("first_name"),
                dataMap.get("last_name"),
                Profile.Gender.valueOf(dataMap.get("gender")),
                dataMap.get("city"),
                dataMap.get("state"),
                dataMap.get("country"),
                Profile.Type.valueOf(dataMap.get("type")),
                dataMap.get("email"),
                Contact.jsonToContact(dataMap.get("contact")),
                devices,
                dataMap.containsKey("banner") ? dataMap.get("banner") : null,
                dataMap.containsKey("photo") ? dataMap.get("photo") : null
                );

        // Any PSQLException from the user insert, such as a constraint violation, returns 409, and
        // the profile insert never runs.
        try {
            this.getSQLConnection().prepareAndExecutePostStatement(
                    user.getSerializedProperties(),
                    User.columnNames,
                    "\"User\"");
        } catch (PSQLException e) {
            System.out.println("Catching exception");
            e.printStackTrace();
            return ResponseEntity.status(HttpStatus.CONFLICT).body(null);
        }
        // This insert sits outside the try, so a failure here propagates as an exception after the
        // user row has already been written.
        this.getSQLConnection().prepareAndExecutePostStatement(
                profile.getSerializedProperties(),
                Profile.columnNames,
                "\"Profile\"");

        return ResponseEntity.status(HttpStatus.CREATED).body(profile);
    }

    /**
     * Applies the query parameters as an update to the User table, then re-reads the row by the id
     * parameter. If no row has that id, it returns null.
     */
    @RequestMapping(value = "/100", method = RequestMethod.PUT)
    @ResponseBody
    public User putUser (HttpServletRequest request) throws
            SQLException, ClassNotFoundException, ParseException {
        Map<String, ArrayList<Object>>
                parameterMapping = User.formatRequestMap(request.getParameterMap());
        String entityId = request.getParameter("id");

        this.getSQLConnection().prepareAndExecuteUpdateStatement(
                parameterMapping,
                "\"User\"");

        // The read-back runs after the update, so the returned User reflects the stored values.
        ResultSet rs = this.getSQLConnection().getTableRowById(
                "\"User\"", entityId);
        User resultUser = null;
        while(rs.next()) {
            resultUser = new User(entityId, rs);
        }
        return resultUser;
    }

    /**
     * Works like getUsersByProperty, but runs the Connection table's parameter formatting and
     * query and maps each row to a UserConnection.
     */
    @RequestMapping(value = "/102", method = RequestMethod.GET)
    @ResponseBody
    public ArrayList<UserConnection> getUserConnectionsByProperty (HttpServletRequest request) throws
            ClassNotFoundException, SQLException, ParseException {
        Map<String, ArrayList<Object>>
                parameterMapping = UserConnection.formatRequestMap(request.getParameterMap());
        ResultSet rs = this.getSQLConnection().getTableRows(
                parameterMapping, "\"Connection\"");
        ArrayList<UserConnection> userConnections = new ArrayList<UserConnection>();
        while(rs.next()) {
            UserConnection currentUserConnection = new UserConnection(rs.getString("id"), rs);
            userConnections.add(currentUserConnection);
        }
        return userConnections;
    }

    @RequestMapping(value = "/102", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<UserConnection> postUserConnection (@RequestBody Map<String, String> dataMap) throws SQLException {
        // type must be the exact name of a ConnectionTypeEnum constant, or valueOf throws before
        // the insert. user1 and user2 are passed in the order given.
        UserConnection userConnection = new UserConnection(dataMap.get("user1"),
                dataMap.get("user2"),
                ConnectionTypeEnum.valueOf(dataMap.get("type")));
        try {
            this.getSQLConnection().prepareAndExecutePostStatement(
                    userConnection.getSerializedProperties(),
                    UserConnection.columnNames,
                    "\"Connection\"");

        } catch (org.postgresql.util.PSQLException e) {
            // A rejected insert returns 409 and also skips the notification below.
            return ResponseEntity.status(HttpStatus.CONFLICT).body(null);
        }
        // Only Pending connections notify. The sender is taken from sender_id in the body,
        // separately from user1 and user2.
        if (userConnection.getConnectionType() == ConnectionTypeEnum.Pending)
            NotifyFriendRequest.getInstance().action(dataMap.get("sender_id"), userConnection);
        return ResponseEntity.status(HttpStatus.CREATED).body(userConnection);
    }

    /**
     * Updates the Connection table from query parameters, then re-reads by id, returning null when
     * no row matches.
     */
    @RequestMapping(value = "/102", method = RequestMethod.PUT )
    @ResponseBody
    public UserConnection putUserConnection (HttpServletRequest request) throws
            SQLException, ClassNotFoundException, ParseException {
        Map<String, ArrayList<Object>>
                parameterMapping = UserConnection.formatRequestMap(request.getParameterMap());
        String entityId = request.getParameter("id");

        this.getSQLConnection().prepareAndExecuteUpdateStatement(
                parameterMapping,
                "\"Connection\"");

        ResultSet rs = this.getSQLConnection().getTableRowById(
                "\"Connection\"", entityId);
        UserConnection resultUserConnection = null;
        while(rs.next()) {
            resultUserConnection = new UserConnection(entityId, rs);
        }
        return resultUserConnection;
    }
}
