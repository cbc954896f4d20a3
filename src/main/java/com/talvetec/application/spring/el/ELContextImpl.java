/*
 * EL context for evaluating expressions against plain objects and Spring beans. Variables and
 * functions come from its own mappers, and property and name lookups go through a composite
 * resolver that is built on first use.
 */
package com.talvetec.application.spring.el;

import com.talvetec.application.spring.Context;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.VariableMapper;

import org.springframework.beans.factory.access.el.SimpleSpringBeanELResolver;

public class ELContextImpl extends ELContext {

	private VariableMapper variableMapper = new VariableMapperImpl();

	private FunctionMapper functionMapper = new FunctionMapperImpl();

	private CompositeELResolver resolver;

	@Override
	public VariableMapper getVariableMapper() {
		return variableMapper;
	}

	@Override
	public FunctionMapper getFunctionMapper() {
		return functionMapper;
	}

	@Override
	public ELResolver getELResolver() {
		// Built once, then cached. The composite tries resolvers in the order added, so arrays,
		// lists, maps and bean properties are handled first, and a bare top-level name falls
		// through to a bean lookup in the Spring context fetched at that moment.
		if (resolver == null) {
			resolver = new CompositeELResolver();
			resolver.add(new ArrayELResolver());
			resolver.add(new ListELResolver());
			resolver.add(new MapELResolver());
			resolver.add(new BeanELResolver());
			resolver.add(new SimpleSpringBeanELResolver(Context.getContext()));
		}
		return resolver;
	}

}
