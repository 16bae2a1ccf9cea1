/*
 * Records what servlet code writes to a response so a test can read it back. Headers go into a
 * table typed like the request adapter's, cookies into a list, and body text into an in-memory
 * byte buffer behind a PrintWriter. sendError, sendRedirect and flushBuffer mark the response
 * committed, after which further sendError, sendRedirect, reset and resetBuffer calls throw
 * IllegalStateException. getContent closes the writer and decodes the buffer, and getContentLength
 * falls back to that text's length when no length was set. The charset comes from
 * setCharacterEncoding, a charset parameter in setContentType, or the ISO-8859-1 default that
 * getCharacterEncoding fills in, and it affects only a writer created afterwards.
 */
package jtest;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class HttpServletResponseAdapter implements HttpServletResponse {
    
    private Vector _cookiesList;
    private Hashtable _headerTable;

    private String _errorMsg;
    private String _redirect;
    private int _status;
    private boolean _committed;
    private Locale _locale;

    public HttpServletResponseAdapter() {
        _writer = null;
        _contentLength = -1;
        _locale = Locale.US;
        _cookiesList = new Vector();
        _headerTable = new Hashtable();
        _committed = false;
    }


    public void addCookie(Cookie cookie) {
        _cookiesList.addElement(cookie);
    }

    public void addDateHeader(String name, long date) {
        // Unlike addHeader, this method and addIntHeader replace any earlier value under the name
        // instead of collecting a list.
        _headerTable.put(name, new Date(date));
    }

    public void addHeader(String name, String value) {
        if(_headerTable.get(name) == null) {
            Vector v = new Vector();
            v.addElement(value);
            _headerTable.put(name, v);
        }
        else {
            Object o = _headerTable.get(name);
            // An earlier single value is wrapped so it stays first in the new Vector, ahead of the
            // value being added.
            Vector v = o instanceof Vector ? (Vector)o : new Vector(Collections.singletonList(o));
            v.addElement(value);
            _headerTable.put(name, v);
        }
    }

    public void addIntHeader(String name, int value) {
        _headerTable.put(name, new Integer(value));
    }

    public boolean containsHeader(String name) {
        // True for any stored value, whichever setter or adder put it there.
        return _headerTable.get(name) != null;
    }

    public long getDateHeader(String name) {
        Object o = _headerTable.get(name);

        if(o == null)
            return -1;
        if(o instanceof Date)
            return ((Date)o).getTime();
        else
            throw new IllegalArgumentException();
    }

    public String getHeader(String name) {
        Object o = _headerTable.get(name);

        if(o == null)
            return null;
        else if(o instanceof Date || o instanceof Integer)
            return null;
        else if(o instanceof String)
            return (String)o;
        // Only a Vector reaches this line, and its first element is returned as text.
        return ((Vector)o).elementAt(0).toString();
    }

    /**
     * Takes the first key in Hashtable enumeration order, so with several headers the one returned
     * does not follow the order they were set. Example: after setHeader("X","1") alone it returns
     * "X=1"; a Vector value prints in list form, such as "X=[1, 2]".
     */
    public String getHeader() {
        Enumeration keys = _headerTable.keys();

        if(keys.hasMoreElements() == false)
            return null;

        String key = (String)keys.nextElement();

        Object value = _headerTable.get(key);
        return new StringBuffer().append(key).append('=').append(value.toString()).toString();
    }

    public Enumeration getHeaderNames() {
        return _headerTable.keys();
    }

    public Enumeration getHeaders(String name) {
        Object o = _headerTable.get(name);

        if(o == null)
            return null;
        return (o instanceof Vector ? (Vector)o : new Vector(Collections.singletonList(o))).elements();
    }

    public int getIntHeader(String name) {
        Object o = _headerTable.get(name);

        if(o == null)
            return -1;
        else if(o instanceof Integer)
            return ((Integer)o).intValue();
        else
            throw new NumberFormatException();
    }
    public String encodeRedirectURL(String url) {
        return encodeURL(url);
    }

    public String encodeRedirectUrl(String url) {
        return encodeRedirectURL(url);
    }

    public String encodeURL(String url) {
        return url;
    }

    public String encodeUrl(String url) {
        return encodeURL(url);
    }

    public int getError() {
        // Reads the same field as getStatus, so setStatus also changes what getError reports.
        return _status;
    }

    public String getErrorMessage() {
        return _errorMsg;
    }

    public void sendError(int sc) {
        // Only the first of sendError and sendRedirect succeeds; any later call throws because the
        // first one committed the response.
        if(isCommitted())
            throw new IllegalStateException();
        _status = sc;
        _committed = true;
    }

    public void sendError(int sc, String msg) {
        if(isCommitted())
            throw new IllegalStateException();
        _status = sc;
        _errorMsg = msg;
        _committed = true;
    }

    public void sendRedirect(String location) {
        if(isCommitted())
            throw new IllegalStateException();
        // The location is stored as given, and the status is left unchanged.
        _redirect = location;
        _committed = true;
    }

    public String getRedirect() {
        return _redirect;
    }


    public void setDateHeader(String name, long date) {
        _headerTable.put(name, new Date(date));
    }

    public void setHeader(String name, String value) {
        _headerTable.put(name, value);
    }

    public void setIntHeader(String name, int value) {
        _headerTable.put(name, new Integer(value));
    }

    public void setStatus(int sc) {
        _status = sc;
    }

    public void setStatus(int sc, String sm) {
        // The message argument is dropped, and only the code is kept.
        _status = sc;
    }

    public int getStatus() {
        return _status;
    }

    public void flushBuffer() {
        // Nothing is written anywhere; the call only commits, which then blocks reset,
        // resetBuffer, sendError and sendRedirect.
        _committed = true;
    }

    public int getBufferSize() {
        return _bufferSize;
    }

    public String getCharacterEncoding() {
        // The default is stored lazily, so if this runs before getWriter, the writer encodes in
        // ISO-8859-1 rather than the platform default.
        if(_charSet == null)
             _charSet = "ISO-8859-1";
        return _charSet;
    }

    public Locale getLocale() {
        return _locale;
    }

    public ServletOutputStream getOutputStream() {
        return null;
    }

    public PrintWriter getWriter() {
        try {
            if(_writer == null) {
                // A new buffer replaces the constructor's one, or the one left after getContent,
                // so text is collected only from the writer created here onward.
                _buffer = new ByteArrayOutputStream();
                OutputStreamWriter osw;
                // The charset is read only here, so setContentType or setCharacterEncoding after
                // the first getWriter call leaves the existing writer's encoding unchanged.
                if(_charSet != null) {
                    try {
                        osw = new OutputStreamWriter(_buffer, _charSet);
                    }
                    catch(UnsupportedEncodingException e) {
                        // An unknown charset name falls back to the platform default with a
                        // warning on standard output instead of failing.
                        System.out.println("Warning: unsupported: "+_charSet);
                        osw = new OutputStreamWriter(_buffer);
                    }
                }
                else {
                    osw = new OutputStreamWriter(_buffer);
                }
                _writer = new PrintWriter(osw);
            }
        }
        catch(Exception e) {
                e.printStackTrace();
        }

        return _writer;
    }


    public boolean isCommitted() {
        return _committed;
    }

    public void reset() {
        if(_committed == false) {
            resetBuffer();
            // Only the body and headers are cleared; cookies, status, error message and redirect
            // are kept.
            _headerTable = new Hashtable();
        }
        else
            throw new IllegalStateException();
    }

    public void resetBuffer() {
        if(_committed == false) {
            // The writer keeps writing into the same buffer, emptied after its pending characters.
            if(_writer != null)
                _writer.flush();
            _buffer.reset();
        }
        else
            throw new IllegalStateException();
    }

    public void setBufferSize(int size) {
        _bufferSize = size;
    }

    public void setContentLength(int len) {
        // remembered so getContentLength returns the last set value
        _setContentLengthCalled = true;
        _contentLength = len;
    }

    public void setContentType(String type) {
        _contentType = type;
        // Example: for "text/html; charset=UTF-8" the search finds "charset", then the '=' after
        // it, and stores "UTF-8". A type without "charset", or with no '=' after it, leaves the
        // current charset as it was.
        int index = type.indexOf("charset");
        if(index == -1)
            return;
        index = type.indexOf('=', index);
        if(index == -1)
            return;
        _charSet = type.substring(index+1, type.length());
    }

    public void setLocale(Locale loc) {
        _locale = loc;
    }

    public void setCharacterEncoding(String char_set) {
        _charSet = char_set;
    }

    public String getContent(){
        if(_writer != null){
            // Closing flushes the encoder into the buffer, and nulling the field makes the next
            // getWriter start a new buffer, so later writes are not appended to what is read here.
            _writer.close();
            _writer = null;
        }
        // Returns "" when no buffer exists. Otherwise ByteArrayOutputStream.toString decodes the
        // bytes with the platform default charset, not with _charSet.
        if(_buffer == null)
            return "";
        else
            return _buffer.toString();
    }

    public String getContentType(){
        return _contentType;
    }

    public int getContentLength(){
        // Without a set length, this counts characters of the decoded text rather than bytes, and
        // it closes the current writer through getContent.
        if(_setContentLengthCalled == true)
            return _contentLength;
        else
            return getContent().length();
    }

    /**
     * Starts as an empty string rather than null, so getContentType returns "" until a type is
     * set.
     */
    private String _contentType = "";
    private String _charSet;
    private int _contentLength;
    private int _bufferSize;
    private PrintWriter _writer;
    /**
     * Created up front so resetBuffer and getContent work before any getWriter call.
     */
    private ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
    private boolean _setContentLengthCalled;
}
