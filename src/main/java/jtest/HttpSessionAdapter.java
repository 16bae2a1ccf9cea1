/*
 * Stands in for an HTTP session, keeping attributes in a Hashtable and the times, id, new flag and
 * timeout in plain fields set through setters. invalidate sets a one-way flag, after which the
 * attribute methods, getCreationTime, isNew and a second invalidate throw IllegalStateException.
 * getId, getLastAccessedTime and the other plain getters keep answering after invalidation. The
 * legacy value methods delegate to the attribute methods and follow the same rules.
 */
package jtest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class HttpSessionAdapter implements HttpSession {

    /**
     * Timeout returned by getMaxInactiveInterval until setMaxInactiveInterval changes it; nothing
     * here expires the session.
     */
    private int _interval = 30;
    private Hashtable _attributes;
    private ServletContextAdapter _context;
    private long _creationTime;
    private String _id;
    private long _lastAccessTime;
    private boolean _invalidate;
    private boolean _new;

    public HttpSessionAdapter() {
        // Calls the two-array constructor with null arrays, so the session gets a new
        // ServletContextAdapter and no attributes.
        this(null, null);
    }

    public HttpSessionAdapter(String[] attribute_name, Object[] attribute_value) {
        this(new ServletContextAdapter(), attribute_name, attribute_value);
    }

    public HttpSessionAdapter(ServletContextAdapter context,
                         String[] attribute_name, Object[] attribute_value) {
        _context = context;
        _attributes = new Hashtable();
        // Times start at 0 and the id at null until their setters are called, and the session
        // reports itself new until setNew(false).
        _creationTime = 0;
        _lastAccessTime = 0;
        _id = null;
        _new = true;
        _invalidate = false;

        // Pairs names and values by index; a name with no value or a null value leaves no entry,
        // because setAttribute removes on null.
        for(int i=0; attribute_name != null && i<attribute_name.length; i++) {
            if(attribute_name[i] != null) {
                if(attribute_value != null && i<attribute_value.length)
                    this.setAttribute(attribute_name[i], attribute_value[i]);
                else
                    this.setAttribute(attribute_name[i], null);
            }
        }
    }

    public final void setServletContextAdapter(ServletContextAdapter context) {
        _context = context;
    }

    /* In javax.servlet.http.HttpSession */  
    public Object getAttribute(String name) {
        if(_invalidate)
            throw new IllegalStateException();
        return _attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        if(_invalidate)
            throw new IllegalStateException();
        return _attributes.keys();
    }

    public long getCreationTime() {
        if(_invalidate)
            throw new IllegalStateException();
        return _creationTime;
    }

    public void setCreateTime(long l) {
        _creationTime = l;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public long getLastAccessedTime() {
        return _lastAccessTime;
    }

    public void setLastAccessTime(long l) {
        _lastAccessTime = l;
    }

    public int getMaxInactiveInterval() {
        return _interval;
    }

    public ServletContext getServletContext() {
        return _context;
    }

    public HttpSessionContext getSessionContext() {
        return null;
    }

    public Object getValue(String name) {
        return getAttribute(name);
    }

    public String[] getValueNames() {
        Enumeration e = getAttributeNames();
        Vector v = new Vector();
        while(e.hasMoreElements())
            v.addElement(e.nextElement());
        // The names copied here are Strings, since only setAttribute's String keys enter the
        // table.
        return (String[])v.toArray(new String[v.size()]);
    }

    public void invalidate() {
        if(_invalidate)
            throw new IllegalStateException();
        // No method here clears the flag, so an invalidated session stays unusable.
        _invalidate = true;
    }

    public boolean isNew() {
        if(_invalidate)
            throw new IllegalStateException();
        return _new;
    }

    public void setNew(boolean isnew) {
        _new = isnew;
    }

    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        if(_invalidate)
            throw new IllegalStateException();
        _attributes.remove(name);
    }

    public void removeValue(String name) {
        removeAttribute(name);
    }

    public void setAttribute(String name, Object value) {
        if(_invalidate)
            throw new IllegalStateException();
        // Null removes, as HttpSession defines for setAttribute with a null value.
        if(value == null)
            _attributes.remove(name);
        else
            _attributes.put(name, value);
    }

    public void setMaxInactiveInterval(int interval) {
        _interval = interval;
    }
}
