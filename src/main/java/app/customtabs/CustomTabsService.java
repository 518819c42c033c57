/*
 * Client side of the Custom Tabs service interface. asInterface turns a bound IBinder into a
 * CustomTabsService. It returns the local object when the binder lives in the same process, and
 * otherwise wraps the binder in a proxy. The proxy sends warmup and newSession as transactions 2
 * and 3. Each proxy call writes the descriptor token and its argument, blocks in transact,
 * rethrows any remote exception, then decodes an int reply as a boolean.
 */
package app.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {
    abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {
        /**
         * Returns null for a null binder, so callers must check the result before use.
         */
        public static CustomTabsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result only comes from a binder in this process that was attached under
            // the same descriptor; remote binders fall through to the proxy.
            IInterface iInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (iInterface != null && iInterface instanceof CustomTabsService) {
                return (CustomTabsService) iInterface;
            }
            return new CustomTabsServiceProxy(binder);
        }

        private static class CustomTabsServiceProxy implements CustomTabsService {
            private IBinder remote;

            CustomTabsServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean warmup(long flags)
                    throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // If transact or readException throws, the exception propagates and this default
                // is never returned; the finally block still recycles both parcels.
                boolean returnValue = false;
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    // Flags 0 makes the call synchronous, so the reply parcel is filled before
                    // transact returns.
                    remote.transact(2, data, reply, 0);
                    // The remote side writes its exception status before the result, so this must
                    // be read first; it rethrows any exception the service reported.
                    reply.readException();
                    returnValue = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            @Override
            public boolean newSession(CustomTabsCallback callback)
                    throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean returnValue = false;
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback's binder is passed so the service can call back into this
                    // process; a null callback is sent as a null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    returnValue = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }
        }
    }

    boolean warmup(long flags) throws android.os.RemoteException;

    boolean newSession(CustomTabsCallback callback) throws android.os.RemoteException;
}
