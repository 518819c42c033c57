/*
 * Receives Custom Tabs callback calls that arrive as Binder transactions and hands each one to one
 * of five abstract callback methods. The stub registers itself under the descriptor string. Its
 * onTransact reads each transaction code's arguments in the order the sender wrote them, then
 * calls the matching method. Optional Bundle and Uri arguments are preceded by an int flag, where
 * zero means null and no object bytes follow.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsCallback extends IInterface {
    /**
     * Concrete subclasses supply the five callback methods; the stub only unpacks incoming
     * transactions and writes the success status back.
     */
    abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {
        public CustomTabsCallbackStub() {
            // Binding the descriptor lets queryLocalInterface with the same string return this
            // object directly when caller and callee share a process.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Descriptor queries are answered with the descriptor string so a caller can check
                // which interface the binder speaks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                }
                // Code 2 carries an int event followed by a flagged Bundle; for example a flag of
                // 0 yields extras == null and nothing more is read.
                case 2: {
                    // enforceInterface checks the interface token the caller wrote first and
                    // throws SecurityException on a mismatch, before any argument is read.
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int arg0 = data.readInt();
                    Bundle arg1;
                    if (0 != data.readInt()) {
                        arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }
                    onNavigationEvent(arg0, arg1);
                    // The caller's readException needs this success marker in the reply; without
                    // it the caller would read the reply out of step.
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String arg0 = data.readString();
                    Bundle arg1;
                    if (0 != data.readInt()) {
                        arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }
                    onExtraCallback(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    Bundle arg0;
                    if (0 != data.readInt()) {
                        arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg0 = null;
                    }
                    onMessageChannelReady(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String arg0 = data.readString();
                    Bundle arg1;
                    if (0 != data.readInt()) {
                        arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }
                    onPostMessage(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int arg0 = data.readInt();
                    Uri arg1;
                    if (0 != data.readInt()) {
                        arg1 = Uri.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }
                    // The boolean travels as an int, where nonzero means true; the full order is
                    // int relation, flagged Uri, int boolean, flagged Bundle.
                    boolean arg2 = (0 != data.readInt());
                    Bundle arg3;
                    if (0 != data.readInt()) {
                        arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg3 = null;
                    }
                    onRelationshipValidationResult(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
                // Codes not handled here go to Binder's default handling, which returns false for
                // codes it does not recognise.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    void onNavigationEvent(int navigationEvent, Bundle extras);

    void onExtraCallback(String callbackName, Bundle args);

    void onMessageChannelReady(Bundle extras);

    void onPostMessage(String message, Bundle extras);

    void onRelationshipValidationResult(int relation, Uri requestedOrigin, boolean result, Bundle extras);
}
