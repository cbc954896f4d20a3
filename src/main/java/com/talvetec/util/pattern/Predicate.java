package com.talvetec.util.pattern;

/**
 * A condition that an object holds or not.
 */
public interface Predicate<T> {

	boolean evaluate(T object);

}
