/*
 * Request-scoped Spring component exposing the servlet request the container injects, so each HTTP
 * request gets its own instance.
 */
package com.talvetec.application.spring;

import javax.servlet.ServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("request")
public class RequestContext {

	@Autowired
	private ServletRequest request;

	public ServletRequest getRequest() {
		return request;
	}

}
