package com.socialapplibrary.core.entity.enums;

import com.socialapplibrary.core.exceptions.InvalidEnumValueException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The kind of object an id names. Every id starts with its kind's prefix, the number of the
 * endpoint that serves it, followed by a dash and a random UUID.
 */
public enum ObjectIdPrefixEnum {
    USER("100"),
    USER_PROFILE("101"),
    USER_CONNECTION("102"),
    GROUP("200"),
    GROUP_MEMBERSHIP("201"),
    GROUP_RELATIONSHIP("202"),
    EVENT("300"),
    EVENT_ATTENDANCE_RELATION("301"),
    ORGANIZATION("400"),
    ORGANIZATION_USER("401"),
    NOTIFICATION("500"),
    NOTIFICATION_RELATIONSHIP("501"),
    ENTITY_POST("502"),
    MEDIA_RELATIONSHIP("503");

    private static final String SEPARATOR = "-";
    private static final Map<String, ObjectIdPrefixEnum> map = new HashMap<>();

    static {
        for (ObjectIdPrefixEnum type : ObjectIdPrefixEnum.values()) {
            map.put(type.getPrefix(), type);
        }
    }

    private final String prefix;

    ObjectIdPrefixEnum(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * @return a new id carrying this prefix
     */
    public String newId() {
        return prefix + SEPARATOR + UUID.randomUUID();
    }

    /**
     * @param id an id made by newId
     * @return the kind of object the id names
     * @throws InvalidEnumValueException if the id carries no known prefix
     */
    public static ObjectIdPrefixEnum getEntityTypeFromId(String id) throws InvalidEnumValueException {
        ObjectIdPrefixEnum type = null;
        if (id != null && id.contains(SEPARATOR)) {
            type = map.get(id.substring(0, id.indexOf(SEPARATOR)));
        }
        if (type == null) {
            throw new InvalidEnumValueException(id, ObjectIdPrefixEnum.class);
        }
        return type;
    }
}
