package com.talvetec.util.pattern;

/**
 * Holds when the text of a value contains the given text.
 */
public class ContainsPredicate implements Predicate<Object> {

	private String text;

	public ContainsPredicate(String text) {
		this.text = text;
	}

	@Override
	public boolean evaluate(Object value) {
		return value != null && value.toString().contains(text);
	}

}
