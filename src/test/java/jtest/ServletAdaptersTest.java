/*
 * Drives an HttpServlet through the request, response, session and context adapters, then checks
 * each adapter alone. The single-adapter tests cover header forms, unchanged URL encoding, reset,
 * charset, commit rules, invalidated sessions, name and value arrays, and null attributes. Each
 * service call gets a fresh response, since a committed response refuses a second redirect or
 * error.
 */
package jtest;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

public class ServletAdaptersTest extends TestCase {

    /** A servlet as a user would test it. */
    public static class GreetingServlet extends HttpServlet {
        /**
         * Reads from every source an adapter offers (parameters, attributes, headers, cookies,
         * session and context) and writes the values space-separated into one line.
         */
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.setContentType("text/plain; charset=UTF-8");
            response.setStatus(201);
            response.setHeader("X-Greeting", "hello");
            response.addCookie(new Cookie("seen", "1"));
            // getParameterValues("tags").length counts the values of a multi-valued parameter, and
            // getHeader("X-Many") gives the first of its values.
            response.getWriter().print(request.getParameter("name") + " " + request.getParameterValues("tags").length
                + " " + request.getAttribute("role") + " " + request.getHeader("Accept") + " " + request.getHeader("X-Many")
                + " " + request.getCookies()[0].getValue() + " " + request.getSession().getAttribute("user")
                + " " + request.getSession().getServletContext().getInitParameter("mode"));
        }

