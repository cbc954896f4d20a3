package com.talvetec.application.spring;

import java.lang.annotation.Annotation;

/**
 * <p>
 * Preferred class to handle specific injection annotated fields. To use it
 * create it manually as a Spring bean in a configuration file.
 * </p>
 */
public interface InjectionFactory<A extends Annotation> {
	/**
	 * Annotation handled by this factory; the registry is keyed by it, so a later factory for the
	 * same annotation replaces an earlier one.
	 */
	Class<A> getAnnotationType();

	/**
	 * Create object value for injection
	 * 
	 * @param type
	 * @param name
	 * @param annotation
	 * @return the value (null allowed)
	 */
	Object create(Class<?> type, String name, A annotation);
}
