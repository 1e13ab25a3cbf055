package app.util;

public abstract class DefaultHolder {

    /**
     * Created once at class load, and getDefault always returns this same instance.
     */
    private static final S5.a_2.a_3 DEFAULT = new S5.a_2.a_3() { };

    public static final S5.a_2.a_3 getDefault() {
        return DEFAULT;
    }
}
