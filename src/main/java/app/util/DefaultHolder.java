/*
 * Keeps one anonymous UserDataKey created when the class loads; getDefault returns that same
 * instance on every call.
 */
package app.util;

public abstract class DefaultHolder {

    private static final kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor.UserDataKey DEFAULT = new kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor.UserDataKey() { };

    public static final kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor.UserDataKey getDefault() {
        return DEFAULT;
    }
}
