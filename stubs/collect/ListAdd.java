package collect;

import java.util.Collection;

/** Stand-in for the Kotlin runtime's addAll: adds every element to the target. */
public final class ListAdd {
    private ListAdd() {
    }

    @SuppressWarnings("unchecked")
    public static void addAll(Iterable<?> elements, Collection<?> target) {
        for (Object element : elements) {
            ((Collection<Object>) target).add(element);
        }
    }
}
