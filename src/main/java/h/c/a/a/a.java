package h.c.a.a;

import android.content.Context;
import android.os.RemoteException;

public abstract class a {


    public static b b(Context context) {
        return new b(context);
    }

    public abstract void c(c listener);
    public abstract d a() throws RemoteException;
    public abstract void endConnection();

    public static final class b {

        private final Context a;

        private b(final Context context) {
            a = context;
        }

        public a a() {
            Context context = a;
            // The context is checked when a() is called, not in the constructor, so b(null) itself
            // does not fail.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }

            // Refers to the class b in package h.c.a.a, not to the nested builder class also named
            // b.
            return new h.c.a.a.b(context);
        }
    }
}
