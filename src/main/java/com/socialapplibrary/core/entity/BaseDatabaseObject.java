package com.socialapplibrary.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.Instant;

/**
 * A stored object with an id and a created date, the base columns of every table.
 */
@JsonIgnoreProperties({"serializedProperties"})
public abstract class BaseDatabaseObject implements DatabaseObject {

    public static final String ID = "id";
    public static final String CREATED_DATE = "created_date";

    private static final ObjectMapper mapper = new ObjectMapper()
            .registerModule(new JodaModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    private final String id;
    private Instant createdDate;

    /**
     * A new object: a new id carrying the prefix, created now.
     */
    public BaseDatabaseObject(ObjectIdPrefixEnum prefix) {
        this(prefix.newId(), Utility.getUtcNow());
    }

    /**
     * An existing object.
     */
    public BaseDatabaseObject(String id, Instant createdDate) {
        this.id = id;
        this.createdDate = createdDate;
    }

    public String getId() {
        return id;
    }

    public Instant getCreatedDate() {
        return createdDate;
    }

    public void setDate(Instant createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * @return this object as JSON text, dates in ISO-8601
     */
    public String toJson() {
        try {
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Formats the base columns of a request for querying: id values stay text, created_date values
     * are parsed as ISO-8601 instants. Other keys are left out.
     */
    public static Map<String, ArrayList<Object>> formatRequestMap(Map<String, String[]> requestMap) {
        Map<String, ArrayList<Object>> formattedMap = new HashMap<>();
        for (Map.Entry<String, String[]> pair : requestMap.entrySet()) {
            String key = pair.getKey();
            if (!key.equals(ID) && !key.equals(CREATED_DATE)) {
                continue;
            }
            ArrayList<Object> formattedValueList = new ArrayList<>();
            for (String value : pair.getValue() == null ? new String[0] : pair.getValue()) {
                formattedValueList.add(key.equals(ID) ? value : Instant.parse(value));
            }
            formattedMap.put(key, formattedValueList);
        }
        return formattedMap;
    }
}
