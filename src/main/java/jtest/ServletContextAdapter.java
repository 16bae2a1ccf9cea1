package jtest;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A simple {@link ServletContext} implementation whose values
 * can be set for testing.
 * @soniq.internal
 */
public class ServletContextAdapter implements ServletContext {

	private String _dispatcherName;
	private String _serverInfo;
	private String _servletContextName;
	/**
	 * Hashtable rejects null keys and values with NullPointerException. A null name in any getter
	 * or setter, or a null value in addInitParameter, setMimeType or setContext, therefore throws.
	 */
	private Hashtable _parameters = new Hashtable();
	private Hashtable _attributes = new Hashtable();
	private Hashtable _mimeType = new Hashtable();
	private Hashtable _contextTable = new Hashtable();
	/**
	 * Together with _minorVersion, reports Servlet API 2.3 until the setters change it.
	 */
	private int _majorVersion = 2;
	private int _minorVersion = 3;
	
	/**
	 * Creates an instance.
	 */
	public ServletContextAdapter() {
		this(null,null);
	}

	/**
	 * Creates an instance having set the attributes with 
	 * attributeName and attributeValue.
	 * @param attributeName the list of attribute names
	 * @param attributeValue the list of attribute values
	 */
	public ServletContextAdapter(String[] attributeName, Object[] attributeValue) {
		// Names and values pair by index. A null name is skipped, a name without a matching value
		// is left unset, and extra values are ignored. For example, names {"a","b"} with values
		// {x} sets only a.
		for(int i = 0; attributeName != null &&  i < attributeName.length; ++i) {
			if(attributeName[i] != null) {
				if(attributeValue != null && i < attributeValue.length) {
					setAttribute(attributeName[i], attributeValue[i]);
				} else {
					// Passing null goes through setAttribute's remove branch, so the name is
					// absent afterwards, not present with a null value.
					setAttribute(attributeName[i], null);
				}
			}
		}	
	}

	/**
	 * Returns the attribute with the given name,
	 * or null if there is no attribute by that name.
	 * 
	 * @param name String specifying the name of the attribute
	 * @return An Object containing the value of the attribute, 
	 * or null if the attribute does not exist
	 */
	public Object getAttribute(String name) {
		return _attributes.get(name);					
	}

	/**
	 * Returns an Enumeration containing the attribute names 
	 * available within this servlet context. 
	 * @see #getAttribute(String)
	 * @see #setAttribute(String, Object)
	 * @return an Enumeration of attribute names
	 */
	public Enumeration getAttributeNames() {
		// Enumerates the live table, so attributes changed during enumeration may or may not
		// appear.
		return _attributes.keys();
	}

	/**
	 * Returns the ServletContext set for the given path by
	 * {@link #setContext(String, ServletContext)}, or null if none was set.
	 * @param uripath a String specifying the context path
	 * @return the ServletContext object set for the path
	 */
	public ServletContext getContext(String uripath ) {
		// Only paths registered through setContext resolve; any other path gives null.
		return (ServletContext)_contextTable.get(uripath);
	}

	/**
	 * Sets a ServletContext object in the context table to correspond with the
	 * URL path given.
	 * @param uripath a String specifying the context path
	 * @param context ServletContext object
	 * @soniq.internal
	 */
	public void setContext(String uripath, ServletContext context ){
		_contextTable.put(uripath,context);
	}
	
	/**
	 * Returns a String containing the value of the named context-wide 
	 * initialization parameter, or null if the parameter does not exist.
	 * @see ServletConfig#getInitParameter
	 * @param name - a String containing the name of the parameter whose 
	 * value is requested
	 * @return - a String containing the value of the parameter
	 */
	public String getInitParameter(String name ) {
		return (String)_parameters.get(name);
	}
	
	/**
	 * Returns the names of the context's initialization parameters 
	 * as an Enumeration of String objects, 
	 * or an empty Enumeration if the context has no initialization parameters.
	 * @see ServletConfig#getInitParameterNames
	 * @return an Enumeration of String objects containing the names of 
	 * the context's initialization parameters
	 */
	public Enumeration getInitParameterNames() {
		return _parameters.keys();
	}	

	/**
	 * Returns the major version of the Java Servlet API.
	 * @return the major version, 2 unless set otherwise
	 */
	public int getMajorVersion() {
		return _majorVersion;
	}

	/**
	 * Method introduced especially for Jtest. Sets the
	 * servlet major version.
	 * @param majorVersion the major API version.
	 */
	public void setMajorVersion(int majorVersion) {
		_majorVersion = majorVersion;
	}

	/**
	 * Returns the MIME type set for the specified file, 
	 * or null if the MIME type is not known. 
	 * @param filename - a String specifying the name of a file
	 * @return a String specifying the file's MIME type
	 */
	public String getMimeType(String filename ) {
		return (String)_mimeType.get(filename);
	}
	
	/**
	 * Sets the MIME type of the specified file.
	 * @param filename - a String specifying the name of a file
	 * @param mimetype - a String specifying the file's MIME type
	 * @see #getMimeType(String)
	 */
	public void setMimeType(String filename, String mimetype) {
		_mimeType.put(filename, mimetype);
	}
	
	/**
	 * Returns the minor version of the Servlet API.
	 * @return the minor version, 3 unless set otherwise
	 */
	public int getMinorVersion() {
		return _minorVersion;
	}

