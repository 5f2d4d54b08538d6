package net.lormerio;

import java.io.IOException;

import D2.b_2;
import J2.d_2;
import K2.e_2;
import k2.m_2;

/**
 * Route calls go through ensureRoute, so like the connection calls they throw
 * ConnectionClosedException after release or detach.
 */
public abstract class RoutedConnection
    extends DelegatingConnection {

    /** The entry that holds the wrapped connection. */
    protected volatile b_2 route;


    /**
     * Creates a new wrapped connection.
     *
     * @param manager   the connection manager
     * @param route     the entry holding the connection to wrap
     */
    protected RoutedConnection(final s2.b_2 manager,
                               final b_2 route) {
        // The wrapped connection is the route's b field, so a null route fails here with
        // NullPointerException.
        super(manager, route.b);
        this.route = route;
    }

    /**
     * Detaches this adapter from the entry, the wrapped connection and the manager.
     * This operation is <i>not</i> responsible for clearing the reusable flag,
     * this must be done by the caller (if necessary).
     */
    @Override
    protected synchronized void detach() {
        route = null;
        super.detach();
    }

    
    /**
     * Ensures that there's a route assigned here.
     *
     * @param route   the route, or <code>null</code> if there is none
     *
     * @throws ConnectionClosedException
     *  if this wrapper has been released or there is no route
     */
    protected void ensureRoute(b_2 route) {
        if (isReleased() || route == null) {
            throw new ConnectionClosedException();
        }
    }

    
    /**
     * Obtains the currently route.
     *
     * @return  the route this connection is currently routed,
     *          or <code>null</code> if there is none
     */
    protected b_2 getRoute() {
        return route;
    }

    /**
     * Shuts down the route, if any, and then closes the wrapped connection, if any.
     */
    @Override
    public void close()
    {
		// Neither step calls ensureRoute, and each skips null, so close() also works after release
		// or detach.
		b_2 route = getRoute();
		if (route != null)
			route.d();
		
		final k2.i_2 conn = getConnection();
		if (conn != null) {
			conn.close();
		}
    }

    @Override
    public u2.b_2 d() {
        b_2 route = getRoute();
        ensureRoute(route);
        // Null when route.e is null.
        return route.e == null ? null : route.e.m(); 
    }

    @Override
    public void e(
            final e_2 context,
            final d_2 params)
        throws IOException {
        b_2 route = getRoute();
        ensureRoute(route);
        route.a(context, params);
    }

    @Override
    public void k() throws IOException {
        // Same order as close(), but calls k() on the connection; r() in the parent calls this and
        // ignores its IOException.
        b_2 route = getRoute();
        if (route != null)
            route.d();
        final k2.i_2 conn = getConnection(); 
        if (conn != null)
            conn.k();
    }

    @Override
    public void m(u2.b_2 tlsSession, e_2 context, d_2 params) {
        b_2 route = getRoute();
        ensureRoute(route);
        route.b(tlsSession, context, params);
    }

    @Override
    public void p(boolean secure, d_2 params) {
        b_2 route = getRoute();
        ensureRoute(route);
        route.f(secure, params);
    }

    @Override
    public void w(m_2 r, boolean hasEntity, d_2 params) {
        b_2 route = getRoute();
        ensureRoute(route);
        route.e(r, hasEntity, params);
    }

    @Override
    public void z(Object obj) {
        b_2 route = getRoute();
        ensureRoute(route);
        route.c(obj);
    }

}
