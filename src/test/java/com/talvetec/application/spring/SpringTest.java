/*
 * Starts an annotation context that scans com.talvetec.application and adds the nested test beans,
 * then checks the library's Spring processors: Factory methods supplying injected beans,
 * InjectionFactory values set on fields and setters, PostInitialize ordering, and the Context
 * proxy helpers. The context is kept in a field so that close can shut it down after each test.
 */
package com.talvetec.application.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Lazy;

/**
 * The Spring helpers through a context that scans the library as an application does.
 */
public class SpringTest {

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Setting {
		String value();
	}

	/** Gives the annotation's value, null for "none". */
	public static class Settings implements InjectionFactory<Setting> {
		@Override
		public Class<Setting> getAnnotationType() {
			return Setting.class;
		}

		@Override
		public Object create(Class<?> type, String name, Setting annotation) {
			// The value "none" maps to null, which the tests use to show that a null result leaves
			// a field's initial value as it is.
			return "none".equals(annotation.value()) ? null : annotation.value();
		}
	}

	public static class Service {
		public String origin;
	}

	/**
	 * Supplier and OtherSupplier both offer a Service factory; the test expects Supplier's result
	 * to be the one injected.
	 */
	public static class Supplier {
		@Factory
		public Service service() {
			Service service = new Service();
			service.origin = "supplier";
			return service;
		}
	}

	public static class OtherSupplier {
		@Factory
		public Service service() {
			return new Service();
		}
	}

	public static class Consumer {
		static List<String> calls = new ArrayList<>();
		/**
		 * The test expects this static field to stay null, so static fields are not injected.
		 */
		@Setting("static")
		static String shared;

		@Autowired
		Service service;
		@Autowired
		@Lazy
		Service lazyService;
		/**
		 * The text "5" must arrive converted to the int 5.
		 */
		@Setting("5")
		int size;
		/**
		 * The null from "none" must leave "initial" in place.
		 */
		@Setting("none")
		String kept = "initial";
		String name;

		/**
		 * Setter injection: the annotation on the method yields the value "named".
		 */
		@Setting("named")
		public void setName(String name) {
			this.name = name;
		}

		@PostInitialize(order = 2)
		public void second() {
			// Reading service.origin here shows that autowiring is done before PostInitialize
			// methods run.
			calls.add("2 " + service.origin);
		}
	}

	public static class First {
		@Autowired
		Consumer consumer;

		@PostInitialize(order = 1)
		public void first() {
			// Recording size shows that the injected value 5 is set before order 1 runs, giving "1
			// 5".
			Consumer.calls.add("1 " + consumer.size);
		}
	}

	public static class Broken {
		/**
		 * "five" cannot become an int, so startup fails, and the test expects the exception to
		 * name this bean.
		 */
		@Setting("five")
		int size;
	}

	private AnnotationConfigApplicationContext context;

	private AnnotationConfigApplicationContext start(Class<?>... beans) {
		context = new AnnotationConfigApplicationContext();
		// Scanning the library registers its processors, as in an application.
		context.scan("com.talvetec.application");
		context.register(beans);
		context.refresh();
		return context;
	}

	@After
	public void close() {
		// After a failed refresh the context is no longer active, so it is not closed a second
		// time.
		if (context != null && context.isActive())
			context.close();
	}

	@Test
	public void factoriesInjectionAndPostInitialize() {
		// calls is static and would otherwise keep entries from an earlier run.
		Consumer.calls.clear();
		start(Settings.class, Supplier.class, OtherSupplier.class, Consumer.class, First.class);
		Consumer consumer = context.getBean(Consumer.class);
		assertEquals("supplier", consumer.service.origin);
		assertTrue(AopUtils.isAopProxy(consumer.lazyService));
		assertEquals(5, consumer.size);
		assertEquals("named", consumer.name);
		assertEquals("initial", consumer.kept);
		assertNull(Consumer.shared);
		assertEquals(Arrays.asList("1 5", "2 supplier"), Consumer.calls);
		assertSame(context, Context.getContext());

		// Nested classes get generated names such as springTest.OtherSupplier, which are used here
		// to destroy single beans.
		context.getDefaultListableBeanFactory().destroySingleton("springTest.OtherSupplier");
		// Destroying OtherSupplier leaves Service mapped, but destroying Supplier then removes it.
		assertTrue(context.getBean(FactoryProcessor.class).getTypeMap().containsKey(Service.class));
		context.getDefaultListableBeanFactory().destroySingleton("springTest.Supplier");
		assertFalse(context.getBean(FactoryProcessor.class).getTypeMap().containsKey(Service.class));
	}

	@Test
	public void injectionFailureNamesTheBean() {
		try {
			start(Settings.class, Broken.class);
			fail();
		} catch (BeanCreationException exception) {
			assertEquals("springTest.Broken", exception.getBeanName());
		}
	}

	@Test
	public void beanTypeBehindProxy() {
		ProxyFactory proxyFactory = new ProxyFactory(new Service());
		// Target-class proxying makes a subclass of Service, so the proxy's class differs from
		// Service.
		proxyFactory.setProxyTargetClass(true);
		Object proxy = proxyFactory.getProxy();
		assertTrue(Context.isProxy(proxy.getClass()));
		assertEquals(Service.class, Context.getBeanType(proxy));
		assertFalse(Context.isProxy(Service.class));
	}
}
