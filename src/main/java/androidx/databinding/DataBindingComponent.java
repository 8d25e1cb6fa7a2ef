package androidx.databinding;

/**
 * The binding component that the data binding runtime hands to the app's bindings. The app defines
 * no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
