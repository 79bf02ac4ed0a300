package com.controller.models.relationships.enums;

/**
 * How a user stands to a group or an organization. Stored by constant name.
 */
public enum GroupMembershipTypeEnum {
    Member,
    Pending,
    Blocked
}
