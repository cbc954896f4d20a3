/*
 * Combines predicates with a logical AND.
 */
package com.talvetec.util.pattern;

/**
 * Holds when all its predicates hold.
 */
public class Conjunction<T> implements Predicate<T> {

	private Predicate<? super T>[] predicates;

	@SafeVarargs
	public Conjunction(Predicate<? super T>... predicates) {
		this.predicates = predicates;
	}

	@Override
	public boolean evaluate(T object) {
		// An empty array gives true, and predicates after the first false one are not evaluated.
		for (Predicate<? super T> predicate : predicates)
			if (!predicate.evaluate(object))
				return false;
		return true;
	}

}
