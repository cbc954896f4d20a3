/*
 * Keeps ProviderResourceHandler's registry of resource provider methods in step with bean
 * lifetimes: after a bean is initialized, each method it declares with ResourceProvider is added
 * under the bean's name, and before the bean is destroyed the same methods are removed. Both
 * passes scan Context.getBeanType(bean), so a class-based proxy is scanned through the type behind
 * it.
 */
package com.talvetec.application.resource;

import com.talvetec.application.spring.Context;

import java.lang.reflect.Method;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.DestructionAwareBeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * Registers the {@link ResourceProvider} methods of each bean with {@link ProviderResourceHandler}
 * and removes them when the bean is destroyed.
 */
@Component
public class ResourceProviderProcessor implements DestructionAwareBeanPostProcessor {

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// Nothing happens before initialization, and the bean is returned unchanged.
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		// getDeclaredMethods covers only the class itself, so annotated methods inherited from a
		// superclass are never registered.
		for (Method method : Context.getBeanType(bean).getDeclaredMethods()) {
			ResourceProvider resourceProvider = method.getAnnotation(ResourceProvider.class);
			if (resourceProvider != null)
				ProviderResourceHandler.addResourceProvider(resourceProvider, beanName, method);
		}
		// The bean itself is returned, so no wrapper replaces it.
		return bean;
	}

	@Override
	public void postProcessBeforeDestruction(Object bean, String beanName) throws BeansException {
		// This is the same scan as on initialization, so removal receives the same annotation,
		// name and method triples that were added.
		for (Method method : Context.getBeanType(bean).getDeclaredMethods()) {
			ResourceProvider resourceProvider = method.getAnnotation(ResourceProvider.class);
			if (resourceProvider != null)
				ProviderResourceHandler.removeResourceProvider(resourceProvider, beanName, method);
		}
	}
}
