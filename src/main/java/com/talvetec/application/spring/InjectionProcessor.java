/*
 * Injects values into fields and setters that carry annotations handled by registered
 * InjectionFactory beans. A factory is registered under its annotation type when its bean is
 * instantiated, or through addFactory. While a bean's properties are being populated,
 * findAutowiringMetadata returns the cached list of injected elements for its class. Each element
 * asks its factory for a value from the declared type and name, converts it with the bean
 * factory's type converter, and sets it. The list for a class is built once from the factories
 * known at that moment, so a factory registered later does not change classes that are already
 * cached.
 */
package com.talvetec.application.spring;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessor;
import org.springframework.core.MethodParameter;
import org.springframework.core.PriorityOrdered;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * Processor to perform dependency injection using annotations handled by registered injection factories.
 */
@Component
public class InjectionProcessor implements InstantiationAwareBeanPostProcessor, PriorityOrdered, BeanFactoryAware {
	/**
	 * Metadata for injection fields and methods.
	 */
	public static class InjectionMetadata {
		/**
		 * Ordered with superclass elements before subclass elements, as buildAutowiringMetadata
		 * assembles them.
		 */
		private List<InjectedElement<?>> injectedElements;

		public InjectionMetadata(List<InjectedElement<?>> injectedElements) {
			this.injectedElements = injectedElements;
		}

		public List<InjectedElement<?>> getInjectedElements() {
			return injectedElements;
		}

		public void inject(Object bean) {
			// Elements are injected in list order; the first exception stops the rest.
			for (InjectedElement<?> injectedElement : injectedElements)
				injectedElement.inject(bean);
		}
	}

	/**
	 * A field or method with injected annotation.
	 */
	public static abstract class InjectedElement<A extends Annotation> {
		private InjectionFactory<A> injectionFactory;
		private A annotation;

		public InjectedElement(InjectionFactory<A> injectionFactory, A annotation) {
			this.injectionFactory = injectionFactory;
			this.annotation = annotation;
		}

		public InjectionFactory<A> getInjectionFactory() {
			return injectionFactory;
		}

		public A getAnnotation() {
			return annotation;
		}

		public abstract void inject(Object bean);
	}

	/**
	 * A field with injection annotation.
	 */
	public class InjectedField<A extends Annotation> extends InjectedElement<A> {
		private Field field;

		public InjectedField(InjectionFactory<A> injectionFactory, A annotation, Field field) {
			super(injectionFactory, annotation);
			this.field = field;
			// Made accessible here so private fields can be set later.
			field.setAccessible(true);
		}

		public Field getField() {
			return field;
		}

		@Override
		public void inject(Object bean) {
			try {
				String name = field.getName();
				Class<?> type = field.getType();
				Object value = getInjectionFactory().create(type, name, getAnnotation());
				// A null value skips the field and leaves its current value in place.
				if (value != null) {
					// Passing the field lets the converter see its generic type, for example to
					// turn a String "42" into an int.
					value = getBeanFactory().getTypeConverter().convertIfNecessary(value, type, field);
					field.set(bean, value);
				}
			} catch (Exception exception) {
				throw new IllegalArgumentException("Error injecting field '" + field.toString() + "'", exception);
			}
		}

		@Override
		public String toString() {
			return field.toString();
		}
	}

	/**
	 * A setter method with injection annotation.
	 */
	public class InjectedMethod<A extends Annotation> extends InjectedElement<A> {
		private PropertyDescriptor propertyDescriptor;

		public InjectedMethod(InjectionFactory<A> injectionFactory, A annotation,
				PropertyDescriptor propertyDescriptor) {
			super(injectionFactory, annotation);
			this.propertyDescriptor = propertyDescriptor;
			// The setter is made accessible once, when the element is built.
			propertyDescriptor.getWriteMethod().setAccessible(true);
		}

		public PropertyDescriptor getPropertyDescriptor() {
			return propertyDescriptor;
		}

		@Override
		public void inject(Object bean) {
			try {
				String name = propertyDescriptor.getName();
				Class<?> type = propertyDescriptor.getPropertyType();
				Object value = getInjectionFactory().create(type, name, getAnnotation());
				if (value != null) {
					// Describes the setter's parameter so the conversion sees its declared,
					// generic type.
					MethodParameter methodParameter = BeanUtils.getWriteMethodParameter(propertyDescriptor);
					value = getBeanFactory().getTypeConverter().convertIfNecessary(value, type, methodParameter);
					propertyDescriptor.getWriteMethod().invoke(bean, value);
				}
			} catch (Exception exception) {
				throw new IllegalArgumentException("Error injecting setter '" + propertyDescriptor.toString() + "'",
						exception);
			}
		}

		@Override
		public String toString() {
			return propertyDescriptor.getWriteMethod().toString();
		}
	}

	private static Logger log = Logger.getLogger(InjectionProcessor.class);

