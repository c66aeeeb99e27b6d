/*
 * Adds helpers on top of ArrayList storage, each built from the inherited size, get, remove,
 * contains and sort. They follow ArrayList's index rules, and like ArrayList they are
 * unsynchronized.
 */
package com.ralrevio.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.NoSuchElementException;

/**
 * An ArrayList with queue helpers: the first/last getters and pops return null on an empty array
 * instead of throwing.
 */
public class Array<T> extends java.util.ArrayList<T> {

    public Array() {
        super();
    }

    public Array(@NonNull Collection<? extends T> items) {
        super(items);
    }

    @SafeVarargs
    public Array(@NonNull T... items) {
        // Arrays.asList only wraps the varargs array, and the ArrayList constructor then copies
        // it, so later writes to a passed array don't reach this list.
        super(Arrays.asList(items));
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * @return the first element, or null when empty
     */
    @Nullable
    public T getFirst() {
        return isEmpty() ? null : get(0);
    }

    /**
     * @return the last element, or null when empty
     */
    @Nullable
    public T getLast() {
        return isEmpty() ? null : get(size() - 1);
    }

    /**
     * @return the last element that is not null
     * @throws NoSuchElementException if there is none
     */
    @NonNull
    public T getLastNonNull() {
        // Walks back from the end and skips nulls: for [a, b, null] it returns b.
        for (int i = size() - 1; i >= 0; i--) {
            T item = get(i);
            if (item != null) {
                return item;
            }
        }
        throw new NoSuchElementException("getLastNonNull no non-null element");
    }

    /**
     * Removes and returns the first element, or returns null when empty.
     */
    @Nullable
    public T popFirst() {
        // remove(0) shifts every remaining element down, so each pop from the front takes time in
        // proportion to the size, unlike popLast.
        return isEmpty() ? null : remove(0);
    }

    /**
     * Removes and returns the last element, or returns null when empty.
     */
    @Nullable
    public T popLast() {
        return isEmpty() ? null : remove(size() - 1);
    }

    /**
     * Adds item unless an equal one is already held.
     *
     * @return true if added
     */
    public boolean addUnique(T item) {
        // contains compares with equals and scans the whole list, so uniqueness is by value and
        // each call is linear; a null item is allowed and is checked the same way.
        if (contains(item)) {
            return false;
        }
        return add(item);
    }

    /**
     * Removes every element equal to item.
     *
     * @return true if any was removed
     */
    public boolean removeAll(T item) {
        // Collections.singleton also matches null, so passing null drops every null element.
        return removeAll(Collections.singleton(item));
    }

    /**
     * A stable sort: elements that compare equal keep their order, and none are dropped.
     */
    public void sortKeepDups(@NonNull Comparator<? super T> comparator) {
        // ArrayList.sort is a documented stable sort, and that is what keeps equal elements in
        // their original order.
        sort(comparator);
    }
}
