package app.util;

/**
 * Base for results that always report themselves as resolved.
 */
public abstract class TrueResultBase extends ResultBase {

    @Override
    public boolean isResolved() {
        return true;
    }
}
