/*
 * Orders Comparable values by their own compareTo, through one shared instance.
 */
package com.talvetec.util.collection;

import java.util.Comparator;

/**
 * Compares comparable objects in their natural order.
 */
public class ComparableComparator<T extends Comparable<? super T>> implements Comparator<T> {

	@SuppressWarnings("rawtypes")
	private static final ComparableComparator INSTANCE = new ComparableComparator();

	/**
	 * One raw instance serves every T because compare keeps no state.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Comparable<? super T>> ComparableComparator<T> instance() {
		return INSTANCE;
	}

	@Override
	public int compare(T first, T second) {
		// A null first argument throws NullPointerException, so nulls cannot be sorted with this
		// comparator.
		return first.compareTo(second);
	}

}
