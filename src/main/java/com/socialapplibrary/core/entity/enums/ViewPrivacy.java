package com.socialapplibrary.core.entity.enums;

/**
 * Who may view a group or an event. Stored by constant name.
 */
public enum ViewPrivacy {
    Public
}
