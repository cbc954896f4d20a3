/*
 * Variable mapper backed by a HashMap. An unknown name resolves to null, and setVariable returns
 * the expression it replaced, or null.
 */
package com.talvetec.application.spring.el;

import java.util.HashMap;
import java.util.Map;

import javax.el.ValueExpression;
import javax.el.VariableMapper;

public class VariableMapperImpl extends VariableMapper {

	private Map<String, ValueExpression> vars = new HashMap<String, ValueExpression>();

	@Override
	public ValueExpression resolveVariable(String variable) {
		return vars.get(variable);
	}

	@Override
	public ValueExpression setVariable(String variable, ValueExpression expression) {
		return vars.put(variable, expression);
	}

}
