/*
 * Replaces #{...} expressions in text with their unified EL values. One static expression factory
 * serves every instance, and each instance has its own ELContextImpl. Variables bound through set
 * are stored as literal expressions and are seen by expressions created afterwards. A failing
 * expression is logged and left in the output as written.
 */
package com.talvetec.application.spring.el;

import com.talvetec.application.spring.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class SpringInterpolator {

	private static Logger log = Logger.getLogger(SpringInterpolator.class);

	/**
	 * The reluctant match makes "#{a} #{b}" yield two expressions instead of one span. A "}"
	 * inside an expression ends it early, and the dot does not match line breaks.
	 */
	public static final Pattern PATTERN_EXPRESSION = Pattern.compile("\\#\\{.*?\\}");

	private static ExpressionFactory factory;

	public static ExpressionFactory getFactory() {
		// Created lazily and shared by all instances, so the first call fixes the implementation.
		if (factory == null) {
			String fallbackClassName = null;
			try {
				// A servlet init parameter may name the factory class. Any failure here, such as
				// no ServletContext bean, leaves the name null and selects the default.
				ServletContext servletContext = Context.getContext().getBean(ServletContext.class);
				fallbackClassName = servletContext.getInitParameter("com.sun.faces.expressionFactory");
			} catch (Exception e) {
				// ignore any error, the default factory class is used instead
			}
			if (fallbackClassName == null) {
				fallbackClassName = "com.sun.el.ExpressionFactoryImpl";
			}
			factory = (ExpressionFactory) FactoryFinder.find("javax.el.ExpressionFactory", fallbackClassName, null);
		}
		return factory;
	}

	private ELContext elContext;

	public SpringInterpolator() {
		super();
		elContext = new ELContextImpl();
	}

	/**
	 * Replaces each #{...} expression in the text by its evaluated value.
	 */
	public String interpolate(String text) {
		StringBuilder buffer = new StringBuilder();
		Matcher matcher = PATTERN_EXPRESSION.matcher(text);
		int index = 0;
		while (matcher.find()) {
			if (index > matcher.start()) {
				index = matcher.start();
			}
			// Copies the literal text between the previous match and this one.
			buffer.append(text.substring(index, matcher.start()));
			String expression = matcher.group();
			try {
				// Each expression is coerced to String, so a number bound as n=3 turns "n=#{n}."
				// into "n=3.".
				Object value = evaluate(expression, String.class);
				buffer.append(value);
			} catch (Exception exception) {
				log.error("Error evaluating expression '" + expression + "'", exception);
				buffer.append(expression);
			}
			// Resumes after this match, and the tail left after the last match is appended below.
			index = matcher.end();
		}
		buffer.append(text.substring(index));
		return buffer.toString();
	}

	public <T> T evaluate(String expression, Class<T> type) {
		ValueExpression valueExpression = create(expression, type);
		return (T) valueExpression.getValue(elContext);
	}

	public ValueExpression create(String expression, Class<?> type) {
		// Parsing in elContext binds variables from the mapper at creation time, so set must be
		// called before an expression is created.
		return getFactory().createValueExpression(elContext, expression, type);
	}

	/**
	 * Creates a literal ValueExpression from an object, typed by the object's class or by Object for null.
	 */
	public ValueExpression createLiteral(Object instance) {
		return createLiteral(instance, instance == null ? Object.class: instance.getClass());
	}

	public ValueExpression createLiteral(Object instance, Class<?> type) {
		return getFactory().createValueExpression(instance, type);
	}

	public <Type> Type coerce(Object object, Class<Type> type) {
		// Returns null as is, where EL coercion would give a value such as "" or 0.
		if (object == null) {
			return null;
		}
		return (Type) getFactory().coerceToType(object, type);
	}

	/**
	 * Rebinding a name replaces the earlier value. It returns this so calls can be chained.
	 */
	public SpringInterpolator set(String name, Object value) {
		elContext.getVariableMapper().setVariable(name, createLiteral(value));
		return this;
	}

}
