/*
 * Session-scoped flag that the session listener sets when a session starts; the server test
 * expects the page to show it as true.
 */
package com.talvetec.example;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("session")
public class ExampleSession {

	private boolean created;

	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}
}
