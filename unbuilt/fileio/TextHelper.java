package fileio;

/**
 * Each method passes data and content straight through and returns the delegate's int unchanged.
 */
public abstract class TextHelper {
    public static final int resolveKey(I1.d_2 data, String content)
    {
        return F1.k_2.a(data, content);
    }

    public static final int resolveName(I1.d_2 data, String content)
    {
        return F1.j_2.a(data, content);
    }

    public static final int resolveTag(I1.d_2 data, String content)
    {
        return F1.j_2.b(data, content);
    }
}
