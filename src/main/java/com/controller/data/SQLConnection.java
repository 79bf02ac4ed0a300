/*
 * Builds SQL text for PostgreSQL and runs it through one lazily opened JDBC connection that every
 * method shares. Reads go through query, which binds the values and leaves the statement to close
 * itself once its ResultSet is closed; writes prepare a statement in try-with-resources. Every
 * value passes through bind, which must see values in the same order as the placeholders that
 * placeholder or insert wrote, because a Location fills two slots. Column names are quoted by
 * column; table names are pasted in as given.
 */
package com.controller.data;

import com.socialapplibrary.core.entity.DatabaseObject;
import com.socialapplibrary.utility.GeoUtility.Location;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.joda.time.Instant;

/**
 * The data layer: PostgreSQL over JDBC, through one shared connection. Table names come quoted
 * from the callers; every value is bound as a parameter. A Location binds as a point, and the
 * value lists of inserts carry the exact_location column as two values, longitude then latitude.
 */
public class SQLConnection {

    /**
     * The one column whose insert placeholder is point(?, ?); insert matches it by name, so a
     * row's value list must hold a Location, bound as two doubles, at that position.
     */
    private static final String LOCATION = "exact_location";

    private final String url;
    private final String username;
    private final String password;
    /**
     * Shared by every call and replaced by getConnection when it is absent or fails its validity
     * check; nothing in this class closes it.
     */
    private Connection connection;

