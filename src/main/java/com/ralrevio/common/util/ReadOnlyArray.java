/*
 * Keeps its items in an unmodifiable list and sends reads, lookups, iteration, equality and
 * hashing to that list; copy() is the way to get a list that can change.
 */
package com.ralrevio.common.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An unchangeable array: the items are copied in when it is made, so later changes to the source
 * don't show, and nothing can change it.
 */
public class ReadOnlyArray<T> implements Iterable<T> {

    private final List<T> mItems;

    public ReadOnlyArray() {
        // Collections.emptyList is one shared immutable instance, so an empty array allocates no
        // list.
        mItems = Collections.emptyList();
    }

    public ReadOnlyArray(@NonNull Collection<? extends T> items) {
        // Copying first and then wrapping is what cuts the link to the caller's collection;
        // wrapping alone would still show the caller's later changes.
        mItems = Collections.unmodifiableList(new ArrayList<T>(items));
    }

    public int size() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public T get(int index) {
        return mItems.get(index);
    }

    /**
     * @throws NoSuchElementException if the item at index is null
     */
    @NonNull
    public T getNonNull(int index) {
        // A null item throws here instead of being returned; an index outside 0..size()-1 throws
        // IndexOutOfBoundsException from the list.
        T item = mItems.get(index);
        if (item == null) {
            throw new NoSuchElementException("getNonNull null at " + index);
        }
        return item;
    }

    public boolean contains(Object item) {
        return mItems.contains(item);
    }

    public int indexOf(Object item) {
        return mItems.indexOf(item);
    }

    /**
     * True when both hold the same set of values, whatever their order and repeats.
     */
    public boolean sameValuesIgnoreOrderIgnoreDups(@NonNull Collection<?> other) {
        // Both sides collapse into HashSets, so [a, b, a] and [b, a] are equal; the elements'
        // equals and hashCode decide what counts as the same value.
        return new HashSet<Object>(mItems).equals(new HashSet<Object>(other));
    }

    /**
     * @return a changeable copy
     */
    @NonNull
    public Array<T> copy() {
        // The new Array has its own storage, so changing it never affects this instance.
        return new Array<T>(mItems);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        // The iterator comes from an unmodifiable list, so its remove cannot change the items.
        return mItems.iterator();
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on order and holds only against another ReadOnlyArray: a List with the
        // same items is not equal.
        return (o instanceof ReadOnlyArray) && mItems.equals(((ReadOnlyArray<?>) o).mItems);
    }

    @Override
    public int hashCode() {
        return mItems.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return mItems.toString();
    }
}
