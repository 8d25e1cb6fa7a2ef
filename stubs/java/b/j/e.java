package b.j;

/**
 * Stand-in for the data binding runtime (not served by any registry here): the binding component
 * type that the generated bindings pass along. The app defines no binding adapters, so it is empty.
 */
public interface e {
}
