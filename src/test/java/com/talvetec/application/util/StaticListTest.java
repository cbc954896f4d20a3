/*
 * Checks filtering, sorting and paging of a StaticList through a Names wrapper that maps each Item
 * to its name.
 */
package com.talvetec.application.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StaticListTest {

	public static class Item {
		private String name;
		private int size;

		Item(String name, int size) {
			this.name = name;
			this.size = size;
		}

		public String getName() {
			return name;
		}

		public int getSize() {
			return size;
		}
	}

	public static class Names extends DynamicListWrapper<String, Item> {
		public Names(DynamicList<Item> wrapped) {
			super(wrapped, String.class);
		}

		@Override
		public List<String> list(int first, Integer pageSize, String sortField, Boolean sortOrder,
				Map<String, Object> filters) {
			List<String> names = new ArrayList<>();
			// Forwards the paging, sorting and filter arguments unchanged, so the StaticList does
			// all the selection.
			for (Item item : getWrapped().list(first, pageSize, sortField, sortOrder, filters))
				names.add(item.getName());
			return names;
		}
	}

	private StaticList<Item, Object> items = new StaticList<>(Arrays.asList(new Item("plum", 3),
			new Item("apple", 1), new Item("pear", 2), new Item("grape", 4)), Item.class);

	@Test
	public void filterSortAndPage() {
		Names names = new Names(items);
		Map<String, Object> none = Collections.emptyMap();
		Map<String, Object> filters = new HashMap<>();
		filters.put("name", "p");
		filters.put("size", 3);
		// All four names contain "p", so only size 3 narrows the result down to plum.
		assertEquals(Arrays.asList("plum"), names.list(0, 10, null, null, filters));
		assertEquals(1, names.count(filters));
		filters.remove("size");
		// A null sort order leaves the list order as given, even though a sort field is named.
		assertEquals(Arrays.asList("plum", "apple", "pear", "grape"), names.list(0, 10, "size", null, filters));
		// Ascending by size gives apple 1, pear 2, plum 3, grape 4, and a page size of 2 keeps the
		// first two.
		assertEquals(Arrays.asList("apple", "pear"), names.list(0, 2, "size", true, filters));
		// Descending gives grape, plum, pear, apple; starting at index 2 with room for 5 leaves
		// pear and apple.
		assertEquals(Arrays.asList("pear", "apple"), names.list(2, 5, "size", false, filters));
		// A start past the four items gives an empty list, not an error.
		assertEquals(Arrays.asList(), names.list(7, 5, "name", true, none));
		assertEquals(4, names.count(none));
	}
}
