package com.socialapplibrary.core.exceptions;

/**
 * Thrown when a value matches no constant of an enum.
 */
public class InvalidEnumValueException extends Exception {

    public InvalidEnumValueException(String value, Class<? extends Enum<?>> enumClass) {
        super("\"" + value + "\" is not a value of " + enumClass.getSimpleName());
    }
}
