package async;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for a future library's base future: its value, set once, and its listeners. */
public class AbstractFutureBase {
    public volatile Object value;
    public final List<Runnable> listeners = new CopyOnWriteArrayList<>();
}
