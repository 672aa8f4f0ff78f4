/*
 * Carries two calls across processes over Binder. The calling app gets a Proxy from
 * Stub.asInterface, and each Proxy method writes DESCRIPTOR into a Parcel, sends it under its
 * transaction code and waits for the reply. In the serving process, Stub.onTransact checks the
 * descriptor, calls the real method, and writes an empty exception header followed by any result.
 * Both sides must agree on DESCRIPTOR, the transaction codes and the order of the reply fields, or
 * the reply is read wrong.
 */
package org.lansaza.api.weather;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the weather plug-in app's service: it hands out the encrypted token of the
 * weather subscriptions bought in it, and refreshes its purchases on request. Stub serves the
 * calls in the plug-in, Proxy makes them from this app.
 */
public interface IKustomWeatherPluginService extends android.os.IInterface {

    /**
     * Written first into every request and checked by enforceInterface on receipt, so a request
     * made for another interface is refused.
     */
    String DESCRIPTOR = "org.lansaza.api.weather.IKustomWeatherPluginService";

    /** @return the encrypted list of subscriptions, null when there is none */
    String getSubscriptionsToken() throws RemoteException;

    /** Asks the plug-in to query its store purchases again. */
    void queryPurchases() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IKustomWeatherPluginService {
        /**
         * The codes are positional: getSubscriptionsToken is FIRST_CALL_TRANSACTION and
         * queryPurchases is the next one. Renumbering on one side only sends calls to the wrong
         * method.
         */
        static final int TRANSACTION_getSubscriptionsToken = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_queryPurchases = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process get the object itself rather than a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /** Returns the local service, or a proxy to the remote one; null for a null binder. */
        public static IKustomWeatherPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IKustomWeatherPluginService) {
                return (IKustomWeatherPluginService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor, without a token
                // check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSubscriptionsToken:
                    data.enforceInterface(DESCRIPTOR);
                    String token = getSubscriptionsToken();
                    // The exception header goes before the result because Proxy reads it first
                    // with readException.
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
                case TRANSACTION_queryPurchases:
                    data.enforceInterface(DESCRIPTOR);
                    queryPurchases();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IKustomWeatherPluginService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getSubscriptionsToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSubscriptionsToken, data, reply, 0);
                    // Rethrows an exception that the serving side wrote in place of the header;
                    // otherwise the token string follows, possibly null.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void queryPurchases() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call two-way: it blocks until the plug-in has run
                    // queryPurchases.
                    remote.transact(TRANSACTION_queryPurchases, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
