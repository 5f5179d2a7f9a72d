package h.c.a.a;

import com.android.installreferrer.api.ReferrerDetails;

/**
 * Details read from the install referrer service.
 */
public class d {

    private final ReferrerDetails details;

    d(ReferrerDetails details) {
        this.details = details;
    }

    /**
     * The install referrer string.
     */
    public String a() {
        return details.getInstallReferrer();
    }
}
