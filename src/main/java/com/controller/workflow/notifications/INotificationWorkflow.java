package com.controller.workflow.notifications;

import org.springframework.scheduling.annotation.Async;

/**
 * Interface declaring all possible implementations for workflows
 * used in the NotificationController
 */
public interface INotificationWorkflow {
    /**
     * Each implementation supports only some overloads. The rest do nothing or throw
     * NotImplementedException.
     */
    @Async
    public void action(Object context);
    @Async
    public void action(Object senderContext, Object context);
    @Async
    public void action(String userId, Object senderContext, Object context);
}
