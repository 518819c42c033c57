/*
 * Parcelable wrapper that carries a result-receiver binder across process boundaries. Writing it
 * creates, on first use, a LocalReceiver stub and writes that stub's binder. Results arriving on
 * that stub are passed to the overridable onReceiveResult. Reading it back from a parcel yields an
 * instance holding either a proxy to the original receiver or, within one process, the
 * LocalReceiver itself.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ParcelableResultReceiver implements Parcelable {

    /**
     * handler is always null here, so LocalReceiver delivers results directly on the thread that
     * invoked it rather than through ResultRunnable.
     */
    final Handler handler = null;
    ResultReceiverCallback resultReceiver;

    /**
     * asInterface returns the original LocalReceiver when the binder is local, otherwise a proxy
     * that forwards results to the writing process.
     */
    ParcelableResultReceiver(Parcel parcel) {
        this.resultReceiver = ResultReceiverCallback.ResultReceiverCallbackStub
                .asInterface(parcel.readStrongBinder());
    }

    class LocalReceiver extends ResultReceiverCallback.ResultReceiverCallbackStub {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // With a handler the result would be posted and delivered later; without one it is
            // delivered before this call returns.
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                ParcelableResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(this.resultCode, this.resultData);
        }
    }

    /**
     * Subclasses override this to act on results; the base version ignores them.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Synchronizing keeps two concurrent writes from creating two stubs, so every write of
        // this object sends the same binder.
        synchronized (this) {
            if (this.resultReceiver == null) {
                this.resultReceiver = new LocalReceiver();
            }
            dest.writeStrongBinder(this.resultReceiver.asBinder());
        }
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<ParcelableResultReceiver> CREATOR = new Parcelable.Creator<ParcelableResultReceiver>() {

        @Override
        public ParcelableResultReceiver createFromParcel(Parcel source) {
            return new ParcelableResultReceiver(source);
        }

        @Override
        public ParcelableResultReceiver[] newArray(int size) {
            return new ParcelableResultReceiver[size];
        }
    };
}
