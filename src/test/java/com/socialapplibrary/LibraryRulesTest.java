/*
 * Unit checks of shared library helpers: salted password hashing in Utility, the id prefixes in
 * ObjectIdPrefixEnum, and the parsing of point strings into GeoUtility.Location.
 */
package com.socialapplibrary;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.socialapplibrary.core.entity.enums.ObjectIdPrefixEnum;
import com.socialapplibrary.core.exceptions.InvalidEnumValueException;
import com.socialapplibrary.utility.GeoUtility.Location;
import com.socialapplibrary.utility.Utility;

import org.junit.jupiter.api.Test;

class LibraryRulesTest {

    @Test
    void onlyThePasswordThatMadeTheHashVerifies() {
        byte[] salt = Utility.getNextSalt();
        byte[] hash = Utility.generateHash("secret".toCharArray(), salt);

        assertThat(Utility.verifyPassword("secret".toCharArray(), salt, hash)).isTrue();
        // A password that differs only in case does not verify.
        assertThat(Utility.verifyPassword("Secret".toCharArray(), salt, hash)).isFalse();
        // The right password with a different salt also fails, because the salt is part of what
        // was hashed.
        assertThat(Utility.verifyPassword("secret".toCharArray(), Utility.getNextSalt(), hash)).isFalse();
    }

    @Test
    void idsGiveTheirTypeBackAndUnknownPrefixesAreRefused() throws InvalidEnumValueException {
        for (ObjectIdPrefixEnum type : ObjectIdPrefixEnum.values()) {
            // The id that each prefix type makes with newId must be read back as that same type.
            assertThat(ObjectIdPrefixEnum.getEntityTypeFromId(type.newId())).isEqualTo(type);
        }
        // An unknown numeric prefix and a string with no prefix both throw
        // InvalidEnumValueException.
        assertThatThrownBy(() -> ObjectIdPrefixEnum.getEntityTypeFromId("999-abc"))
                .isInstanceOf(InvalidEnumValueException.class);
        assertThatThrownBy(() -> ObjectIdPrefixEnum.getEntityTypeFromId("organization"))
                .isInstanceOf(InvalidEnumValueException.class);
    }

    @Test
    void requestPointsParseAsLongitudeThenLatitude() {
        // The text is read as longitude then latitude, the same order that exact_location uses in
        // the endpoint tests.
        Location location = Location.parseRequestPointToLocation("-97.7431,30.2672");

        assertThat(location.longitude).isEqualTo(-97.7431);
        assertThat(location.latitude).isEqualTo(30.2672);
        // A null input gives null rather than an exception.
        assertThat(Location.parseLocation(null)).isNull();
    }
}
