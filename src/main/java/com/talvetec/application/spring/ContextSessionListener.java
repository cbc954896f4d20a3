/*
 * Runs subclass code on session creation and destruction with Spring request attributes bound,
 * even though these events come from the container rather than from a request. Both callbacks are
 * final. Each looks up the root web application context and wraps the event in
 * EventRequestAttributes, then binds it in RequestContextHolder around the abstract two-argument
 * hook. Afterwards it completes the request and restores whatever attributes were bound before.
 */
package com.talvetec.application.spring;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class ContextSessionListener implements HttpSessionListener {
	/**
	 * Session attribute
	 */
	public final static String SESSION_INITIALIZED = "SESSION_INITIALIZED";

	@Override
	public final void sessionCreated(HttpSessionEvent event) {
		// Throws IllegalStateException when no root web application context is registered, before
		// any attributes are bound.
		WebApplicationContext applicationContext = WebApplicationContextUtils
				.getRequiredWebApplicationContext(event.getSession().getServletContext());
		EventRequestAttributes request = new EventRequestAttributes(event);
		// The finally block completes the request and binds back the attributes of the request
		// that created the session, if any, even when the hook throws.
		RequestAttributes previous = RequestContextHolder.getRequestAttributes();
		try {
			RequestContextHolder.setRequestAttributes(request);
			sessionCreated(event, applicationContext);
		} finally {
			request.requestCompleted();
			RequestContextHolder.setRequestAttributes(previous);
		}
	}

	/**
	 * Hook for subclasses; it runs with the event attributes as the current request attributes.
	 */
	public abstract void sessionCreated(HttpSessionEvent event, WebApplicationContext applicationContext);

	@Override
	public final void sessionDestroyed(HttpSessionEvent event) {
		// Follows the same binding, completion and restoring order as sessionCreated.
		WebApplicationContext applicationContext = WebApplicationContextUtils
				.getRequiredWebApplicationContext(event.getSession().getServletContext());
		EventRequestAttributes request = new EventRequestAttributes(event);
		RequestAttributes previous = RequestContextHolder.getRequestAttributes();
		try {
			RequestContextHolder.setRequestAttributes(request);
			sessionDestroyed(event, applicationContext);
		} finally {
			request.requestCompleted();
			RequestContextHolder.setRequestAttributes(previous);
		}
	}

	/**
	 * Hook for subclasses on destruction, with the same bound attributes.
	 */
	public abstract void sessionDestroyed(HttpSessionEvent event, WebApplicationContext applicationContext);
}
