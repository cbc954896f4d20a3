/*
 * Supplies Spring's request and session scopes while a session event is handled and no servlet
 * request exists. The request scope is a private map that lives only as long as this object, and
 * every other scope value maps to the event's session. Session destruction callbacks are stored as
 * session attributes under the ServletRequestAttributes prefix, wrapped in a
 * DestructionCallbackBindingListener. Request callbacks are kept by AbstractRequestAttributes,
 * which runs them when requestCompleted is called.
 */
package com.talvetec.application.spring;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.springframework.util.StringUtils;
import org.springframework.web.context.request.AbstractRequestAttributes;
import org.springframework.web.context.request.DestructionCallbackBindingListener;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

/**
 * Request attributes for a session event: the request scope lives for the event, the session
 * scope is the event's session.
 */
public class EventRequestAttributes extends AbstractRequestAttributes {

	private HttpSession session;

	/**
	 * Holds the request-scoped values, created anew for each event.
	 */
	private Map<String, Object> attributes = new HashMap<>();

	public EventRequestAttributes(HttpSessionEvent event) {
		this.session = event.getSession();
	}

	@Override
	public Object getAttribute(String name, int scope) {
		// Any scope other than SCOPE_REQUEST, not only SCOPE_SESSION, reads from the session.
		return scope == SCOPE_REQUEST ? attributes.get(name) : session.getAttribute(name);
	}

	@Override
	public void setAttribute(String name, Object value, int scope) {
		if (scope == SCOPE_REQUEST)
			attributes.put(name, value);
		else
			session.setAttribute(name, value);
	}

	@Override
	public void removeAttribute(String name, int scope) {
		if (scope == SCOPE_REQUEST) {
			attributes.remove(name);
			// Drops the callback registered for the same name so that it is not run at completion.
			removeRequestDestructionCallback(name);
		} else {
			session.removeAttribute(name);
			// Removing the prefixed attribute unbinds its DestructionCallbackBindingListener along
			// with the value.
			session.removeAttribute(ServletRequestAttributes.DESTRUCTION_CALLBACK_NAME_PREFIX + name);
		}
	}

	@Override
	public String[] getAttributeNames(int scope) {
		// Session names come straight from the container, so they include the prefixed callback
		// attributes.
		return scope == SCOPE_REQUEST ? StringUtils.toStringArray(attributes.keySet())
				: StringUtils.toStringArray(session.getAttributeNames());
	}

	@Override
	public void registerDestructionCallback(String name, Runnable callback, int scope) {
		if (scope == SCOPE_REQUEST)
			registerRequestDestructionCallback(name, callback);
		else
			session.setAttribute(ServletRequestAttributes.DESTRUCTION_CALLBACK_NAME_PREFIX + name,
					new DestructionCallbackBindingListener(callback));
	}

	@Override
	public Object resolveReference(String key) {
		// Only the session can be resolved; REFERENCE_REQUEST and any other key give null.
		return REFERENCE_SESSION.equals(key) ? session : null;
	}

	@Override
	public String getSessionId() {
		return session.getId();
	}

	@Override
	public Object getSessionMutex() {
		// WebUtils returns the session's mutex attribute if one is set, else the session itself.
		return WebUtils.getSessionMutex(session);
	}

	@Override
	protected void updateAccessedSessionAttributes() {
		// attributes are written to the session directly
	}

}
