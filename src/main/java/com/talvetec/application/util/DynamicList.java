/*
 * Source of typed elements that can be paged, sorted and filtered, with a matching filtered count.
 */
package com.talvetec.application.util;

import java.util.List;
import java.util.Map;

public interface DynamicList<T> {

	Class<T> getType();

	public List<T> list(int first, Integer pageSize, String sortField, Boolean sortOrder,
			Map<String, Object> filters);

	public int count(Map<String, Object> filters);

}
