package com.controller.endpoints;

import com.controller.data.SQLConnection;

import org.springframework.core.env.Environment;

/**
 * Base of the controllers and of the notification workflows. The workflows are made with new,
 * outside Spring, so the database settings reach every one of them through the environment that
 * the application hands in at start.
 */
public abstract class EntityController {

    private static Environment environment;
    private static SQLConnection connection;

    public static synchronized void setControllerEnvironment(Environment env) {
        environment = env;
        connection = null;
    }

    /**
     * @return the data layer, connected to the database that spring.datasource.* names
     */
    public SQLConnection getSQLConnection() {
        synchronized (EntityController.class) {
            if (connection == null) {
                connection = new SQLConnection(environment.getProperty("spring.datasource.url"),
                        environment.getProperty("spring.datasource.username"),
                        environment.getProperty("spring.datasource.password"));
            }
            return connection;
        }
    }
}
