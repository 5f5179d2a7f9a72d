package h.c.a.a;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * The install referrer client that a.b.a() builds, over the library's InstallReferrerClient.
 */
public class b extends a {

    private final InstallReferrerClient client;

    b(Context context) {
        client = InstallReferrerClient.newBuilder(context).build();
    }

    /**
     * Connects to the referrer service; the listener gets a(code) once set up, b() on a lost
     * connection.
     */
    @Override
    public void c(final c listener) {
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                listener.a(responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                listener.b();
            }
        });
    }

    @Override
    public d a() throws RemoteException {
        return new d(client.getInstallReferrer());
    }

    /**
     * Unbinds from the referrer service.
     */
    @Override
    public void endConnection() {
        client.endConnection();
    }
}
