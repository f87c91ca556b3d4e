/*
 * Checks that the proxy wraps the binder it was given, that the parcel it hands out already
 * carries the interface token, and that transact forwards the code and returns the reply
 * positioned on its payload.
 */
package app.account;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkAccountServiceProxyTest {
    static final String TOKEN = "com.google.android.gms.auth.account.IWorkAccountService";

    static class Service extends Binder {
        int code;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            // enforceInterface throws unless obtainData wrote this token first, so the call
            // passing proves the header.
            data.enforceInterface(TOKEN);
            reply.writeNoException();
            // The reply echoes the first string of the request after a no-exception status; the
            // test can read that string at once only if transact has already consumed the status.
            reply.writeString(data.readString());
            return true;
        }
    }

    @Test
    public void transactionsCarryInterfaceTokenToGivenBinder() throws Exception {
        Service service = new Service();
        WorkAccountServiceProxy proxy = new WorkAccountServiceProxy(service);
        assertSame(service, proxy.asBinder());
        Parcel data = proxy.obtainData();
        data.writeString("work@example.com");
        Parcel reply = proxy.transact(2, data);
        assertEquals(2, service.code);
        assertEquals("work@example.com", reply.readString());
        reply.recycle();
    }
}
