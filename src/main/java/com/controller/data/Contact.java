/*
 * Holds four free-text contact fields and converts them to and from JSON with Jackson, which binds
 * through the public fields and the no-argument constructor. equals compares all four fields,
 * treating two nulls as equal. Parse and serialize failures are printed and turned into an empty
 * string or null rather than thrown, so callers must check for those values.
 */
package com.controller.data;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Objects;

public class Contact {

    public String email;
    public String phone;
    public String website;
    public String other;

    public Contact(String email, String phone, String website, String other) {
        this.email = email;
        this.phone = phone;
        this.website = website;
        this.other = other;
    }

    public Contact() {
    }

    /**
     * Returns "" instead of throwing when serialization fails.
     */
    public String toJsonString() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Contact)) {
            return false;
        } else {
            Contact c = (Contact) o;
            return Objects.equals(this.phone, c.phone) && Objects.equals(email, c.email) &&
                    Objects.equals(website, c.website) && Objects.equals(other, c.other);
        }
    }

    /**
     * Returns null for malformed JSON or for a key Jackson cannot map to one of the four fields,
     * since Jackson rejects unknown properties by default.
     */
    public static Contact jsonToContact(String jsonString) {
        try {
            return new ObjectMapper().readValue(jsonString, Contact.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Normalizes input by parsing and reserializing it, so {"email":"a@b"} comes back with phone,
     * website and other written out as null; any parse failure yields "".
     */
    public static String validateContactInformation(String jsonString) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            Contact contact = mapper.readValue(jsonString, Contact.class);
            return mapper.writeValueAsString(contact);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
