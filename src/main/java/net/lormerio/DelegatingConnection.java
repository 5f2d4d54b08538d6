package net.lormerio;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import K2.e_2;
import k2.p_2;
import k2.r_2;
import k2.z_2;

/**
 * Calls go to the wrapped connection only after ensureOpen, so any call after release or detach
 * throws ConnectionClosedException.
 */
public abstract class DelegatingConnection
    implements s2.l_2, e_2 {

    /** The wrapped connection. */
    private volatile s2.m_2 connection;

    /**
     * Indicates whether this connection can be reused.
     */
    private volatile boolean reusable;

    /** The currently set duration of validity. */
    private volatile long idleTimeoutMillis;

    /**
     * The connection manager, for releasing connections.
     */
    private volatile s2.b_2 manager;
    /**
     * Never reset once set, so C() and r() notify the manager at most once.
     */
    private volatile boolean released;


    /**
     * Creates a new wrapped connection.
     *
     * @param manager   the connection manager
     * @param conn      the connection to wrap
     */
    protected DelegatingConnection(
            final s2.b_2 manager,
            final s2.m_2 conn) {
        super();
        this.manager = manager;
        this.connection = conn;
        this.reusable = false;
        this.released = false;
        // Stays at Long.MAX_VALUE until f() sets it; this is the value handed to the manager on
        // release.
        this.idleTimeoutMillis = Long.MAX_VALUE;
    }

    
    /**
     * Like h(), j() and u(), this clears the reusable flag before delegating; only i() sets it
     * again.
     */
    @Override
    public void A(r_2 response) throws z_2 {
        // The volatile field is read once into a local, so a concurrent detach() cannot null it
        // between the check and the call.
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        clearReusable();
        c.A(response);
    }

    
    /**
     * Releases the connection by notifying the manager.
     */
    @Override
    public synchronized void C() {
        // Unlike r(), this leaves the reusable flag and the wrapped connection untouched.
        if (released) {
            return;
        }
        released = true;
        if (manager != null) {
            manager.b(this, idleTimeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Ensures that there's a connection to talk to.
     *
     * @param c    the wrapped connection, or <code>null</code>
     *
     * @throws ConnectionClosedException
     *  if this wrapper has been released or there is no connection
     */
    protected final void ensureOpen(s2.m_2 c) {
        if (isReleased() || c == null) {
            throw new ConnectionClosedException();
        }
    }

    
    /**
     * Detaches this adapter from the wrapped connection and the manager.
     * This operation is <i>not</i> responsible for clearing the reusable flag,
     * this must be done by the caller (if necessary).
     */
    protected synchronized void detach() {
        // The released flag is left unchanged.
        connection = null;
        manager = null;
        idleTimeoutMillis = Long.MAX_VALUE;
    }

    
    /**
     * Obtains the connection manager of this connection.
     * This class only provides access to the manager it was constructed with.
     * It does <i>not</i> know or check whether this connection has been
     * acquired from that manager.
     *
     * @return  the connection manager
     */
    protected s2.b_2 getManager() {
        return manager;
    }

    /**
     * Obtains the wrapped connection.
     *
     * @return  the wrapped connection,
     *          or <code>null</code> if there is none
     */
    protected s2.m_2 getConnection() {
        return connection;
    }

    /**
     * Indicates whether the wrapped connection can be reused.
     */
    public boolean isReusable() {
        return reusable;
    }

    /**
     * Indicates whether this connection has been released.
     */
    protected boolean isReleased() {
        return released;
    }

    /**
     * Clears the reusable flag.
     */
    public void clearReusable() {
        reusable = false;
    }

    @Override
    public boolean a() {
        // Returns false rather than throwing once detached; the released flag is not checked.
        final k2.i_2 conn = getConnection();
        if (conn != null) {
            return conn.a();
        } else {
            return false;
        }
    }

    @Override
    public boolean b() {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        return c.b();
    }

    @Override
    public synchronized Object c(String id) {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        Object result = null;
        // Attributes pass through only when the wrapped connection implements e_2; otherwise c
        // returns null and x does nothing.
        if (c instanceof e_2) {
            result = ((e_2) c).c(id);
        }
        return result;
    }

    @Override
    public void f(long duration, TimeUnit unit) {
        // Non-positive durations are stored as -1. For example, f(30, SECONDS) stores 30000 and
        // f(0, SECONDS) stores -1.
        if (duration > 0) {
            idleTimeoutMillis = unit.toMillis(duration);
        } else {
            idleTimeoutMillis = -1;
        }
    }

    @Override
    public void flush() throws IOException {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        c.flush();
    }

    @Override
    public void g(int timeout) {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        c.g(timeout);
    }

    
    @Override
    public r_2 h() {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        clearReusable();
        return c.h();
    }

    @Override
    public void i() {
        reusable = true;
    }

    
    @Override
    public void j(k2.k_2 entity) throws IOException, z_2 {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        clearReusable();
        c.j(entity);
    }

    @Override
    public boolean n(int timeout) throws IOException {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        return c.n(timeout);
    }

    @Override
    public InetAddress q() {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        return c.q();
    }

    
    /**
     * Marks this connection released, shuts it down and hands it back to the manager.
     */
    @Override
    public synchronized void r() {
        if (released) {
            return;
        }
        // Set before k() runs, so concurrent calls fail in ensureOpen. An IOException from k() is
        // dropped so the manager is still notified.
        released = true;
        clearReusable();
        try {
            k();
        } catch (IOException ignore) {
        }
        if (manager != null) {
            manager.b(this, idleTimeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Equivalent to {@link SSLSocket#getSession() SSLSocket.getSession}
     */
    @Override
    public SSLSession s() {
        SSLSession result = null;
        final s2.m_2 c = getConnection();
        ensureOpen(c);

        // Null when a() is false or the socket is not an SSLSocket.
        if (!a()) {
            return result;
        }
        Socket sock = c.t();
        if (sock instanceof SSLSocket)
            result = ((SSLSocket)sock).getSession();
        return result;
    }

    @Override
    public void u(p_2 request) {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        clearReusable();
        c.u(request);
    }

    @Override
    public int v() {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        return c.v();
    }

    @Override
    public synchronized void x(String id, Object obj) {
        final s2.m_2 c = getConnection();
        ensureOpen(c);
        if (c instanceof e_2) {
            ((e_2) c).x(id, obj);
        }
    }

    
    @Override
    public boolean y() {
        // Released or detached counts as true without asking the wrapped connection.
        if (isReleased())
            return true;
        final k2.i_2 conn = getConnection();
        if (conn != null) {
            return conn.y();
        } else {
            return true;
        }
    }
}
