/*
 * Sets the ExampleSession flag of each new session to true, and does nothing when a session is
 * destroyed. The server test checks the flag through the rendered page.
 */
package com.talvetec.example;

import com.talvetec.application.spring.ContextSessionListener;

import javax.servlet.http.HttpSessionEvent;

import org.springframework.web.context.WebApplicationContext;

public class ExampleSessionListener extends ContextSessionListener {

	@Override
	public void sessionCreated(HttpSessionEvent event, WebApplicationContext applicationContext) {
		// Gets the session-scoped bean inside the event, which gives the bean of the session being
		// created.
		applicationContext.getBean(ExampleSession.class).setCreated(true);
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event, WebApplicationContext applicationContext) {
	}
}
