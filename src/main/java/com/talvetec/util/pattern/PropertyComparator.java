/*
 * Orders beans by reading one named property from each with Spring's BeanWrapperImpl and passing
 * both values to the given comparator.
 */
package com.talvetec.util.pattern;

import java.util.Comparator;

import org.springframework.beans.BeanWrapperImpl;

/**
 * Compares two beans by the values of a property.
 */
public class PropertyComparator<T> implements Comparator<T> {

	private String property;

	private Comparator<Object> comparator;

	public PropertyComparator(String property, Comparator<Object> comparator) {
		this.property = property;
		this.comparator = comparator;
	}

	@Override
	public int compare(T first, T second) {
		// A new wrapper reads the property on every call, and the property may be a nested path
		// such as a.b.
		return comparator.compare(new BeanWrapperImpl(first).getPropertyValue(property),
				new BeanWrapperImpl(second).getPropertyValue(property));
	}

}
