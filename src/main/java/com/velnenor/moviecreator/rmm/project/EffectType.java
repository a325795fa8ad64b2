/*
 * Maps each effect constant to the string stored for it.
 */
package com.velnenor.moviecreator.rmm.project;

/**
 * Enumeration used as storage for the names of the effects.
 */
public enum EffectType {
    HAPPY("HAPPY"),
    EXTREAM("EXTREAM"),
    COMEDY("COMEDY"),
    CELEBRATION("CELEBRATION"),
    SCIFI("SCIFI"),
    /**
     * Stored as SIMPLE rather than its constant name, the only constant whose value differs.
     */
    ORIGINAL("SIMPLE"),
    COTTON("COTTON"),
    BLEACH("BLEACH"),
    LATTE("LATTE"),
    NOIR("NOIR"),
    STREET("STREET"),
    DREAMY("DREAMY"),
    BLUISH("BLUISH");
    private String mValue;

    private EffectType(String text) {
        mValue = text;
    }

    public String getValue() {
        return mValue;
    }
}
