/*
 * Lets @Factory methods on beans supply autowired dependencies that Spring's own resolution leaves
 * empty. postProcessBeanFactory wraps the factory's candidate resolver once. As each bean's
 * properties are populated and it is initialized, addFactories records its annotated methods in
 * typeMap under their return types, and destruction takes them out again. When the wrapped
 * resolver suggests no value, AutowireResolver looks up the exact dependency type in typeMap and
 * calls the method with no arguments. A factory can therefore only serve beans resolved after its
 * own bean has been processed.
 */
package com.talvetec.application.spring;

import com.talvetec.util.pattern.Wrapper;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.config.DestructionAwareBeanPostProcessor;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessor;
import org.springframework.beans.factory.support.AutowireCandidateResolver;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.PriorityOrdered;
import org.springframework.stereotype.Component;

/**
 * Factory method processor. It promotes methods annotated with {@literal @
 * Factory} annotation to be used as the source of in-place auto-wiring bean
 * definitions.</br>
 * 
 * WARNING: this class uses additional methods of {@link DefaultListableBeanFactory}, so using
 * other bean factories may not be supported.
 */
@Component
public class FactoryProcessor
		implements BeanFactoryPostProcessor, InstantiationAwareBeanPostProcessor, DestructionAwareBeanPostProcessor, PriorityOrdered {
	/**
	 * Autowire resolver that falls back to factory methods if the wrapped resolver suggests no value.
	 */
	public class AutowireResolver implements AutowireCandidateResolver, Wrapper<AutowireCandidateResolver> {
		/**
		 * The resolver that was installed on the bean factory before this one; every call goes to
		 * it first.
		 */
		private AutowireCandidateResolver wrapped;

		public AutowireResolver(AutowireCandidateResolver wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public AutowireCandidateResolver getWrapped() {
			return wrapped;
		}

		@Override
		public boolean isAutowireCandidate(BeanDefinitionHolder bdHolder, DependencyDescriptor descriptor) {
			return wrapped.isAutowireCandidate(bdHolder, descriptor);
		}

		@Override
		public Object getSuggestedValue(DependencyDescriptor descriptor) {
			// Suggestions from the wrapped resolver, such as @Value expressions, take priority;
			// the factory map is consulted only when that returns null.
			Object bean = wrapped.getSuggestedValue(descriptor);
			if (bean == null) {
				// The lookup is by exact class, so a method returning DataSource serves only
				// dependencies declared as DataSource, not its subtypes or supertypes.
				FactoryReference reference = getTypeMap().get(descriptor.getDependencyType());
				if (reference != null)
					try {
						// The method is called again on every resolution; its result is not
						// cached.
						bean = reference.invoke();
					} catch (Exception exception) {
						throw new IllegalArgumentException(
								"Error calling factory method '" + reference.toString() + "'", exception);
					}
			}
			return bean;
		}

		@Override
		public Object getLazyResolutionProxyIfNecessary(DependencyDescriptor descriptor, String beanName) {
			return wrapped.getLazyResolutionProxyIfNecessary(descriptor, beanName);
		}
	}

	/**
	 * Reference to factory source bean method
	 */
	public static class FactoryReference {
		/**
		 * The bean instance the factory method is invoked on.
		 */
		private Object base;
		private Method method;

		public FactoryReference(Object base, Method method) {
			this.base = base;
			this.method = method;
		}

		public Object getBase() {
			return base;
		}

		public Method getMethod() {
			return method;
		}

		/**
		 * Invokes with no arguments, so a factory method that declares parameters fails in
		 * reflection; getSuggestedValue wraps that failure.
		 */
		public Object invoke() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
			return method.invoke(base);
		}

		@Override
		public String toString() {
			return method.toString();
		}
	}

	/**
	 * One reference per return type; because registration uses putIfAbsent, the first bean to
	 * register a type keeps it.
	 */
	private Map<Class<?>, FactoryReference> typeMap = new ConcurrentHashMap<>();
	private DefaultListableBeanFactory factory;

	public DefaultListableBeanFactory getFactory() {
		return factory;
	}

	public Map<Class<?>, FactoryReference> getTypeMap() {
		return typeMap;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// A second bean factory is rejected, so each processor instance serves a single factory.
		if (factory != null)
			throw new IllegalArgumentException("Duplicate bean factory definition");
		// The cast throws ClassCastException for any factory other than
		// DefaultListableBeanFactory.
		factory = (DefaultListableBeanFactory) beanFactory;
		factory.setAutowireCandidateResolver(new AutowireResolver(factory.getAutowireCandidateResolver()));
	}

	@Override
	public int getOrder() {
		// Lowest precedence among the priority-ordered post-processors.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		// Also called from postProcessPropertyValues; putIfAbsent makes the second registration a
		// no-op.
		addFactories(bean);
		return bean;
	}

	@Override
	public Object postProcessBeforeInstantiation(Class<?> beanClass, String beanName) throws BeansException {
		return null;
	}

	@Override
	public boolean postProcessAfterInstantiation(Object bean, String beanName) throws BeansException {
		return true;
	}

	@Override
	public PropertyValues postProcessPropertyValues(PropertyValues pvs, PropertyDescriptor[] pds, Object bean,
			String beanName) throws BeansException {
		addFactories(bean);
		return pvs;
	}

	@Override
	public void postProcessBeforeDestruction(Object bean, String beanName) throws BeansException {
		removeFactories(bean);
	}

	/**
	 * Search for factory methods in the instance
	 */
	public void addFactories(Object bean) {
		// Searches the unproxied type, and only the methods declared on it; inherited methods are
		// not included.
		for (Method method : Context.getBeanType(bean).getDeclaredMethods()) {
			if (method.isAnnotationPresent(Factory.class))
				typeMap.putIfAbsent(method.getReturnType(), new FactoryReference(bean, method));
		}
	}

	/**
	 * Remove factory methods of the instance
	 */
	public void removeFactories(Object bean) {
		// Uses the same unproxied type as addFactories, so the same methods are found.
		for (Method method : Context.getBeanType(bean).getDeclaredMethods()) {
			FactoryReference reference = typeMap.get(method.getReturnType());
			// Only the bean's own registration is removed; a type kept by another bean stays.
			if (method.isAnnotationPresent(Factory.class) && reference != null && reference.getBase() == bean)
				typeMap.remove(method.getReturnType(), reference);
		}
	}
}
