package com.talvetec.application.spring.el;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.el.FunctionMapper;

/**
 * Holds the functions mapped through the ELContext. A function that was never mapped resolves to
 * null.
 */
public class FunctionMapperImpl extends FunctionMapper {

	private Map<String, Method> functions = new HashMap<String, Method>();

	@Override
	public Method resolveFunction(String prefix, String localName) {
		return functions.get(prefix + ":" + localName);
	}

	@Override
	public void mapFunction(String prefix, String localName, Method method) {
		functions.put(prefix + ":" + localName, method);
	}

}
