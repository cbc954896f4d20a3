package com.talvetec.util.pattern;

/**
 * An object that wraps another one.
 */
public interface Wrapper<T> {

	T getWrapped();

}