        /**
         * Redirects when a to parameter is present; otherwise it sends error 403 with a message.
         */
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            if (request.getParameter("to") != null) {
                response.sendRedirect(request.getParameter("to"));
            } else {
                response.sendError(403, "denied");
            }
        }
    }

    public void testServletRunsWithTheAdapters() throws Exception {
        // The init parameter mode is read through the session's servlet context.
        ServletContextAdapter context = new ServletContextAdapter();
        context.addInitParameter("mode", "test");
        HttpSessionAdapter session = new HttpSessionAdapter(context, new String[] { "user" }, new Object[] { "ann" });
        // Names pair with values by index; tags holds a String array, so it becomes a two-valued
        // parameter.
        HttpServletRequestAdapter request = new HttpServletRequestAdapter(session,
            new String[] { "name", "tags" }, new Object[] { "bob", new String[] { "a", "b" } },
            new String[] { "role" }, new Object[] { "admin" });
        request.setHeader("Accept", "text/plain");
        request.addHeader("X-Many", "1");
        request.addHeader("X-Many", "2");
        request.addCookie(new Cookie("id", "42"));
        HttpServletResponseAdapter response = new HttpServletResponseAdapter();
        // The method is not set yet, so service dispatches to doGet.
        new GreetingServlet().service(request, response);
        // bob, 2 tags, role admin, Accept text/plain, the first X-Many value 1, cookie id 42,
        // session user ann and context mode test.
        assertEquals("bob 2 admin text/plain 1 42 ann test", response.getContent());
        assertEquals("text/plain; charset=UTF-8", response.getContentType());
        // The charset comes from the content type set in doGet.
        assertEquals("UTF-8", response.getCharacterEncoding());
        assertEquals(201, response.getStatus());
        assertEquals("hello", response.getHeader("X-Greeting"));
        assertEquals(response.getContent().length(), response.getContentLength());

        // POST sends the request to doPost; with no to parameter the answer is 403 denied.
        request.setMethod("POST");
        response = new HttpServletResponseAdapter();
        new GreetingServlet().service(request, response);
        assertEquals(403, response.getStatus());
        assertEquals("denied", response.getErrorMessage());
        // Adding to on the same request turns the next POST into a redirect to /next.
        request.addParameter("to", "/next");
        response = new HttpServletResponseAdapter();
        new GreetingServlet().service(request, response);
        assertEquals("/next", response.getRedirect());
    }

    public void testHeaderForms() {
        HttpServletRequestAdapter request = new HttpServletRequestAdapter();
        request.addHeader("X-Many", "1");
        request.addHeader("X-Many", "2");
        request.setDateHeader("Date", 1000L);
        request.setIntHeader("Count", 3);
        assertEquals("1", request.getHeader("X-Many"));
        // getHeader gave only the first value, while getHeaders lists both.
        assertEquals(2, Collections.list(request.getHeaders("X-Many")).size());
        assertEquals(1000L, request.getDateHeader("Date"));
        // A header set as a date is not returned by getHeader.
        assertNull(request.getHeader("Date"));
        assertEquals(3, request.getIntHeader("Count"));
        // An absent header gives -1 from getIntHeader.
        assertEquals(-1, request.getIntHeader("Absent"));
        try {
            // X-Many holds two values, and getIntHeader is expected to throw on it.
            request.getIntHeader("X-Many");
            fail();
        } catch (NumberFormatException expected) {
        }
        HttpServletResponseAdapter response = new HttpServletResponseAdapter();
        response.addIntHeader("Count", 1);
        response.addIntHeader("Count", 2);
        response.addDateHeader("Date", 5L);
        // On the response, the later of the two added int values is read back, 2.
        assertEquals(2, response.getIntHeader("Count"));
        assertEquals(5L, response.getDateHeader("Date"));
        assertTrue(response.containsHeader("Date"));
        // An absent date header gives -1 on the response too.
        assertEquals(-1L, response.getDateHeader("Absent"));
    }

    public void testHeaderSetThenAddedOrReadAsList() {
        HttpServletRequestAdapter request = new HttpServletRequestAdapter();
        request.addIntHeader("Count", 7);
        // An int header on the request reads back as its string form.
        assertEquals("7", request.getHeader("Count"));
        request.setHeader("Accept", "a");
        request.addHeader("Accept", "b");
        // addHeader after setHeader keeps both values, in order.
        assertEquals(Arrays.asList(new Object[] { "a", "b" }), Collections.list(request.getHeaders("Accept")));
        request.setHeader("Host", "h");
        assertEquals(Arrays.asList(new Object[] { "h" }), Collections.list(request.getHeaders("Host")));
        HttpServletResponseAdapter response = new HttpServletResponseAdapter();
        response.setIntHeader("Count", 1);
        response.addHeader("Count", "2");
        assertEquals("1", response.getHeader("Count"));
        // The response keeps each value in the form it was given: the Integer 1 from setIntHeader
        // and the String 2 from addHeader. getHeader gives the first of them as text.
        assertEquals(Arrays.asList(new Object[] { new Integer(1), "2" }), Collections.list(response.getHeaders("Count")));
        response.setHeader("Vary", "x");
        assertEquals(Arrays.asList(new Object[] { "x" }), Collections.list(response.getHeaders("Vary")));
    }

    public void testEncodedUrlsStayUnchanged() {
        HttpServletResponseAdapter response = new HttpServletResponseAdapter();
        // URLs come back as given, with port, query, relative path and space untouched.
        assertEquals("http://host:8080/a/b?c=d&e=f", response.encodeURL("http://host:8080/a/b?c=d&e=f"));
        assertEquals("../next page", response.encodeRedirectURL("../next page"));
    }

    public void testWriterWritesAfterReset() {
        HttpServletResponseAdapter response = new HttpServletResponseAdapter();
        PrintWriter writer = response.getWriter();
        writer.print("lost");
        response.setHeader("X", "y");
        // reset drops the earlier content and headers, but the writer fetched before it still
        // writes into the response.
        response.reset();
        writer.print("kept");
        assertEquals("kept", response.getContent());
        assertFalse(response.containsHeader("X"));
    }

    public void testCharsetComesFromTheContentType() {
        HttpServletResponseAdapter response = new HttpServletResponseAdapter();
        response.setContentType("text/html");
        // With no charset parameter the encoding defaults to ISO-8859-1.
        assertEquals("ISO-8859-1", response.getCharacterEncoding());
        response.setContentType("text/html; charset=UTF-16");
        assertEquals("UTF-16", response.getCharacterEncoding());
    }

    public void testCommittedResponseRefusesAnotherRedirectOrError() {
        HttpServletResponseAdapter response = new HttpServletResponseAdapter();
        // The first redirect commits the response, so the second throws IllegalStateException.
        response.sendRedirect("/a");
        try {
            response.sendRedirect("/b");
            fail();
        } catch (IllegalStateException expected) {
        }
        response = new HttpServletResponseAdapter();
        // flushBuffer commits the response, after which sendError and reset both throw.
        response.flushBuffer();
        try {
            response.sendError(500);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            response.reset();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    public void testInvalidatedSessionRefusesAttributes() {
        HttpSessionAdapter session = new HttpSessionAdapter();
        session.setId("s1");
        session.invalidate();
        // The id stays readable after invalidate, while attribute access and a second invalidate
        // throw.
        assertEquals("s1", session.getId());
        try {
            session.getAttribute("a");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            session.setAttribute("a", "b");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            session.invalidate();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    public void testConstructorNameAndValueArrays() {
        // Five names against four values: p gets 1, q gets two values, r gets a null value yet is
        // still a key, n gets an Integer that is left out of the parameter map, and the null name
        // has no value. A null attribute value array leaves no attributes.
        HttpServletRequestAdapter request = new HttpServletRequestAdapter(
            new String[] { "p", "q", "r", "n", null }, new Object[] { "1", new String[] { "x", "y" }, null, new Integer(1) },
            new String[] { "a" }, null);
        assertEquals("1", request.getParameter("p"));
        assertEquals(2, request.getParameterValues("q").length);
        assertNull(request.getParameter("r"));
        assertTrue(request.getParameterMap().containsKey("r"));
        assertFalse(request.getParameterMap().containsKey("n"));
        assertNull(request.getAttribute("a"));
        assertFalse(request.getAttributeNames().hasMoreElements());
        HttpSessionAdapter session = new HttpSessionAdapter(new String[] { "a", "b" }, new Object[] { "x" });
        assertEquals("x", session.getAttribute("a"));
        // b has no value at its index, so it reads as null.
        assertNull(session.getAttribute("b"));
    }

    public void testNullAttributeUnbinds() {
        HttpServletRequestAdapter request = new HttpServletRequestAdapter();
        request.setAttribute("a", "x");
        // Setting null removes the name, both on the request and on the session from getSession.
        request.setAttribute("a", null);
        assertFalse(request.getAttributeNames().hasMoreElements());
        HttpSessionAdapter session = (HttpSessionAdapter) request.getSession();
        session.setAttribute("a", "x");
        session.setAttribute("a", null);
        assertEquals(0, session.getValueNames().length);
    }

    public void testRequestRemembersDispatcherAndSessionIdSource() {
        HttpServletRequestAdapter request = new HttpServletRequestAdapter();
        request.getRequestDispatcher("/other");
        // getRequestDispatcher records the path it was asked for.
        assertEquals("/other", request.getRequestDispatcherName());
        request.setRequestedSessionIdFromURL(false);
        // Set through the URL form of the setter and read back through the older Url form.
        assertFalse(request.isRequestedSessionIdFromUrl());
    }
}
