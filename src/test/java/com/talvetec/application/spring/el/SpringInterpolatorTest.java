/*
 * Checks SpringInterpolator against a context that scans the library and adds a bean named
 * someBean. Expressions are filled from values set on the interpolator and from beans by name, an
 * expression whose property is missing stays in the text as written, and coerce converts text to
 * the requested type.
 */
package com.talvetec.application.spring.el;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.stereotype.Component;

public class SpringInterpolatorTest {

	@Component("someBean")
	public static class SomeBean {
		public String getText() {
			return "text";
		}
	}

	@Test
	public void interpolate() {
		// try-with-resources closes the context when the test ends.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			context.scan("com.talvetec.application");
			context.register(SomeBean.class);
			context.refresh();
			SpringInterpolator interpolator = new SpringInterpolator().set("name", "World");
			assertEquals("Hello World, text and #{someBean.missing}.",
					interpolator.interpolate("Hello #{name}, #{someBean.text} and #{someBean.missing}."));
			assertEquals(Integer.valueOf(5), interpolator.coerce("5", Integer.class));
		}
	}
}
