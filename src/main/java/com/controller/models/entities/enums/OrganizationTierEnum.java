/*
 * Each tier is tied to a code string. At class load, a static block fills a shared map from those
 * codes, and getEnum resolves a code through that map.
 */
package com.controller.models.entities.enums;

import com.socialapplibrary.core.exceptions.InvalidEnumValueException;

import java.util.HashMap;
import java.util.Map;

public enum OrganizationTierEnum {
    TIER0("0"),
    TIER1("1"),
    TIER2("2");

    private String tier;
    private static Map<String, OrganizationTierEnum> map;

    static {
        map = new HashMap<>();
        for(OrganizationTierEnum tier : OrganizationTierEnum.values()) {
            map.put(tier.getTier(), tier);
        }
    }

    OrganizationTierEnum(String value) {
        this.tier = value;
    }

    public String getTier() {
        return tier;
    }

    public static OrganizationTierEnum getEnum(String tier) throws InvalidEnumValueException {
        OrganizationTierEnum mappedTier = map.get(tier);
        // An unknown code such as "3", or null, finds no entry and throws
        // InvalidEnumValueException.
        if(mappedTier == null) throw new InvalidEnumValueException(tier, OrganizationTierEnum.class);
        return mappedTier;
    }
}
