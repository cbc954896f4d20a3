/*
 * Base class for a list of T backed by a list of S. The type and the unfiltered-to-filtered count
 * come from here, while subclasses implement list to produce the page of T.
 */
package com.talvetec.application.util;

import com.talvetec.util.pattern.Wrapper;

import java.util.Map;

public abstract class DynamicListWrapper<T, S> implements DynamicList<T>, Wrapper<DynamicList<S>> {

	private DynamicList<S> wrapped;

	private Class<T> type;

	public DynamicListWrapper(DynamicList<S> wrapped, Class<T> type) {
		super();
		this.wrapped = wrapped;
		this.type = type;
	}

	public DynamicList<S> getWrapped() {
		return wrapped;
	}

	public Class<T> getType() {
		return type;
	}

	public int count(Map<String, Object> filters) {
		return wrapped.count(filters);
	}

}
