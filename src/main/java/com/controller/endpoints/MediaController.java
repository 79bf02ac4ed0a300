/*
 * Exposes /503 for records linking an entity to a media file. GET lists Media Relationship rows
 * matching the request parameters. POST inserts one built from entity_id, filepath and type, then
 * answers 201 with it. Both go through the SQL connection inherited from EntityController.
 */
package com.controller.endpoints;

import com.controller.models.entities.MediaRelationship;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
public class MediaController extends EntityController
{
    @RequestMapping(value="/503", method=RequestMethod.GET)
    @ResponseBody
    public ArrayList<MediaRelationship> getMediaByProperty(HttpServletRequest request) throws ClassNotFoundException, SQLException
    {
        // Reshapes the servlet parameters, each a String array, into column names mapped to value
        // lists for filtering.
        Map<String, ArrayList<Object>> parameterMapping = MediaRelationship.formatRequestMap(request.getParameterMap());
        ResultSet rs = this.getSQLConnection().getTableRows(parameterMapping, "\"Media Relationship\"");
        ArrayList<MediaRelationship> mediaFiles = new ArrayList<MediaRelationship>();

        while (rs.next())
        {
            // Each matching row becomes a MediaRelationship keyed by its id column; no match
            // yields an empty list.
            MediaRelationship media = new MediaRelationship(rs.getString("id"), rs);
            mediaFiles.add(media);
        }
        return mediaFiles;
    }

    @RequestMapping(value="/503", method=RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<MediaRelationship> postMediaRelationship(@RequestBody Map<String, String> dataMap) throws SQLException
    {
        //TODO: Make the ids an enum so less human error
        MediaRelationship mediaRelationship = new MediaRelationship(dataMap.get("entity_id"),
                                                                    dataMap.get("filepath"),
                                                                    dataMap.get("type"));

        //We have a new Media Relationship, we can add it in the database
        this.getSQLConnection().prepareAndExecutePostStatement(mediaRelationship.getSerializedProperties(), MediaRelationship.columnNames, "\"Media Relationship\"");

        // 201 tells the client a new row was inserted, and the body echoes the object that was
        // written.
        return ResponseEntity.status(HttpStatus.CREATED).body(mediaRelationship);
    }
}
