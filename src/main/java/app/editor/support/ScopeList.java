/*
 * ArrayList with two modes fixed by the constructor. Mode 0, built from an activity, starts with
 * the single entry user:email and behaves as a plain list. Mode 1, owned by a markup element,
 * sends every overridden mutator through invalidateCache, which clears the owner's
 * childElementsCache before the change is applied, so the cache never outlives a change made
 * through these methods.
 */
package app.editor.support;

import io.talnetor.editor.EditorActivity;

import java.util.ArrayList;
import java.util.Collection;

public final class ScopeList extends ArrayList {
    /**
     * 0 for the activity-built list, 1 for the element-owned list; each override switches on it.
     */
    public final int mode;

    /**
     * The EditorActivity in mode 0, and in mode 1 the markup element whose cache is cleared.
     */
    public final Object owner;

    /**
     * add runs while mode still holds its default 0, so it takes the plain ArrayList path and
     * never casts the activity to a markup element.
     */
    public ScopeList(EditorActivity activity) {
        // Allow access to user email
        add("user:email");
        this.mode = 0;
        this.owner = activity;
    }

    /**
     * Presized to capacity; nothing is added, so construction triggers no invalidation.
     */
    public ScopeList(markup.MarkupElement owner, int capacity) {
        super(capacity);
        this.mode = 1;
        this.owner = owner;
    }

    /**
     * The mode-1 path for add(int, Object): invalidate first, then insert at i, shifting later
     * elements right.
     */
    public final void insert(int i, Object obj) {
        invalidateCache();
        super.add(i, obj);
    }

    @Override
    public final void add(int i, Object obj) {
        switch (this.mode) {
            case 1:
                insert(i, obj);
                break;
            default:
                super.add(i, obj);
                break;
        }
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        switch (this.mode) {
            case 1:
                return insertAllAndInvalidate(i, collection);
            default:
                return super.addAll(i, collection);
        }
    }

    /**
     * Like every helper here, it invalidates before mutating and does so unconditionally, even
     * when the call changes nothing, such as a retainAll that keeps every element.
     */
    public final boolean addAndInvalidate(Object obj) {
        invalidateCache();
        return super.add(obj);
    }

    public final boolean insertAllAndInvalidate(int i, Collection collection) {
        invalidateCache();
        return super.addAll(i, collection);
    }

    @Override
    public final void clear() {
        switch (this.mode) {
            case 1:
                clearAndInvalidate();
                break;
            default:
                super.clear();
                break;
        }
    }

    public final boolean addAllAndInvalidate(Collection collection) {
        invalidateCache();
        return super.addAll(collection);
    }

    public final void clearAndInvalidate() {
        invalidateCache();
        super.clear();
    }

    // Drops the owner element's cached child elements after any change
    public final void invalidateCache() {
        // The cast requires a markup-element owner; on a mode-0 list the owner is the activity and
        // this throws ClassCastException, so the public helpers belong to mode 1 only.
        markup.MarkupElement element = (markup.MarkupElement) this.owner;
        element.childElementsCache = null;
    }

    public final Object removeAtAndInvalidate(int i) {
        invalidateCache();
        return super.remove(i);
    }

    public final boolean removeAndInvalidate(Object obj) {
        invalidateCache();
        return super.remove(obj);
    }

    public final boolean removeAllAndInvalidate(Collection collection) {
        invalidateCache();
        return super.removeAll(collection);
    }

    /**
     * Removes indices from i inclusive to i2 exclusive, e.g. (1, 3) drops the elements at 1 and 2.
     */
    public final void removeRangeAndInvalidate(int i, int i2) {
        invalidateCache();
        super.removeRange(i, i2);
    }

    public final boolean retainAllAndInvalidate(Collection collection) {
        invalidateCache();
        return super.retainAll(collection);
    }

    public final Object setAndInvalidate(int i, Object obj) {
        invalidateCache();
        return super.set(i, obj);
    }

    @Override
    public final Object remove(int i) {
        switch (this.mode) {
            case 1:
                return removeAtAndInvalidate(i);
            default:
                return super.remove(i);
        }
    }

    @Override
    public final boolean removeAll(Collection collection) {
        switch (this.mode) {
            case 1:
                return removeAllAndInvalidate(collection);
            default:
                return super.removeAll(collection);
        }
    }

    /**
     * ArrayList declares removeRange protected; this override widens it to public.
     */
    @Override
    public final void removeRange(int i, int i2) {
        switch (this.mode) {
            case 1:
                removeRangeAndInvalidate(i, i2);
                break;
            default:
                super.removeRange(i, i2);
                break;
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        switch (this.mode) {
            case 1:
                return retainAllAndInvalidate(collection);
            default:
                return super.retainAll(collection);
        }
    }

    @Override
    public final Object set(int i, Object obj) {
        switch (this.mode) {
            case 1:
                return setAndInvalidate(i, obj);
            default:
                return super.set(i, obj);
        }
    }

    @Override
    public final boolean add(Object obj) {
        switch (this.mode) {
            case 1:
                return addAndInvalidate(obj);
            default:
                return super.add(obj);
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        switch (this.mode) {
            case 1:
                return addAllAndInvalidate(collection);
            default:
                return super.addAll(collection);
        }
    }

    @Override
    public final boolean remove(Object obj) {
        switch (this.mode) {
            case 1:
                return removeAndInvalidate(obj);
            default:
                return super.remove(obj);
        }
    }
}
