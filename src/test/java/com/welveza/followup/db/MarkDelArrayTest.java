package com.welveza.followup.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MarkDelArrayTest {

    private final Set<String> marked = new HashSet<>();

    private MarkDelArray<String> array(List<String> data, boolean canDelete) {
        return new MarkDelArray<String>(data, canDelete) {
            @Override public boolean isDel(String s) { return marked.contains(s); }
            @Override public void markDel(String s) { marked.add(s); }
        };
    }

    @Test
    public void originalItemsAreMarkedAndNewOnesDropped() {
        List<String> data = new ArrayList<>(Arrays.asList("A", "B", "C"));
        MarkDelArray<String> list = array(data, false);
        list.add("D");

        list.remove(1);            // B: an original item, only marked
        list.remove(2);            // D: index skips the marked B, added later, so dropped

        assertEquals(Arrays.asList("A", "B", "C"), data);
        assertEquals(2, list.getValidCount());
        assertEquals("C", list.get(1));
        assertNull(list.get(2));
    }

    @Test
    public void deletableListDropsItems() {
        List<String> data = new ArrayList<>(Arrays.asList("A", "B"));
        array(data, true).remove(0);
        assertEquals(Arrays.asList("B"), data);
    }
}
