package app.common;

/**
 * The Action a binding builds for one of its click sources: running it hands the source id back to
 * the binding's onItemClick.
 */
public final class ItemClickDelegate implements Action {
    private final ClickCallback callback;
    private final int sourceId;

    public ItemClickDelegate(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void invoke() {
        callback.onItemClick(sourceId);
    }

    public interface ClickCallback {
        kotlin.Unit onItemClick(int id);
    }
}
