package com.talvetec.application.spring.el;

import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceLoader;

/**
 * Finds the implementation of a factory: the class named by the system property factoryId, else
 * the first one listed in META-INF/services/factoryId, else the fallback class.
 */
public class FactoryFinder {

	public static Object find(String factoryId, String fallbackClassName, Properties properties) {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null)
			classLoader = FactoryFinder.class.getClassLoader();
		try {
			String className = System.getProperty(factoryId);
			if (className == null) {
				Iterator<?> services = ServiceLoader.load(Class.forName(factoryId, false, classLoader), classLoader)
						.iterator();
				if (services.hasNext())
					return services.next();
				className = fallbackClassName;
			}
			Class<?> type = Class.forName(className, true, classLoader);
			if (properties != null)
				return type.getConstructor(Properties.class).newInstance(properties);
			return type.newInstance();
		} catch (Exception exception) {
			throw new IllegalArgumentException("Error creating factory '" + factoryId + "'", exception);
		}
	}

}
