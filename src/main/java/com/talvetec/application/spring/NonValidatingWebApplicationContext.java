/*
 * Web application context whose XML bean definitions load without validation but with namespaces
 * still parsed.
 */
package com.talvetec.application.spring;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class NonValidatingWebApplicationContext extends XmlWebApplicationContext {

	/**
	 * Reads bean definitions without XML validation, but namespace aware.
	 */
	protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader) {
		beanDefinitionReader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
		// With validation turned off, the parser would otherwise ignore namespaces, so namespaced
		// elements would not resolve.
		beanDefinitionReader.setNamespaceAware(true);
	}
}
