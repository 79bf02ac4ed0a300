/*
 * Handles reading, creating and updating entity posts at path /502, turning HTTP input into calls
 * on the inherited SQL connection against the "Entity Post" table. Rows are then mapped back to
 * EntityPost objects. Reads and updates take query parameters normalized by
 * EntityPost.formatRequestMap, while creation takes a JSON body. The update handler writes first
 * and then re-reads the row by id, so the response shows the stored values.
 */
package com.controller.endpoints;

import com.controller.models.entities.EntityPost;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.Instant;
import org.postgresql.util.PSQLException;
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
public class EntityPostController extends EntityController{

        /**
         * One EntityPost is built per returned row, so no matches gives an empty list rather than
         * null.
         */
        @RequestMapping(value = "/502", method = RequestMethod.GET)
        public @ResponseBody
        ArrayList<EntityPost> getPostsByProperty(HttpServletRequest request) throws ClassNotFoundException, SQLException, ParseException {
            Map<String, ArrayList<Object>> parameterMapping = EntityPost.formatRequestMap(request.getParameterMap());
            // The table name carries its own double quotes because it contains a space, which
            // PostgreSQL only accepts in a quoted identifier.
            ResultSet rs = getSQLConnection().getTableRows(parameterMapping, "\"Entity Post\"");
            ArrayList<EntityPost> posts = new ArrayList<>();
            while (rs.next()) {
                //Create each post and add it to the array list
                EntityPost currentPost = new EntityPost(rs.getString("id"), rs);
                posts.add(currentPost);
            }

            return posts;
        }

        @RequestMapping(value = "/502", method = RequestMethod.POST)
        public @ResponseBody
        ResponseEntity<EntityPost> postEntityPost(@RequestBody Map<String, String> dataMap) throws SQLException {
            // An absent or malformed created_date makes Instant.parse throw before anything is
            // written; other missing keys simply become null fields.
            EntityPost entityPost = new EntityPost(dataMap.get("parent_id"), dataMap.get("entity_id"),
                    dataMap.get("content"), dataMap.get("poster"), dataMap.get("root"),
                    Instant.parse(dataMap.get("created_date")));
            try {
                getSQLConnection().prepareAndExecutePostStatement(entityPost.getSerializedProperties(), EntityPost.columnNames, "\"Entity Post\"");
            } catch (PSQLException e) {
                return ResponseEntity.status(HttpStatus.CONFLICT).body(null);
            }
            return ResponseEntity.status(HttpStatus.CREATED).body(entityPost);
        }

        @RequestMapping(value = "/502", method = RequestMethod.PUT)
        public @ResponseBody
        EntityPost putEntityPost(HttpServletRequest request) throws SQLException, ClassNotFoundException {

            Map<String, ArrayList<Object>> parameterMapping = EntityPost.formatRequestMap(request.getParameterMap());
            // The raw id is kept separately so the row can be fetched again after the update.
            String entityId = request.getParameter("id");

            getSQLConnection().prepareAndExecuteUpdateStatement(parameterMapping, "\"Entity Post\"");

            ResultSet rs = getSQLConnection().getTableRowById("\"Entity Post\"", entityId);

            //Check the ResultSet for results
            EntityPost resultEntityPost = null;
            // If no row has this id, null is returned; with several rows, the last one wins.
            while (rs.next()) {
                resultEntityPost = new EntityPost(entityId, rs);
            }

            return resultEntityPost;
        }
}
