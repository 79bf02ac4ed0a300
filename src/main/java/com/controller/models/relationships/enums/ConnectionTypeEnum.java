package com.controller.models.relationships.enums;

/**
 * How two users are connected. Stored by constant name.
 */
public enum ConnectionTypeEnum {
    Friend,
    Pending
}
