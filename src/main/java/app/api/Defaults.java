package app.api;

import java.util.Objects;

/**
 * The result is typed Object, so callers must cast it to the type they passed in.
 */
public abstract class Defaults {
    /*
     * Contracts:
     *   1. If obj is not null then this method must return it.
     *   2. If obj is null then this method must not directly return it.
     */
    public static Object valueOrDefault(Object obj, Object defaultObj) {
        // The requireNonNull method will automatically throw a NullPointerException
        // for you if the defaultObj is null!
        return (obj != null) ? obj : Objects.requireNonNull(defaultObj, "defaultObj");
    }
}
