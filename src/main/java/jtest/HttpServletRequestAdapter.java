/*
 * Stands in for a servlet container's HTTP request, storing most properties in plain fields that
 * test code fills through setters or the constructors, while the HttpServletRequest getters read
 * them back without any parsing. Parameters are kept as String arrays in one Hashtable, and
 * attributes and role names are kept in others. Headers go in a table whose values are a String,
 * Date or Integer from the set*Header methods, or a Vector from the add*Header methods, so each
 * header getter branches on the stored type. Both getSession methods hand out the one stored
 * HttpSessionAdapter, and getRequestDispatcher records the path it was asked for.
 */
package jtest;

import java.io.BufferedReader;
import java.security.Principal;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpServletRequestAdapter implements HttpServletRequest {

    /**
     * Port reported by getServerPort until setServerPort is called.
     */
    private static final int DEFAULT_SERVER_PORT = 80;

    private String _authType;
    private String _contextPath;
    /**
     * Cookies in the order addCookie received them; getCookies copies them into a new array on
     * each call.
     */
    private Vector _cookiesList;
    /**
     * Maps a header name to a String, Date or Integer from the set*Header methods, or to a Vector
     * from the add*Header methods; the header getters below depend on exactly these four value
     * types.
     */
    private Hashtable _headerTable;
    private String _method;
    private String _pathInfo;
    private String _pathTranslated;
    private String _queryString;
    private String _remoteUser;
    private String _sessionId;
    private String _requestUri;
    private StringBuffer _requestUrl;
    private String _servletPath;
    private Principal _principal;
    private boolean _sessionIdFromCookie;
    private boolean _sessionIdFromURL;
    private boolean _sessionIdValid;
    /**
     * Holds a key for each role passed to setUserInRole; only the presence of the key matters.
     */
    private Hashtable _userRoleTable;
    private HttpSessionAdapter _session;

    private String _charEncode;
    private int _contentLength;
    private String _contentType;
    private String _protocol;
    private String _remoteAddr;
    private String _remoteHost;
    private String _dispatcherName;
    private String _scheme;
    private String _serverName;
    private int _serverPort;
    private boolean _isSecure;
    /**
     * Maps a parameter name to a String[]; getParameterValues casts every value to that type, so
     * nothing else may be put in, including through getParameterMap.
     */
    private Hashtable _parameters;
    /**
     * Attribute table; setAttribute never stores null, so a missing name and a null value look the
     * same to getAttribute.
     */
    private Hashtable _attributes;
    private int _remotePort;
    private String _localName;
    private String _localAddr;
    private int _localPort;

    /**
     * Default constructor.
     */
    public HttpServletRequestAdapter() {
        // Gives the request a fresh session of its own, with no parameters or attributes.
        this(new HttpSessionAdapter());
    }

    public HttpServletRequestAdapter(HttpSessionAdapter session) {
        // Delegates with all four arrays null, so both loops in the main constructor run zero
        // times.
        this(session, null, null, null, null);
    }

    public HttpServletRequestAdapter(String[] param_name, Object[] param_value,
                    String[] attribute_name, Object[] attribute_value) {
        this(new HttpSessionAdapter(),
             param_name, param_value,
             attribute_name, attribute_value);
    }

    /**
     * Sets the defaults first: method GET, all three requested-session-id flags true, content
     * length 0 and server port 80, while the other strings and the principal stay null. Parameter
     * and attribute pairs are then matched by index.
     */
    public HttpServletRequestAdapter(HttpSessionAdapter session,
                        String[] param_name, Object[] param_value,
                        String[] attribute_name, Object[] attribute_value) {
        _session = session;
        _parameters = new Hashtable<String, Object>();
        _attributes = new Hashtable<String, Object>();
        _cookiesList = new Vector();
        _headerTable = new Hashtable();
        _userRoleTable = new Hashtable();
        _method = "GET";
        _sessionIdFromCookie = true;
        _sessionIdFromURL = true;
        _sessionIdValid = true;
        _contentLength = 0;
        _serverPort = DEFAULT_SERVER_PORT;

        // The null check sits in the loop condition, so a null name array skips the loop and a
        // null entry is skipped too. Example: names {"a","b","c"} with values {"1", new
        // String[]{"x","y"}} store a→{"1"} and b→{"x","y"}. Name c has no value and gets {null},
        // so getParameter("c") returns null while getParameterNames still lists c.
        for(int i=0; param_name != null && i<param_name.length; i++) {
            if(param_name[i] != null) {
                if(param_value != null
                    && i<param_value.length && param_value[i] != null) {
                    // A value that is neither a String nor a String[] is dropped, and its name is
                    // not stored at all. A repeated name replaces the earlier entry, because
                    // addParameterValues puts rather than merges.
                    if(param_value[i] instanceof String)
                        this.addParameter(param_name[i], (String)param_value[i]);
                    else if(param_value[i] instanceof String[])
                        this.addParameterValues(param_name[i], (String[])param_value[i]);
                }
                else
                    this.addParameter(param_name[i], null);
            }
        }

        // Uses the same index pairing as the parameter loop, but setAttribute removes on null, so
        // a name with no value or a null value leaves no entry.
        for(int i=0; attribute_name != null && i<attribute_name.length; i++) {
            if(attribute_name[i] != null) {
                if(attribute_value != null && i<attribute_value.length)
                    this.setAttribute(attribute_name[i], attribute_value[i]);
                else
                    this.setAttribute(attribute_name[i], null);
            }
        }
    }

    public String getAuthType() {
        return _authType;
    }

    public void setAuthType(String auth) {
        _authType = auth;
    }

    public String getContextPath() {
        return _contextPath;
    }

    public void setContextPath(String path) {
        _contextPath = path;
    }

    public Cookie[] getCookies() {
        // The array is sized to the current count, so toArray fills and returns it rather than
        // allocating another.
        return (Cookie[])_cookiesList.toArray(new Cookie[_cookiesList.size()]);
    }

    public void addCookie(Cookie cookie) {
        _cookiesList.addElement(cookie);
    }

    /**
     * Each add*Header method keeps one Vector per name and appends in call order, after a single
     * value set earlier. The set*Header methods instead store a single String, Date or Integer,
     * replacing any Vector.
     */
    public void addHeader(String name, String value) {
        if(_headerTable.get(name) == null) {
            Vector v = new Vector();
            v.addElement(value);
            _headerTable.put(name, v);
        }
        else {
            Object o = _headerTable.get(name);
            // Wraps a value stored earlier by a set*Header method so it stays first. Example:
            // setHeader("A","x") then addHeader("A","y") leaves the Vector [x, y], and
            // getHeader("A") returns "x".
            Vector v = o instanceof Vector ? (Vector)o : new Vector(Collections.singletonList(o));
            v.addElement(value);
            _headerTable.put(name, v);
        }
    }

    public void addDateHeader(String name, long date) {
        if(_headerTable.get(name) == null) {
            Vector v = new Vector();
            // Stored as a Date inside the Vector, so getHeaders yields Date objects for this name.
            v.addElement(new Date(date));
            _headerTable.put(name, v);
        }
        else {
            Object o = _headerTable.get(name);
            Vector v = o instanceof Vector ? (Vector)o : new Vector(Collections.singletonList(o));
            v.addElement(new Date(date));
            _headerTable.put(name, v);
        }
    }

    public void addIntHeader(String name, int value) {
        if(_headerTable.get(name) == null) {
            Vector v = new Vector();
            v.addElement(new Integer(value));
            _headerTable.put(name, v);
        }
        else {
            Object o = _headerTable.get(name);
            Vector v = o instanceof Vector ? (Vector)o : new Vector(Collections.singletonList(o));
            v.addElement(new Integer(value));
            _headerTable.put(name, v);
        }
    }

    public void setHeader(String name, String value) {
        // Replaces any Vector collected by the add*Header methods for this name, dropping all of
        // its values.
        _headerTable.put(name, value);
    }

    public void setDateHeader(String name, long date) {
        _headerTable.put(name, new Date(date));
    }

    public void setIntHeader(String name, int value) {
        _headerTable.put(name, new Integer(value));
    }

    public long getDateHeader(String name) {
        Object o = _headerTable.get(name);

        // -1 marks an absent header. Anything other than a single Date, including a Vector built
        // by addDateHeader, throws IllegalArgumentException.
        if(o == null)
            return -1;
        if(o instanceof Date)
            return ((Date)o).getTime();
        else
            throw new IllegalArgumentException();
    }

    /**
     * A Date or Integer stored by setDateHeader or setIntHeader reads as null here rather than as
     * text.
     */
    public String getHeader(String name) {
        Object o = _headerTable.get(name);

        if(o == null)
            return null;
        else if(o instanceof Date || o instanceof Integer)
            return null;
        else if(o instanceof String)
            return (String)o;
        // Only a Vector can reach this line. Its first element is converted with toString, so a
        // Vector started by addDateHeader returns the Date's toString form.
        return ((Vector)o).elementAt(0).toString();
    }

    public Enumeration getHeaderNames() {
        // Lists every stored name in Hashtable enumeration order, which need not match the order
        // of the calls that set them.
        return _headerTable.keys();
    }

    /**
     * Lists the Vector built by the add*Header methods, or the single value set under the name.
     */
    public Enumeration getHeaders(String name) {
        Object o = _headerTable.get(name);

        if(o == null)
            return null;
        // A single value is wrapped in a one-element Vector so callers always get an Enumeration;
        // an absent name yields null rather than an empty one.
        return (o instanceof Vector ? (Vector)o : new Vector(Collections.singletonList(o))).elements();
    }

    public int getIntHeader(String name) {
        Object o = _headerTable.get(name);

        // Applies the same -1 rule for an absent header. A String, Date or Vector value throws
        // NumberFormatException instead of being parsed.
        if(o == null)
            return -1;
        else if(o instanceof Integer)
            return ((Integer)o).intValue();
        else
            throw new NumberFormatException();
    }

    public String getMethod() {
        return _method;
    }

    public void setMethod(String name) {
        _method = name;
    }

    public String getPathInfo() {
        return _pathInfo;
    }

    public void setPathInfo(String path) {
        _pathInfo = path;
    }

    public String getPathTranslated() {
        return _pathTranslated;
    }

    public void setPathTranslated(String path) {
        _pathTranslated = path;
    }

    public String getQueryString() {
        return _queryString;
    }

    public void setQueryString(String query) {
        _queryString = query;
    }

    public String getRemoteUser() {
        return _remoteUser;
    }

    public void setRemoteUser(String user) {
        _remoteUser = user;
    }

    public String getRequestedSessionId() {
        return _sessionId;
    }

    public void setRequestedSessionId(String id) {
        _sessionId = id;
    }

    public String getRequestURI() {
        return _requestUri;
    }

    public void setRequestURI(String uri) {
        _requestUri = uri;
    }

    public StringBuffer getRequestURL() {
        return _requestUrl;
    }

    public void setRequestURL(StringBuffer url) {
        _requestUrl = url;
    }

    public String getServletPath() {
        return _servletPath;
    }

    public void setServletPath(String path) {
        _servletPath = path;
    }

    public HttpSession getSession(boolean create) {
        // The create flag is not consulted; the one stored session is returned, and it is whatever
        // setHttpSessionAdapter last stored.
        return _session;
    }

    public HttpSession getSession() {
        return _session;
    }

    public Principal getUserPrincipal() {
        return _principal;
    }

    public void setUserPrincipal(Principal principal) {
        _principal = principal;
    }

    public boolean isRequestedSessionIdFromCookie() {
        return _sessionIdFromCookie;
    }

    public void setRequestedSessionIdFromCookie(boolean b) {
        _sessionIdFromCookie = b;
    }

    /**
     * Both spellings read the single flag that setRequestedSessionIdFromURL sets.
     */
    public boolean isRequestedSessionIdFromUrl() {
        return _sessionIdFromURL;
    }

    public boolean isRequestedSessionIdFromURL() {
        return _sessionIdFromURL;
    }

    public void setRequestedSessionIdFromURL(boolean b) {
        _sessionIdFromURL = b;
    }

    public boolean isRequestedSessionIdValid() {
        return _sessionIdValid;
    }

    public void setRequestedSessionIdValid(boolean b) {
        _sessionIdValid = b;
    }

    public boolean isUserInRole(String role) {
        return _userRoleTable.get(role) != null;
    }

    public void setUserInRole(String role) {
        // Hashtable rejects null values, so an empty string serves as the marker; isUserInRole
        // only checks whether the key is present.
        _userRoleTable.put(role, "");
    }

    public void setHttpSessionAdapter(HttpSessionAdapter session) {
        _session = session;
    }

    /* In javax.servlet.ServletRequest */

    public Object getAttribute(String name) {
        return _attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        return _attributes.keys();
    }

    public String getCharacterEncoding() {
        return _charEncode;
    }

    public int getContentLength() {
        return _contentLength;
    }

    public void setContentLength(int len) {
        _contentLength = len;
    }

    public String getContentType() {
        return _contentType;
    }

    public void setContentType(String type) {
        _contentType = type;
    }

    public ServletInputStream getInputStream() {
        // Have not implemented.
        return null;
    }

    public Locale getLocale() {
        // Always Locale.US whatever headers were set; getLocales returns just this one locale.
        return Locale.US;
    }

    public Enumeration getLocales() {
        Vector v = new Vector();
        v.addElement(Locale.US);
        return v.elements();
    }

    public String getParameter(String name) {
        // Returns the first value, so a name stored as {null} by addParameter(name, null) yields
        // null just like a missing name.
        String[] array = getParameterValues(name);
        if(array == null || array.length == 0)
            return null;
        return array[0];
    }

    public Map getParameterMap() {
        // Returns the live table of String[] values rather than a copy, so changes made through it
        // show up in the other parameter getters.
        return _parameters;
    }

    public Enumeration getParameterNames() {
        return _parameters.keys();
    }

    public String[] getParameterValues(String name) {
        // An empty array is reported as null, the same as an absent name.
        String[] value = (String[])_parameters.get(name);
        if(value == null || value.length == 0)
            return null;
        return value;
    }

    public String getProtocol() {
        return _protocol;
    }

    public void setProtocol(String protocol) {
        _protocol = protocol;
    }

    public BufferedReader getReader() {
        // Have not implemented.
        return null;
    }

    public String getRealPath(String path) {
        // Have not implemented.
        return null;
    }

    public String getRemoteAddr() {
        return _remoteAddr;
    }

    public void setRemoteAddr(String addr) {
        _remoteAddr = addr;
    }

    public String getRemoteHost() {
        return _remoteHost;
    }

    public void setRemoteHost(String host) {
        _remoteHost = host;
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        // Remembered for getRequestDispatcherName, so a test can see which path the code asked
        // for; the last call wins.
        _dispatcherName = path;
        // forward and include do nothing, so no target runs and this dispatcher leaves the request
        // and response untouched.
        return new RequestDispatcher() {
            public void forward(ServletRequest request, ServletResponse response) {}
            public void include(ServletRequest request, ServletResponse response) {}
        };
    }

    public String getRequestDispatcherName() {
        return _dispatcherName;
    }

    public String getScheme() {
        return _scheme;
    }

    public void setScheme(String scheme) {
        _scheme = scheme;
    }

    public String getServerName() {
        return _serverName;
    }

    public void setServerName(String name) {
        _serverName = name;
    }

    public int getServerPort() {
        return _serverPort;
    }

    public void setServerPort(int port) {
        _serverPort = port;
    }

    public boolean isSecure() {
        return _isSecure;
    }

    public void setSecure(boolean secure) {
        _isSecure = secure;
    }

    public void removeAttribute(String name) {
        _attributes.remove(name);
    }

    public void setAttribute(String name, Object o) {
        // Null removes, matching ServletRequest's rule that setting a null attribute is the same
        // as removeAttribute.
        if(o == null)
            _attributes.remove(name);
        else
            _attributes.put(name, o);
    }

    public void setCharacterEncoding(String env) {
        _charEncode = env;
    }

    public void addParameter(String param, String value){
        // Wraps the single value in a one-element array, replacing any values already stored for
        // the name.
        this.addParameterValues(param, new String[] { value });
    }

    public void addParameterValues(String param, String[] value) {
        // Both the name and the array must be non-null, because Hashtable.put throws
        // NullPointerException for either.
        _parameters.put(param, value);
    }

    public int getRemotePort() {
        return _remotePort;
    }

    public void setRemotePaort(int port) {
        _remotePort = port;
    }

    public String getLocalName() {
        return _localName;
    }

    public void setLocalName(String name) {
        _localName = name;
    }

    public String getLocalAddr() {
        return _localAddr;
    }

    public void setLocalAddr(String addr) {
        _localAddr = addr;
    }

    public int getLocalPort() {
        return _localPort;
    }

    public void setLocalPort(int port) {
        _localPort = port;
    }
}
