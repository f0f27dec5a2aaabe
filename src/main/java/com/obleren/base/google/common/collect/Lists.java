package com.obleren.base.google.common.collect;

import com.obleren.base.google.common.base.Function;
import com.obleren.base.google.common.base.Preconditions;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers for creating and viewing lists.
 */
public final class Lists {

    private Lists() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        Preconditions.checkNotNull(elements);
        ArrayList<E> list = new ArrayList<>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }

    /**
     * Returns a view of fromList in which every element is passed through function when read.
     */
    public static <F, T> List<T> transform(final List<F> fromList, final Function<? super F, ? extends T> function) {
        Preconditions.checkNotNull(fromList);
        Preconditions.checkNotNull(function);
        return new AbstractList<T>() {
            @Override
            public T get(int index) {
                return function.apply(fromList.get(index));
            }

            @Override
            public int size() {
                return fromList.size();
            }
        };
    }
}
