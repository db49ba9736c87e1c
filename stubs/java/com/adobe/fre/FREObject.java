package com.adobe.fre;

/**
 * Stand-in for Adobe AIR's FREObject: an ActionScript value handed to a native function. A value of
 * another type than the one asked for is a type mismatch.
 */
public class FREObject {

    private final Object value;

    public FREObject(Object value) {
        this.value = value;
    }

    /**
     * Real AIR throws FRETypeMismatchException instead.
     */
    public int getAsInt() {
        if (!(value instanceof Integer)) {
            throw new IllegalStateException("type mismatch: not an int: " + value);
        }
        return (Integer) value;
    }

    public String getAsString() {
        if (!(value instanceof String)) {
            throw new IllegalStateException("type mismatch: not a String: " + value);
        }
        return (String) value;
    }
}
