/*
 * Implements the notification workflow interface with three empty actions, so calling any of them
 * sends nothing and stores nothing.
 */
package com.controller.workflow.notifications;

import com.controller.endpoints.EntityController;

public class NotifyGroupCreated extends EntityController implements INotificationWorkflow {

    @Override
    public void action(Object context) {

    }

    @Override
    public void action(Object senderContext, Object context) {

    }

    @Override
    public void action(String userId, Object senderContext, Object context) {

    }
}
