/*
 * A list wrapper that soft-deletes. When it is built with canDelete false, the items present at
 * that time are hidden through the subclass's markDel, while items added later are removed from
 * the list outright. Index-based get and remove count only items for which isDel is false, so
 * indices match what a caller sees. The working list is held by reference, so every change shows
 * in the caller's list.
 */
package com.welveza.followup.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 标记删除 List
 */
public abstract class MarkDelArray<T> {

    //正在操作的数据
    private List<T> workingData;

    //原始数据（如果有删除 则需要标记删除这个隐藏 而不是直接删除）
    private List<T> originalData;

    public <T> MarkDelArray(List workingData, boolean canDelete) {
        this.workingData = workingData;

        this.originalData = new ArrayList<>();

        // With canDelete true, originalData stays empty, so every removal is a real removal from
        // the list.
        if (!canDelete) {
            this.originalData.addAll(workingData);
        }
    }

    public abstract boolean isDel(T t);

    public abstract void markDel(T t);

    private void remove(T t) {

        if (t == null) {
            return;
        }

        // Uses equals-based lookup, then flags the instance stored in workingData, so an equal
        // copy passed in still marks the stored item.
        if (originalData.contains(t)) {

            int index = workingData.indexOf(t);

            T orginal_t = workingData.get(index);

            markDel(orginal_t);
        } else {
            workingData.remove(t);
        }
    }


    /**
     * Example: working list [A, B(deleted), C] and index 1 skips B and picks C. An index past the
     * visible items leaves t null, and the private remove ignores null.
     */
    public void remove(int index) {
        //index 忽略已经标记为删除的数据
        Iterator<T> iterator = workingData.iterator();

        int i = 0;
        T t = null;

        while (iterator.hasNext()) {

            T candidate = iterator.next();

            if (isDel(candidate)) {
                continue;
            }

            if (i == index) {
                t = candidate;
                break;
            }

            i++;
        }

        remove(t);
    }


    public void add(T t) {
        workingData.add(t);
    }


    /**
     * Returns null when index is not below the count of undeleted items.
     */
    public T get(int index) {
        int i = 0;
        for (T t : workingData) {
            if (!isDel(t)) {
                if (i != index) {
                    i++;
                    continue;
                }
                return t;
            }
        }
        return null;
    }


    public int getValidCount() {

        int count = 0;
        for (T t : workingData) {
            if (!isDel(t)) {
                count++;
            }
        }

        return count;
    }

}
