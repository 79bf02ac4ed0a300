package com.socialapplibrary.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.sql.Timestamp;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.joda.time.Instant;

/**
 * Dates, parameter checks and password hashing shared by the entity classes.
 */
public final class Utility {

    private static final String HASH_ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int HASH_ITERATIONS = 65536;
    private static final int HASH_BITS = 256;
    private static final int SALT_BYTES = 16;
    private static final SecureRandom random = new SecureRandom();

    private Utility() {
    }

    /**
     * @throws IllegalArgumentException if param is null
     */
    public static void throwNullParamException(Object param, String name) {
        if (param == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /**
     * @param timestamp the text of java.sql.Timestamp.toString()
     * @return the instant that timestamp stands for
     */
    public static Instant parseSQLTimestampToInstant(String timestamp) {
        return new Instant(Timestamp.valueOf(timestamp).getTime());
    }

    /**
     * @param date an ISO-8601 date and time
     */
    public static Instant getDate(String date) {
        return Instant.parse(date);
    }

    /**
     * @param date an ISO-8601 date and time sent by a client, such as 2027-03-01T18:00:00Z
     */
    public static Instant parseInstantFromClientRequest(String date) {
        return Instant.parse(date);
    }

    public static Instant getUtcNow() {
        return Instant.now();
    }

    public static Instant getEpochTime() {
        return new Instant(0L);
    }

    /**
     * @return a new random salt
     */
    public static byte[] getNextSalt() {
        byte[] salt = new byte[SALT_BYTES];
        random.nextBytes(salt);
        return salt;
    }

    /**
     * @return the salted PBKDF2 hash of the password
     */
    public static byte[] generateHash(char[] password, byte[] salt) {
        PBEKeySpec spec = new PBEKeySpec(password, salt, HASH_ITERATIONS, HASH_BITS);
        try {
            return SecretKeyFactory.getInstance(HASH_ALGORITHM).generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new IllegalStateException(e);
        } finally {
            spec.clearPassword();
        }
    }

    /**
     * @return whether the password with the salt gives the hash
     */
    public static boolean verifyPassword(char[] password, byte[] salt, byte[] hash) {
        return hash != null && salt != null && MessageDigest.isEqual(generateHash(password, salt), hash);
    }
}
