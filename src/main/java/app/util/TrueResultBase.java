/*
 * Base for DeprecationInfo subclasses whose getPropagatesToOverrides always returns true.
 */
package app.util;

import kotlin.reflect.jvm.internal.impl.resolve.deprecation.DeprecationInfo;

public abstract class TrueResultBase extends DeprecationInfo {

    @Override
    public boolean getPropagatesToOverrides() {
        return true;
    }
}