	/**
	 * Method introduced especially for Jtest. Sets the
	 * servlet minor version.
	 * @param minorVersion the minor API version.
	 */
	public void setMinorVersion(int minorVersion) {
		_minorVersion = minorVersion;
	}

	/**
	 * Returns a RequestDispatcher that does nothing and remembers
	 * the given servlet name.
	 * @param name - a String specifying the name of a servlet to wrap
	 * @return a RequestDispatcher object
	 */
	public RequestDispatcher getNamedDispatcher (String name) {
		// Shares _dispatcherName with getRequestDispatcher, so only the last name or path from
		// either call is remembered.
		_dispatcherName = name;
		// A new dispatcher is returned on each call; forward and include ignore their arguments
		// and return without touching the request or response.
		return new  RequestDispatcher() {
			public void forward(ServletRequest request, ServletResponse response) {}
			public void include(ServletRequest request, ServletResponse response) {}
		};
	}

	/**
	 * Returns the last name or path passed to
	 * {@link #getNamedDispatcher(String)} or {@link #getRequestDispatcher(String)}.
	 * @return the last dispatcher name or path
	 */
	public String getRequestDispatcherName (){
		return _dispatcherName;
	}
	

	/**
	 * Always returns an empty string.
	 * @param path - a String specifying a virtual path
	 * @return an empty String
	 */
	public String getRealPath(String path){
		// An empty string, not null, so callers that concatenate or call methods on the result do
		// not fail.
		return "";
	}

	/**
	 * Returns a RequestDispatcher that does nothing and remembers
	 * the given path.
	 * @param path - a String specifying the pathname to the resource. 
	 * @return RequestDispatcher - a RequestDispatcher object
	 */
	public RequestDispatcher getRequestDispatcher(String path){
		_dispatcherName = path;
		return new  RequestDispatcher() {
			public void forward(ServletRequest request, ServletResponse response) {}
			public void include(ServletRequest request, ServletResponse response) {}
		};
	}

	/**
	 * Always returns null.
	 * @param path - a String specifying the path to the resource
	 * @return null
	 */
	public InputStream getResourceAsStream(String path){
		return null;
	}

	/**
	 * Always returns null.
	 * @param path - a String specifying the path to the resource
	 * @return null
	 */
	public URL getResource (String path) {
		return null;
	}
	
	/**
	 * Always returns null.
	 * @param path - the partial path used to match the resources
	 * @return null
	 */
	public Set getResourcePaths(String path ){
		return null;
	}

	/**
	 * Returns the server info set by {@link #setServerInfo(String)}.
	 * @return String Information about the servlet container
	 */
	public String getServerInfo() {
		return _serverInfo;
	}

	/**
	 * Method introduced especially for Jtest. Sets the
	 * server info
	 * @param serverInfo the server Info
	 */
	public void setServerInfo(String serverInfo) {
		_serverInfo = serverInfo;
	}

	/**
	 * Always returns null.
	 * @param name the name of the servlet
	 * @return null
	 */
	public Servlet getServlet(String name ) {
		return null;
	}

	/**
	 * Returns the servlet context name set by
	 * {@link #setServletContextName(String)}.
	 * @return the servlet context name
	 */
	public String getServletContextName() {
		return _servletContextName;
	}

	/**
	 * Method introduced especially for Jtest. Sets the
	 * servlet context name.
	 * @param servletContextName the server context name.
	 */
	public void setServletContextName(String servletContextName) {
		_servletContextName = servletContextName;
	}

	/**
	 * Always returns null.
	 * @return null
	 */
	public Enumeration getServletNames() {
		// Returns null, not an empty Enumeration; callers iterating the result need a null check.
		return null;
	}
	
	/**
	 * Always returns null.
	 * @return null
	 */
	public Enumeration getServlets(){
		return null;
	}
	
	/**
	 * Does nothing.
	 * @param ex an Exception to be written to the servlet log file
	 * @param msg the log message to write to the servlet log file
	 */
	public void log(Exception ex, String msg) {}

	/**
	 * Does nothing.
	 * @param msg a String specifying the message to be written to the log file
	 */
	public void log(String msg){}

	/**
	 * Does nothing.
	 * @param msg a String that describes the error or exception
	 * @param th the Throwable error or exception
	 */
	public void log(String msg, Throwable th){}
	
	/**
	 * Removes the attribute with the given name from the servlet context.
	 * @param name a String specifying the name of the attribute to remove
	 */
	public void removeAttribute(String name){
		_attributes.remove(name);
	}
	
	/**
	 * Binds an object to a given attribute name in this servlet context. 
	 * If the name specified is already used for an attribute, this method 
	 * will replace the old attribute. A null object removes the attribute.
	 * @param name a String specifying the name of the attribute
	 * @param object an Object representing the attribute to be bound
	 */
	public void setAttribute(String name, Object object) {
		// A null value must be removed rather than stored, because Hashtable cannot hold null;
		// this also matches the ServletContext rule that null unbinds.
		if (object == null) {
			_attributes.remove(name);
		} else {
			_attributes.put(name, object);
		}
	}
	
	/**
	 * Method introduced especially for Jtest. Sets 
	 * a servlet initial parameter.
	 * @param param the parameter name.
	 * @param value the parameter value.
	 * {@link ServletContext#getInitParameter(String) }	 
	 */
	public void addInitParameter(String param, String value) {
		// A repeated name replaces the earlier value.
		_parameters.put(param, value);
	}

}
