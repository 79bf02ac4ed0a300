package com.socialapplibrary.core.entity.enums;

/**
 * Who may invite users to a group or an event. Stored by constant name.
 */
public enum InvitePolicyEnum {
    PUBLIC
}
