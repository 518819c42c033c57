/*
 * Binder interface for passing an int result code and an optional Bundle to a receiver, possibly
 * in another process. The stub accepts transaction 1 and calls onReceiveResult. asInterface
 * returns the local stub or wraps a remote binder in a proxy. The proxy sends the call one-way,
 * and when transact reports failure it falls back to the static default implementation, if one has
 * been assigned.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultReceiverCallback extends IInterface {
    abstract class ResultReceiverCallbackStub extends Binder implements ResultReceiverCallback {
        public ResultReceiverCallbackStub() {
            // Attaching under the descriptor is what lets asInterface find this stub locally
            // instead of wrapping it in a proxy.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * Null binders map to null; same-process binders return the stub itself, and anything else
         * gets a new proxy.
         */
        public static ResultReceiverCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iInterface != null && iInterface instanceof ResultReceiverCallback) {
                return (ResultReceiverCallback) iInterface;
            }
            return new ResultReceiverCallbackProxy(binder);
        }

        /**
         * Returns the proxy's static defaultImpl, which stays null until something assigns it, in
         * which case failed sends are simply dropped.
         */
        public static ResultReceiverCallback getDefaultImpl() {
            return ResultReceiverCallbackProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                }
                // Code 1 reads an int result code, then an int flag; a nonzero flag means a Bundle
                // follows.
                case 1: {
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int arg0 = data.readInt();
                    Bundle arg1;
                    if (0 != data.readInt()) {
                        arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }
                    onReceiveResult(arg0, arg1);
                    // No writeNoException here because the call is one-way and the sender passes
                    // no reply parcel.
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ResultReceiverCallbackProxy implements ResultReceiverCallback {
            private IBinder remote;

            /**
             * Shared by every proxy instance, since it is static.
             */
            public static ResultReceiverCallback defaultImpl;

            ResultReceiverCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    _data.writeInt(resultCode);
                    // Writes the same flag-then-Bundle layout the stub reads back: 1 followed by
                    // the Bundle, or just 0 for null.
                    if (resultData != null) {
                        _data.writeInt(1);
                        resultData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY means transact does not wait for the receiver to finish, and the
                    // reply parcel is null.
                    boolean _status = remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status) {
                        // The fallback runs only when transact returned false and a default is
                        // set; otherwise the failed result is silently lost.
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onReceiveResult(resultCode, resultData);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }


    }

    void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException;
}
