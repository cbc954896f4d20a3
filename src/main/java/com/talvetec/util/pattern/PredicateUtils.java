package com.talvetec.util.pattern;

import java.util.ArrayList;
import java.util.List;

public class PredicateUtils {

	/**
	 * Returns a new list of the items that hold.
	 */
	public static <T> List<T> filter(List<T> list, Predicate<? super T> predicate) {
		List<T> result = new ArrayList<>();
		for (T item : list)
			if (predicate.evaluate(item))
				result.add(item);
		return result;
	}

}
