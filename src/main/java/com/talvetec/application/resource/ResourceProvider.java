package com.talvetec.application.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Handles resource requests. The method must return a boolean value (true if
 * success) and accept a resource name string parameter.</br>
 * The result may be accessed in documents like this:
 * 
 * <pre>
 * {@literal
 * <img src="#{resource['provider:somePath/someImage.png']}"/>
 * <link rel="stylesheet" type="text/css" href="#{resource['provider:somePath/someStyle.css']}"/>
 * <script type="text/javascript" src="#{resource['provider:somePath/someScript.js']}"></script>
 * }
 * </pre>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResourceProvider {
	/**
	 * Library name of the resource provider. If empty, the bean name is used.
	 **/
	String value() default "";
}
