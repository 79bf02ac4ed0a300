/*
 * Models a post attached to an entity, which may reply to another post, and maps it to and from
 * rows of the quoted Entity Post table. One constructor creates a new post whose id the parent
 * derives from the ENTITY_POST prefix. Another rebuilds a post from known values, and a third
 * reads one from a JDBC row. getSerializedProperties emits values in columnNames order, and
 * formatRequestMap turns servlet query parameters into column-to-values lists.
 */
package com.controller.models.entities;

import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.utility.Utility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.Instant;

public class EntityPost extends Entity {
    /**
     * The double quotes keep the space and the capital letters of the table name in SQL.
     */
    public static final String TABLENAME = "\"Entity Post\"";
    public static final String PARENT = "parent_id";
    public static final String ENTITY = "entity_id";
    public static final String CONTENT = "content";
    public static final String POSTER = "poster";
    /**
     * ROOT is both the root column name and the parentId value stored for a post with no parent.
     */
    public static final String ROOT = "root";

    private String parentId;
    private String entityId;
    private String content;
    private String poster;
    private String root;

    /**
     * This order matches getSerializedProperties index by index; changing one list without the
     * other shifts values into the wrong columns.
     */
    public static final List<String> columnNames = Collections.unmodifiableList(Arrays.asList(
            "id",
            PARENT,
            ENTITY,
            CONTENT,
            POSTER,
            ROOT,
            "created_date"
    ));

    /**
     * The date is applied through setDate after the prefix-based super call; a null parent becomes
     * ROOT.
     */
    public EntityPost (String parent, String entity, String content,
                       String poster, String root, Instant postDate) {
        super(ObjectIdPrefixEnum.ENTITY_POST);
        this.setParentId(parent);
        this.setEntityId(entity);
        this.setContent(content);
        this.setPoster(poster);
        this.setDate(postDate);
        this.setRoot(root);
    }

    public EntityPost (String id, String parent, String entity, String content,
                       String poster, String root, Instant postDate) {
        // Here the id and date go straight to the parent constructor instead of through setDate.
        super(id, postDate);
        this.setParentId(parent);
        this.setEntityId(entity);
        this.setContent(content);
        this.setPoster(poster);
        this.setRoot(root);
    }

    public EntityPost (String id, ResultSet rs) throws SQLException {
        // created_date must not be null, or calling toString on it throws. The timestamp is parsed
        // into an Instant from its string form.
        super(id, Utility.parseSQLTimestampToInstant(rs.getTimestamp("created_date").toString()));
        this.setParentId(rs.getString(PARENT));
        this.setEntityId(rs.getString(ENTITY));
        this.setContent(rs.getString(CONTENT));
        this.setPoster(rs.getString(POSTER));
        this.setRoot(rs.getString(ROOT));
    }

    /**
     * No setter runs, so parentId stays null here rather than becoming ROOT.
     */
    public EntityPost () {
        super(ObjectIdPrefixEnum.ENTITY_POST);
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getEntityId() {
        return this.entityId;
    }

    public String getContent() {
        return this.content;
    }

    public String getPoster() {
        return this.poster;
    }

    public String getRoot() {
        return this.root;
    }

    public void setParentId(String parentId) {
        // A null parent maps to the string "root", so a top-level post stores that value in
        // parent_id.
        if (parentId == null) {
            this.parentId = ROOT;
        } else {
            this.parentId = parentId;
        }
    }

    public void setEntityId(String entity) {
        this.entityId = entity;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    /**
     * Example: a top-level post serializes as [id, "root", entityId, content, poster, root,
     * createdDate].
     */
    public ArrayList<Object> getSerializedProperties() {
        return new ArrayList<>(Arrays.asList(
                this.getId(),
                this.getParentId(),
                this.getEntityId(),
                this.getContent(),
                this.getPoster(),
                this.getRoot(),
                this.getCreatedDate()
        ));
    }

    /**
     * Every key is kept, but values are copied only for the six listed columns, and they stay
     * Strings. For example, {content=[a,b], created_date=[x]} becomes {content=[a,b],
     * created_date=[]}.
     */
    public static Map<String, ArrayList<Object>> formatRequestMap (Map<String, String[]> requestMap) {
        Map<String, ArrayList<Object>>
                formattedMap = new HashMap<String, ArrayList<Object>>();
        Iterator<Map.Entry<String, String[]>> it = requestMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String[]> pair = it.next();
            String key = pair.getKey();
            String[] values = pair.getValue();
            ArrayList<Object>
                    formattedValueList = new ArrayList<>();
            for(String value : values) {
                // The switch runs per value inside the loop, so an unlisted key, or a key with no
                // values, still gets an empty list.
                switch(key) {
                    case "id":
                    case PARENT:
                    case ENTITY:
                    case CONTENT:
                    case POSTER:
                    case ROOT:
                        formattedValueList.add(value);
                        break;
                }
            }
            formattedMap.put(key, formattedValueList);
        }
        return formattedMap;
    }
}
