/*
 * Gives static access to the Spring application context, the user's locale and the real type of
 * proxied beans. isFaces first checks, once, whether the JSF API is on the classpath, then whether
 * a FacesContext is bound to the current thread. Inside a JSF request getContext returns the web
 * application context of the servlet context. Otherwise it returns the context stored by
 * setApplicationContext, which is null until Spring has created this component.
 */
package com.talvetec.application.spring;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Component
public class Context implements ApplicationContextAware {
	/**
	 * Interface names that mark a proxy class; they are compared as strings, so neither proxy
	 * library has to be loadable.
	 */
	public final static List<String> PROXIES = Arrays.asList("javassist.util.proxy.ProxyObject",
			"org.springframework.cglib.proxy.Factory");

	private static ApplicationContext applicationContext;
	/**
	 * Null until the first isFaces call, then caches only whether the FacesContext class exists.
	 */
	private static Boolean faces;

	/**
	 * Check for JSF
	 */
	public static boolean isFaces() {
		if (faces == null)
			faces = Context.class.getResource("/javax/faces/context/FacesContext.class") != null;
		if (!faces)
			return false;
		// The class check is cached, but whether a request is active is checked on every call.
		return isFacesContext();
	}

	private static boolean isFacesContext() {
		return FacesContext.getCurrentInstance() != null;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		// Stored in a static field so the static methods can reach the context outside any
		// request.
		Context.applicationContext = applicationContext;
	}

	/**
	 * Return web or global Spring context
	 */
	public static ApplicationContext getContext() {
		if (isFaces())
			return getContextFaces();
		else
			return applicationContext;
	}

	private static ApplicationContext getContextFaces() {
		ServletContext servletContext = (ServletContext) FacesContext.getCurrentInstance().getExternalContext()
				.getContext();
		// Returns null when no root web application context is registered on the servlet context.
		return WebApplicationContextUtils.getWebApplicationContext(servletContext);
	}

	/**
	 * Return user session request context
	 */
	public static RequestContext getRequestContext() {
		return getContext().getBean(RequestContext.class);
	}

	/**
	 * Get user selected locale. If outside a request then default locale is
	 * used.
	 **/
	public static Locale getLocale() {
		Locale locale = null;
		if (isFaces())
			locale = getLocaleFaces();
		if (locale == null)
			locale = Locale.getDefault();
		return locale;
	}

	/**
	 * Get user requested locale
	 **/
	public static Locale getRequestLocale() {
		Locale locale = null;
		if (isFaces())
			locale = getRequestLocaleFaces();
		if (locale == null)
			locale = Locale.getDefault();
		return locale;
	}

	private static Locale getLocaleFaces() {
		FacesContext context = FacesContext.getCurrentInstance();
		// The view root locale comes first and reflects what the user selected; before a view
		// exists, the locale from the request headers is used.
		if (context.getViewRoot() != null)
			return context.getViewRoot().getLocale();
		else
			return context.getExternalContext().getRequestLocale();
	}

	private static Locale getRequestLocaleFaces() {
		return FacesContext.getCurrentInstance().getExternalContext().getRequestLocale();
	}

	/**
	 * Get the real type of a bean created using CGLIB or Javassist proxy,
	 * otherwise return its class
	 */
	public static Class<?> getBeanType(Object bean) {
		if (bean == null)
			return Object.class;
		Class<?> type = bean.getClass();
		if (isProxy(type))
			type = type.getSuperclass();
		return type;
	}

	/**
	 * Check whether the class is a CGLIB or Javassist proxy
	 */
	public static boolean isProxy(Class<?> type) {
		// Only the interfaces the class itself declares are checked; interfaces inherited from
		// superclasses are not.
		for (Class<?> interfaceClass : type.getInterfaces())
			if (PROXIES.contains(interfaceClass.getName()))
				return true;
		return false;
	}
}
