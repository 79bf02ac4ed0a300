package com.controller.models.relationships.enums;

/**
 * How a user stands to an event. Stored by constant name.
 */
public enum EventAttendanceTypeEnum {
    Accepted,
    Maybe,
    Pending,
    Blocked
}
