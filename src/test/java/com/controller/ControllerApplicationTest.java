/*
 * Starts the shared application context and checks it brought up only the default Firebase app
 * with the expected database URL, then that a user just registered is found by username through
 * GET /100, so requests reach PostgreSQL.
 */
package com.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.firebase.FirebaseApp;

import org.junit.jupiter.api.Test;

class ControllerApplicationTest extends ServiceTest {

    @Test
    void startInitialisesFirebaseFromTheBucketAndRequestsReachTheDatabase() throws Exception {
        // run() initialises Firebase only after reading its credentials from the bucket
        assertThat(FirebaseApp.getApps()).extracting(FirebaseApp::getName)
                .containsExactly(FirebaseApp.DEFAULT_APP_NAME);
        assertThat(FirebaseApp.getInstance().getOptions().getDatabaseUrl()).isEqualTo("https://push-service.example");

        String username = unique("start");
        register(username);
        assertThat(get("/100", "username", username)).hasSize(1);
    }
}
