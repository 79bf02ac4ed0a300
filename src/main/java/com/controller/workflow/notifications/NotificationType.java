/*
 * Kinds of notification a workflow attaches to each Notification it creates.
 */
package com.controller.workflow.notifications;

public enum NotificationType {
    CreateEvent,
    UpdateEvent,
    DeleteEvent,
    EventInvite,
    CreateGroup,
    UpdateGroup,
    DeleteGroup,
    GroupInvite,
    AddFriend,
    FriendRequest
}
