package h.c.a.a;

/**
 * State listener of the install referrer client: a(code) when the connection is set up (0 is
 * OK), b() when the service disconnects.
 */
public interface c {
    void a(int code);

    void b();
}
