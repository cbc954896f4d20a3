/*
 * Bean named example in the test web application. Its text method is the resource provider for
 * library lib and writes a plain-text reply, and its getters read the current request's q
 * parameter and report whether Context holds a web application context.
 */
package com.talvetec.example;

import com.talvetec.application.resource.ResourceProvider;
import com.talvetec.application.spring.Context;

import java.io.IOException;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

@Component("example")
public class ExampleBean {

	/**
	 * Serves the resources of library "lib" as text naming the resource and the query parameter.
	 */
	@ResourceProvider("lib")
	public boolean text(String resourceName) throws IOException {
		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext externalContext = context.getExternalContext();
		externalContext.setResponseContentType("text/plain");
		externalContext.getResponseOutputWriter()
				.write("Resource " + resourceName + ", query " + getQuery() + ", web context " + isWebContext());
		// Marks the response as complete, so JSF renders nothing more after the text.
		context.responseComplete();
		return true;
	}

	/**
	 * Reads q from the request being handled, so a resource request sees its own parameter, not
	 * the page's.
	 */
	public String getQuery() {
		return Context.getRequestContext().getRequest().getParameter("q");
	}

	public boolean isWebContext() {
		return Context.getContext() instanceof WebApplicationContext;
	}
}