	@Autowired
	private ConfigurableBeanFactory beanFactory;
	/**
	 * Cache of injection metadata, keyed by the bean's concrete class.
	 */
	private Map<Class<?>, InjectionMetadata> injectionMetadata = new ConcurrentHashMap<>();
	/**
	 * One factory per annotation type; registering another for the same type replaces the first.
	 */
	private Map<Class<? extends Annotation>, InjectionFactory<?>> injectionFactories = new ConcurrentHashMap<>();

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public Object postProcessBeforeInstantiation(Class<?> beanClass, String beanName) throws BeansException {
		return null;
	}

	@Override
	public boolean postProcessAfterInstantiation(Object bean, String beanName) throws BeansException {
		// register injection factory beans by their annotation type
		if (bean instanceof InjectionFactory) {
			InjectionFactory<?> injectionFactory = (InjectionFactory<?>) bean;
			// Registering here, at instantiation, makes a factory available to beans whose class
			// metadata is built afterwards.
			injectionFactories.put(injectionFactory.getAnnotationType(), injectionFactory);
		}
		return true;
	}

	@Override
	public PropertyValues postProcessPropertyValues(PropertyValues pvs, PropertyDescriptor[] pds, Object bean,
			String beanName) throws BeansException {
		InjectionMetadata metadata = findAutowiringMetadata(bean.getClass());
		try {
			metadata.inject(bean);
		} catch (Throwable exception) {
			// Any Throwable, including errors, is reported as a BeanCreationException that names
			// the bean.
			throw new BeanCreationException(beanName, "Injection of autowired dependencies failed", exception);
		}
		return pvs;
	}

	public ConfigurableBeanFactory getBeanFactory() {
		return beanFactory;
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		// The cast requires a ConfigurableBeanFactory, since the type converter is taken from it.
		this.beanFactory = (ConfigurableBeanFactory) beanFactory;
	}

	/**
	 * Find autowiring metadata for the specified bean type.
	 */
	public InjectionMetadata findAutowiringMetadata(Class<?> type) {
		// Checked first without the lock; the second check under the lock keeps two threads from
		// building and storing metadata for the same class.
		InjectionMetadata metadata = injectionMetadata.get(type);
		if (metadata == null) {
			synchronized (injectionMetadata) {
				metadata = injectionMetadata.get(type);
				if (metadata == null) {
					metadata = buildAutowiringMetadata(type);
					injectionMetadata.put(type, metadata);
				}
			}
		}
		return metadata;
	}

	/**
	 * Build autowiring metadata for the specified bean type.
	 */
	private InjectionMetadata buildAutowiringMetadata(Class<?> clazz) {
		List<InjectedElement<?>> elements = new LinkedList<>();
		Class<?> targetClass = clazz;
		// Walks from the class up through its superclasses, stopping before Object. Each level's
		// elements are put at the front, so for B extends A the list becomes A's elements followed
		// by B's.
		do {
			final LinkedList<InjectedElement<?>> currElements = new LinkedList<>();
			for (Field field : targetClass.getDeclaredFields()) {
				// Each field is checked against every registered annotation type, so a field with
				// two handled annotations yields two elements.
				for (Map.Entry<Class<? extends Annotation>, InjectionFactory<?>> factory : injectionFactories.entrySet()) {
					Annotation annotation = field.getAnnotation(factory.getKey());
					if (annotation != null) {
						if (Modifier.isStatic(field.getModifiers())) {
							log.warn(annotation.annotationType().getSimpleName()
									+ " annotation is not supported on static fields: " + field);
							// Skips only this annotation; other annotations on the same field are
							// still checked.
							continue;
						}
						currElements.add(new InjectedField<>((InjectionFactory) factory.getValue(), annotation, field));
					}
				}
			}
			for (Method method : targetClass.getDeclaredMethods()) {
				for (Map.Entry<Class<? extends Annotation>, InjectionFactory<?>> factory : injectionFactories.entrySet()) {
					Annotation annotation = method.getAnnotation(factory.getKey());
					if (annotation != null
							&& method.equals(ClassUtils.getMostSpecificMethod(method, clazz))) {
						if (Modifier.isStatic(method.getModifiers())) {
							log.warn(annotation.annotationType().getSimpleName()
									+ " annotation is not supported on static methods: " + method);
							continue;
						}
						// A method without parameters is only warned about and skipped.
						if (method.getParameterTypes().length == 0) {
							log.warn(annotation.annotationType().getSimpleName()
									+ " annotation should be used on methods with actual parameters: " + method);
							continue;
						}
						// Finds the bean property whose read or write method is this method.
						PropertyDescriptor propertyDescriptor = BeanUtils.findPropertyForMethod(method);
						currElements.add(new InjectedMethod<>((InjectionFactory) factory.getValue(), annotation,
								propertyDescriptor));
					}
				}
			}
			// Prepending puts each superclass ahead of the levels already collected.
			elements.addAll(0, currElements);
			targetClass = targetClass.getSuperclass();
		} while (targetClass != null && targetClass != Object.class);
		return new InjectionMetadata(elements);
	}

	public void addFactory(InjectionFactory<? extends Annotation> factory) {
		// Same registration as at instantiation; it replaces any factory already held for the
		// annotation type.
		injectionFactories.put(factory.getAnnotationType(), factory);
	}
}
