/*
 * After each context refresh, collects every PostInitialize method of the singleton beans, sorts
 * the methods by the annotation's order and invokes them one by one. Each method is paired with
 * its bean in a FactoryReference, which serves here as a holder of the target object and the
 * method.
 */
package com.talvetec.application.spring;

import com.talvetec.application.spring.FactoryProcessor.FactoryReference;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Calls the {@link PostInitialize} methods of the singleton beans once the context has started,
 * lower order first.
 */
@Component
public class PostInitializeProcessor implements ApplicationListener<ContextRefreshedEvent> {

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		List<FactoryReference> calls = new ArrayList<>();
		// With these arguments, prototype beans are left out, and lazy-init singletons and
		// FactoryBean products are not created just for this scan.
		for (Object bean : event.getApplicationContext().getBeansOfType(Object.class, false, false).values())
			for (Method method : ReflectionUtils.getUniqueDeclaredMethods(Context.getBeanType(bean)))
				if (method.isAnnotationPresent(PostInitialize.class))
					calls.add(new FactoryReference(bean, method));
		// The sort is stable, so equal orders keep scan order; for example, order 1 on First runs
		// before order 2 on Consumer.
		Collections.sort(calls, (first, second) -> Integer.compare(order(first), order(second)));
		for (FactoryReference call : calls) {
			// Lets non-public methods be called as well.
			ReflectionUtils.makeAccessible(call.getMethod());
			ReflectionUtils.invokeMethod(call.getMethod(), call.getBase());
		}
	}

	private static int order(FactoryReference call) {
		return call.getMethod().getAnnotation(PostInitialize.class).order();
	}
}
