/*
 * In-memory DynamicList over a fixed java List. It filters by property text, optionally sorts, and
 * then cuts out the requested page.
 */
package com.talvetec.application.util;

import com.talvetec.util.collection.ComparableComparator;
import com.talvetec.util.pattern.Conjunction;
import com.talvetec.util.pattern.ContainsPredicate;
import com.talvetec.util.pattern.Predicate;
import com.talvetec.util.pattern.PredicateUtils;
import com.talvetec.util.pattern.PropertyComparator;
import com.talvetec.util.pattern.PropertyPredicate;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class StaticList<T, P> implements DynamicList<T> {

	private List<T> list;

	private Class<T> type;

	public StaticList(List<T> list, Class<T> type) {
		super();
		this.list = list;
		this.type = type;
	}

	public Class<T> getType() {
		return type;
	}

	public int count(Map<String, Object> filters) {
		// Counts by listing every match as one page sized to the whole list.
		return list(0, list.size(), null, null, filters).size();
	}

	@SuppressWarnings("unchecked")
	public List<T> list(int first, Integer pageSize, String sortField, Boolean sortOrder, Map<String, Object> filters) {
		@SuppressWarnings("rawtypes")
		Predicate[] predicates = new Predicate[filters.size()];
		int i = 0;
		for (Map.Entry<String, Object> filter : filters.entrySet()) {
			predicates[i++] = new PropertyPredicate(filter.getKey(), new ContainsPredicate(filter.getValue()
					.toString()));
		}
		List<T> resultList = PredicateUtils.filter(list, new Conjunction(predicates));
		// Sorts only when both field and order are given. True uses natural order and false
		// reverses it.
		if (sortOrder != null && sortField != null) {
			Comparator comparator = sortOrder ? ComparableComparator.instance() : Collections.reverseOrder();
			Collections.sort(resultList, new PropertyComparator(sortField, comparator));
		}
		// Both bounds are clamped. With 5 matches, first 4 and page size 3, last 7 clamps to 5 and
		// one element is returned. With first 9, the result is empty.
		if (first > resultList.size()) {
			first = resultList.size();
		}
		int last = first + pageSize;
		if (last > resultList.size()) {
			last = resultList.size();
		}
		return resultList.subList(first, last);
	}
}
