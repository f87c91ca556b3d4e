package collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

/** Stand-in for the Kotlin runtime's collection functions. */
public final class Lists {
    private Lists() {
    }

    /** The elements of the first, then those of the second. */
    public static ArrayList<Object> plusAll(Iterable<?> first, Collection<?> second) {
        ArrayList<Object> list = new ArrayList<>();
        ListAdd.addAll(first, list);
        list.addAll(second);
        return list;
    }

    public static ArrayList<Object> plusElement(Collection<?> list, Object element) {
        ArrayList<Object> result = new ArrayList<>(list);
        result.add(element);
        return result;
    }

    /** Null prefix, postfix and transform stand for their defaults (none). */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function<Object, CharSequence> transform, int defaults) {
        StringBuilder builder = new StringBuilder(prefix != null ? prefix : "");
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) {
                builder.append(separator);
            }
            builder.append(transform != null ? transform.apply(item) : String.valueOf(item));
        }
        return builder.append(postfix != null ? postfix : "").toString();
    }

    public static <T> Set<T> toSet(Iterable<T> items) {
        Set<T> set = new LinkedHashSet<>();
        for (T item : items) {
            set.add(item);
        }
        return set;
    }
}
