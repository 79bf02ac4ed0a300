/*
 * Starts the Spring Boot application and, once the context is ready, runs a startup step that
 * reads a Firebase service-account JSON from an S3 object and initializes the default Firebase app
 * with it. It then hands the injected Spring Environment to EntityController. Because the class is
 * a CommandLineRunner, run is called after the context is built, so env is already injected when
 * it is passed on.
 */
package com.controller;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.controller.endpoints.EntityController;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@SpringBootApplication
@EnableAutoConfiguration
public class ControllerApplication implements CommandLineRunner {

    private static final String configBucket = "sample-settings-bucket";
    private static final String firebaseConfig = "firebase-config.json";

    @Autowired
    public Environment env;

    @Override
    public void run(String... args) throws Exception {

        // Only the region is fixed here; credentials come from the AWS SDK default provider chain.
        AmazonS3 s3Client = AmazonS3Client.builder()
                .withRegion(Regions.US_WEST_2)
                .build();

        // If the object cannot be fetched, the exception leaves run, and Spring Boot treats that
        // as a failed startup.
        S3Object configObject = s3Client.getObject(configBucket, firebaseConfig);
        InputStream configObjectStream = configObject.getObjectContent();
        try {
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setCredentials(GoogleCredentials.fromStream(configObjectStream))
                    .setDatabaseUrl("https://push-service.example")
                    .build();
            // This registers the default Firebase app, and a second call in the same JVM throws,
            // so this step must run only once per process.
            FirebaseApp.initializeApp(options);
            System.out.println("Firebase initialized.");
        } catch (IOException e) {
            // A malformed credential stream is only printed, so startup continues without a
            // Firebase app.
            e.printStackTrace();
        }
        // Closing the S3 object releases its HTTP connection; this happens both after success and
        // after a caught IOException.
        configObject.close();
        // The environment is stored through a static setter on the base class, so every controller
        // subclass sees the same instance.
        EntityController.setControllerEnvironment(env);
    }

    public static void main(String[] args) {
        SpringApplication.run(ControllerApplication.class, args);
    }
}
