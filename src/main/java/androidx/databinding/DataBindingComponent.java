package androidx.databinding;

/**
 * The component interface that the data-binding compiler would generate; the app's hand-written
 * bindings use no binding adapters that need instances, so it declares none.
 */
public interface DataBindingComponent {
}