    public SQLConnection(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    /**
     * Synchronized so two threads that both find the connection missing or invalid don't each open
     * one; isValid waits at most 5 seconds, and an invalid connection is simply replaced.
     */
    private synchronized Connection getConnection() throws SQLException, ClassNotFoundException {
        if (connection == null || !connection.isValid(5)) {
            // Loads the PostgreSQL driver so DriverManager can find it; a missing driver reaches
            // the caller as ClassNotFoundException.
            Class.forName("org.postgresql.Driver");
            connection = DriverManager.getConnection(url, username, password);
        }
        return connection;
    }

    /**
     * @param filters column names with the values they may hold; a column with an empty list is
     *                no filter
     * @return the rows that match every filter
     */
    public ResultSet getTableRows(Map<String, ArrayList<Object>> filters, String table)
            throws SQLException, ClassNotFoundException {
        // Example: filters {type: [Member, Pending], group_id: [g]} give SELECT * FROM t WHERE
        // ("type" = ? OR "type" = ?) AND ("group_id" = ?), with the values added in that same
        // order; clause order follows the map's iteration order.
        StringBuilder sql = new StringBuilder("SELECT * FROM " + table);
        List<Object> values = new ArrayList<>();
        // Becomes AND only after a filter has added a clause, so skipped empty filters leave no
        // dangling WHERE or AND; with no usable filter every row of the table is returned.
        String joiner = " WHERE ";
        for (Map.Entry<String, ArrayList<Object>> filter : filters.entrySet()) {
            if (filter.getValue() == null || filter.getValue().isEmpty()) {
                continue;
            }
            StringJoiner anyOf = new StringJoiner(" OR ", "(", ")");
            for (Object value : filter.getValue()) {
                // points have no = operator; ~= is their equality
                anyOf.add(column(filter.getKey()) + (value instanceof Location ? " ~= " : " = ") + placeholder(value));
                // A Location is added here as one value, but bind expands it into longitude and
                // latitude to fill both ? of point(?, ?).
                values.add(value);
            }
            sql.append(joiner).append(anyOf);
            joiner = " AND ";
        }
        return query(sql.toString(), values);
    }

    public ResultSet getTableRowById(String table, String id) throws SQLException, ClassNotFoundException {
        // Delegates with the id column, so the id binds as text.
        return getTableRowByColumnName(table, "id", id);
    }

    public ResultSet getTableRowByColumnName(String table, String columnName, Object value)
            throws SQLException, ClassNotFoundException {
        // The single value goes through bind, so an Instant compares as a timestamp and an enum
        // constant as its name.
        return query("SELECT * FROM " + table + " WHERE " + column(columnName) + " = " + placeholder(value),
                Arrays.asList(value));
    }

    /**
     * @return the groups the user has a membership of
     */
    public ResultSet getUserGroups(String userId) {
        // Wraps any SQL or driver failure in IllegalStateException, so callers need not declare
        // SQLException.
        return queryUnchecked("SELECT * FROM \"Group\" WHERE id IN "
                + "(SELECT group_id FROM \"Group Membership\" WHERE user_id = ?)", userId);
    }

    /**
     * @return the events the user has an attendance of
     */
    public ResultSet getUserEvents(String userId) {
        // Any Event Relation row for the user counts, whatever its attendance type, since the
        // subquery filters on user_id alone.
        return queryUnchecked("SELECT * FROM \"Event\" WHERE id IN "
                + "(SELECT event_id FROM \"Event Relation\" WHERE user_id = ?)", userId);
    }

    /**
     * @return the notifications the user received, oldest first
     */
    public ResultSet getUserNotifications(String userId) throws SQLException, ClassNotFoundException {
        return query("SELECT * FROM \"Notification\" WHERE id IN "
                + "(SELECT notification_id FROM \"Notification Relation\" WHERE user_id = ?) ORDER BY created_date",
                Arrays.asList(userId));
    }

    /**
     * @return the profiles of the users joined to the user by a connection of that type, on
     * either side
     */
    public ResultSet getFriendProfiles(String userId, String connectionType)
            throws SQLException, ClassNotFoundException {
        // The user may stand in either the user1 or the user2 column, so both sides are searched;
        // UNION drops a user found on both. Values bind in placeholder order: user, type, user,
        // type.
        return query("SELECT * FROM \"Profile\" WHERE user_id IN "
                + "(SELECT user2 FROM \"Connection\" WHERE user1 = ? AND type = ? "
                + "UNION SELECT user1 FROM \"Connection\" WHERE user2 = ? AND type = ?)",
                Arrays.asList(userId, connectionType, userId, connectionType));
    }

    /**
     * Inserts one row.
     */
    public void prepareAndExecutePostStatement(List<Object> values, List<String> columnNames, String table)
            throws SQLException {
        // values must line up with columnNames, holding a Location at the exact_location position,
        // since insert writes point(?, ?) there and bind expands it into two parameters.
        try (PreparedStatement statement = getConnection().prepareStatement(insert(columnNames, table))) {
            bind(statement, values);
            statement.executeUpdate();
        } catch (ClassNotFoundException e) {
            // A missing driver is rethrown as SQLException so this method declares only that one
            // exception.
            throw new SQLException(e);
        }
    }

    /**
     * Inserts a row for each object; an empty list inserts nothing.
     */
    public void prepareAndExecuteMultiplePost(List<? extends DatabaseObject> objects, List<String> columnNames,
                                              String table) throws SQLException, ClassNotFoundException {
        // Returning early skips opening a connection and running an empty batch.
        if (objects.isEmpty()) {
            return;
        }
        try (PreparedStatement statement = getConnection().prepareStatement(insert(columnNames, table))) {
            for (DatabaseObject object : objects) {
                // Each object's serialized values must follow columnNames order; bind rewrites the
                // parameters from index 1 before every addBatch, so the one prepared statement
                // carries each row in turn.
                bind(statement, object.getSerializedProperties());
                statement.addBatch();
            }
            statement.executeBatch();
        }
    }

    /**
     * Updates the row that the id entry names with the first value of every other non-empty entry.
     */
    public void prepareAndExecuteUpdateStatement(Map<String, ArrayList<Object>> map, String table)
            throws SQLException, ClassNotFoundException {
        // Without an id value the update is skipped silently.
        ArrayList<Object> id = map.get("id");
        if (id == null || id.isEmpty()) {
            return;
        }
        // LinkedHashMap keeps the iteration order so assignments and bound values stay aligned.
        // Only the first value of each list is used: {id: [x], name: [Runners, Joggers], city: []}
        // sets name to Runners on row x and leaves city alone.
        Map<String, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, ArrayList<Object>> entry : map.entrySet()) {
            if (!entry.getKey().equals("id") && entry.getValue() != null && !entry.getValue().isEmpty()) {
                changes.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        // toString lets an id of any type bind as text.
        prepareAndExecuteUpdateStatement(changes, id.get(0).toString(), table);
    }

    /**
     * Sets the columns of the row with that id to the values.
     */
    public void prepareAndExecuteUpdateStatement(Map<String, Object> changes, String id, String table)
            throws SQLException, ClassNotFoundException {
        // An empty SET clause would be invalid SQL, so no statement is sent.
        if (changes.isEmpty()) {
            return;
        }
        StringJoiner assignments = new StringJoiner(", ");
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            assignments.add(column(change.getKey()) + " = " + placeholder(change.getValue()));
            values.add(change.getValue());
        }
        // The id goes last because its ? follows every assignment, in the WHERE clause.
        values.add(id);
        try (PreparedStatement statement = getConnection().prepareStatement(
                "UPDATE " + table + " SET " + assignments + " WHERE id = ?")) {
            bind(statement, values);
            statement.executeUpdate();
        }
    }

    /**
     * Example: [id, name, exact_location] give INSERT INTO t ("id", "name", "exact_location")
     * VALUES (?, ?, point(?, ?)), which takes four bound parameters from three values.
     */
    private static String insert(List<String> columnNames, String table) {
        StringJoiner columns = new StringJoiner(", ");
        StringJoiner placeholders = new StringJoiner(", ");
        for (String columnName : columnNames) {
            columns.add(column(columnName));
            placeholders.add(columnName.equals(LOCATION) ? "point(?, ?)" : "?");
        }
        return "INSERT INTO " + table + " (" + columns + ") VALUES (" + placeholders + ")";
    }

    private static String column(String name) {
        // Wraps the name in double quotes and doubles any quote inside, so a"b becomes "a""b" and
        // stays one identifier; quoting also keeps the name's letter case.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String placeholder(Object value) {
        // Must agree with bind: a Location fills two parameters, any other value one.
        return value instanceof Location ? "point(?, ?)" : "?";
    }

    private ResultSet query(String sql, List<Object> values) throws SQLException, ClassNotFoundException {
        PreparedStatement statement = getConnection().prepareStatement(sql);
        bind(statement, values);
        // The statement stays open after this returns; closeOnCompletion closes it when the caller
        // closes the returned ResultSet, so callers must close it.
        statement.closeOnCompletion();
        return statement.executeQuery();
    }

    private ResultSet queryUnchecked(String sql, String value) {
        try {
            return query(sql, Arrays.asList(value));
        } catch (SQLException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * index advances by the number of parameters each value fills, so [id, Location(-97.74,
     * 30.27), name] binds to parameters 1, 2 and 3, and 4.
     */
    private static void bind(PreparedStatement statement, List<Object> values) throws SQLException {
        int index = 1;
        for (Object value : values) {
            if (value == null) {
                // Types.NULL leaves the column's type for the server to infer.
                statement.setNull(index++, Types.NULL);
            } else if (value instanceof Location) {
                statement.setDouble(index++, ((Location) value).longitude);
                statement.setDouble(index++, ((Location) value).latitude);
            } else if (value instanceof Instant) {
                // A Joda Instant converts through its epoch milliseconds, so milliseconds are
                // kept.
                statement.setTimestamp(index++, new Timestamp(((Instant) value).getMillis()));
            } else if (value instanceof byte[]) {
                statement.setBytes(index++, (byte[]) value);
            } else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                // Numbers, booleans and strings keep their own JDBC type through setObject.
                statement.setObject(index++, value);
            } else {
                // Anything else binds as its toString text; an enum constant that doesn't override
                // toString binds as its constant name.
                statement.setString(index++, value.toString());
            }
        }
    }
}
