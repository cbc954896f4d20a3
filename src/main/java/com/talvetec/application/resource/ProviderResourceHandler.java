/*
 * Lets Spring beans serve JSF resources for the library names they register, and sends every other
 * library to the wrapped handler. The static addResourceProvider and removeResourceProvider
 * methods keep providerMap, which all handler instances share and which is keyed by the annotation
 * value or, when that is empty, the bean name. createResource hands out a ProviderResource whose
 * URL puts the resource name after the resource identifier and the library in the "ln" parameter.
 * handleResourceRequest reads both back and calls the bean method. If no provider matches, or the
 * method does not return true, the request goes to the wrapped handler.
 */
package com.talvetec.application.resource;

import com.talvetec.application.spring.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.application.ResourceHandlerWrapper;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public class ProviderResourceHandler extends ResourceHandlerWrapper {
	/**
	 * Holds a library name, the name of the bean to look up and the reflective method to call on
	 * it with the resource name.
	 */
	public static class Provider {
		private String libraryName;
		private String beanName;
		private Method method; // handleResourceRequest(resourceName) -> boolean

		public Provider(String libraryName, String beanName, Method method) {
			this.libraryName = libraryName;
			this.beanName = beanName;
			this.method = method;
		}

		public String getLibraryName() {
			return libraryName;
		}

		public String getBeanName() {
			return beanName;
		}

		public Method getMethod() {
			return method;
		}

		/**
		 * The bean is looked up by name on every call instead of being kept, so it is resolved
		 * within the current request. The result is true only when the method returns
		 * Boolean.TRUE; a null or non-Boolean result gives false, and so does a missing bean. Any
		 * exception, including one thrown inside the method, is rethrown as
		 * IllegalArgumentException naming the library and the resource.
		 */
		public boolean handleResourceRequest(String resourceName) {
			try {
				FacesContext context = FacesContext.getCurrentInstance();

				// A resource request has no view, so an empty view root is set before the bean
				// runs; code that reads the view root, such as Context.getLocale, then finds one.
				if (context.getViewRoot() == null)
					context.setViewRoot(new UIViewRoot());

				Object bean = Context.getContext().getBean(beanName);
				if (bean == null)
					return false;
				return Boolean.TRUE.equals(method.invoke(bean, resourceName));
			} catch (Exception exception) {
				throw new IllegalArgumentException("Error handling resource request libraryname=" + libraryName
						+ ", resourceName=" + resourceName, exception);
			}
		}
	}

	/**
	 * Resource given out for provider libraries; it supplies the request path and URL, and the
	 * provider bean method serves the request when it comes back.
	 */
	public static class ProviderResource extends Resource {
		private Provider provider;
		private String resourceName;

		public ProviderResource(Provider provider, String resourceName) {
			this.provider = provider;
			this.resourceName = resourceName;
		}

		public Provider getProvider() {
			return provider;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return null;
		}

		@Override
		public Map<String, String> getResponseHeaders() {
			return new HashMap<>();
		}

		/**
		 * For library "provider" and resource "somePath/someImage.png" this builds
		 * "/faces/javax.faces.resource/somePath/someImage.png?ln=provider"; the view handler then
		 * makes it a URL for the application.
		 */
		@Override
		public String getRequestPath() {
			FacesContext context = FacesContext.getCurrentInstance();
			return context.getApplication().getViewHandler().getResourceURL(context,
					"/faces" + RESOURCE_IDENTIFIER + "/" + resourceName + "?" + LIBRARY_PARAM + "="
							+ provider.getLibraryName());
		}

		@Override
		public URL getURL() {
			// The absolute URL takes its scheme, host and port from the current request, and its
			// path from getRequestPath.
			ExternalContext external = FacesContext.getCurrentInstance().getExternalContext();
			try {
				return new URL(external.getRequestScheme(), external.getRequestServerName(),
						external.getRequestServerPort(), getRequestPath());
			} catch (MalformedURLException exception) {
				throw new IllegalArgumentException("Error creating resourceName URL", exception);
			}
		}

		@Override
		public boolean userAgentNeedsUpdate(FacesContext context) {
			// Always reports the client copy as stale.
			return true;
		}
	}

	public static final String LIBRARY_PARAM = "ln"; // request parameter holding the library name

	/**
	 * Static and keyed by library name, so registering a second provider for the same library
	 * replaces the first.
	 */
	private static Map<String, Provider> providerMap = new HashMap<>();

	public static void addResourceProvider(ResourceProvider resourceAnnotation, String beanName, Method method) {
		// With value "" on a bean named "imageBean", the library becomes "imageBean".
		String library = resourceAnnotation.value();
		if ("".equals(library))
			library = beanName;
		providerMap.put(library, new Provider(library, beanName, method));
	}

	public static void removeResourceProvider(ResourceProvider resourceAnnotation, String beanName, Method method) {
		// The key is derived as in addResourceProvider. Whichever provider holds that library is
		// removed, and the method argument plays no part.
		String library = resourceAnnotation.value();
		if ("".equals(library))
			library = beanName;
		providerMap.remove(library);
	}

	private ResourceHandler wrapped;

	public ProviderResourceHandler(ResourceHandler wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public ResourceHandler getWrapped() {
		return wrapped;
	}

	@Override
	public Resource createResource(String resourceName, String libraryName) {
		// For a provider library every resource name gets a resource, with no existence check.
		Provider provider = providerMap.get(libraryName);
		if (provider != null)
			return new ProviderResource(provider, resourceName);
		else
			return super.createResource(resourceName, libraryName);
	}

	@Override
	public Resource createResource(String resourceName, String libraryName, String contentType) {
		// The content type is not used for provider libraries.
		Provider provider = providerMap.get(libraryName);
		if (provider != null)
			return new ProviderResource(provider, resourceName);
		else
			return super.createResource(resourceName, libraryName, contentType);
	}

	@Override
	public boolean libraryExists(String libraryName) {
		if (providerMap.containsKey(libraryName))
			return true;
		else
			return super.libraryExists(libraryName);
	}

	@Override
	public void handleResourceRequest(FacesContext context) throws IOException {
		// A request with no "ln" parameter finds no provider and falls through to the wrapped
		// handler.
		String library = context.getExternalContext().getRequestParameterMap().get(LIBRARY_PARAM);
		Provider provider = providerMap.get(library);
		if (provider != null) {
			// With path info "/javax.faces.resource/somePath/someImage.png", the +1 also drops the
			// slash after the identifier, which leaves "somePath/someImage.png".
			String resourceName = context.getExternalContext().getRequestPathInfo()
					.substring(RESOURCE_IDENTIFIER.length() + 1);
			if (provider.handleResourceRequest(resourceName))
				return;
		}
		// Reached when no provider matches or the provider returned false.
		wrapped.handleResourceRequest(context);
	}
}
