package com.talvetec.util.pattern;

import org.springframework.beans.BeanWrapperImpl;

/**
 * Holds when the value of a bean property meets the given predicate.
 */
public class PropertyPredicate<T> implements Predicate<T> {

	private String property;

	private Predicate<Object> predicate;

	public PropertyPredicate(String property, Predicate<Object> predicate) {
		this.property = property;
		this.predicate = predicate;
	}

	@Override
	public boolean evaluate(T bean) {
		return predicate.evaluate(new BeanWrapperImpl(bean).getPropertyValue(property));
	}

}
