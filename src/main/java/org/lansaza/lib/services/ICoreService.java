/*
 * Binder IPC contract for a core service that covers visibility, traffic totals, plugin broadcast
 * values, location data, and address and weather refreshes. A caller turns an IBinder into the
 * interface with Stub.asInterface. In the same process this returns the local Stub object itself.
 * Across processes it returns a Proxy that writes the interface token and the arguments into a
 * Parcel, sends a numbered transaction, then reads an exception marker and any result. On the
 * service side, Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * abstract method and writes the reply. ParcelUtils supplies the nullable Parcelable encoding that
 * both sides share.
 */
package org.lansaza.lib.services;

import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.plugins.BroadcastEntry;
import org.lansaza.lib.traffic.TrafficInfo;

public interface ICoreService extends android.os.IInterface {

    /**
     * Serves as the interface token that every Proxy call writes and that onTransact enforces. It
     * is also the key for attachInterface and queryLocalInterface, so both ends must use exactly
     * this string.
     */
    String DESCRIPTOR = "org.lansaza.lib.services.ICoreService";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements ICoreService {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so a queryLocalInterface call on this binder
            // in the same process returns it, and asInterface then skips parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an org.lansaza.lib.services.ICoreService interface,
         * generating a proxy if needed.
         */
        public static ICoreService asInterface(android.os.IBinder obj) {
            // A null binder, for example before a service connection is made, yields null rather
            // than a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            // A local match means the caller is in the service's own process, so calls go straight
            // to the implementation with no Parcel copying.
            if (((iin != null)) && (iin instanceof ICoreService)) {
                return ((ICoreService) iin);
            }
            // Any binder that has no matching local interface is treated as remote and wrapped,
            // and each method call on the result becomes a transaction.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            // Only application call codes carry an interface token. Codes outside
            // FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION, such as INTERFACE_TRANSACTION, skip
            // the check. For the others, enforceInterface throws if the token the Proxy wrote does
            // not equal DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers a descriptor query with DESCRIPTOR, without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_visibilityChanged: {
                    // Booleans travel as ints. The Proxy writes 1 or 0, and any nonzero value
                    // reads as true here.
                    boolean isVisible = (0 != data.readInt());
                    this.visibilityChanged(isVisible);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTrafficSum: {
                    // Reads rx before tx, matching the order in which Proxy.getTrafficSum writes
                    // them. Swapping either side would silently exchange the two values.
                    long rx = data.readLong();
                    long tx = data.readLong();
                    TrafficInfo res = this.getTrafficSum(rx, tx);
                    reply.writeNoException();
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before it reads the payload. A null TrafficInfo is written as
                    // a single int 0.
                    ParcelUtils.writeParcelable(reply, res, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getBroadcastPluginValue: {
                    // Reads pkg and then key, in the same order the Proxy writes them.
                    String pkg = data.readString();
                    String key = data.readString();
                    BroadcastEntry res = this.getBroadcastPluginValue(pkg, key);
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, res, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Reads three strings in order, pkg, key, value. The reply carries only the
                // exception marker.
                case TRANSACTION_setBroadcastPluginValue: {
                    String pkg = data.readString();
                    String key = data.readString();
                    String value = data.readString();
                    this.setBroadcastPluginValue(pkg, key, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBroadcastData: {
                    String json = data.readString();
                    this.setBroadcastData(json);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSerializedBroadcastData: {
                    // The string may be null, since writeString encodes null and readString on the
                    // Proxy side returns it as null.
                    String res = this.getSerializedBroadcastData();
                    reply.writeNoException();
                    reply.writeString(res);
                    return true;
                }
                case TRANSACTION_getLocation: {
                    int lid = data.readInt();
                    LocationData res = this.getLocation(lid);
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, res, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setLocationData: {
                    int lid = data.readInt();
                    // The location arrives with a leading 1/0 presence flag from ParcelUtils, so
                    // loc is null when the caller passed null.
                    LocationData loc = ParcelUtils.readParcelable(data, LocationData.CREATOR);
                    boolean _result = this.setLocationData(lid, loc);
                    reply.writeNoException();
                    // The boolean result is encoded as 1 or 0, and Proxy.setLocationData turns any
                    // nonzero value back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_updateLocation: {
                    // Decodes force from an int the same way, where nonzero means true.
                    boolean force = (0 != data.readInt());
                    this.updateLocation(force);
                    reply.writeNoException();
                    return true;
                }
                // forceUpdateAddress and forceUpdateWeather share this shape: an int lid goes in,
                // and a possibly null string comes back after the exception marker.
                case TRANSACTION_forceUpdateAddress: {
                    int lid = data.readInt();
                    String res = this.forceUpdateAddress(lid);
                    reply.writeNoException();
                    reply.writeString(res);
                    return true;
                }
                case TRANSACTION_forceUpdateWeather: {
                    int lid = data.readInt();
                    String res = this.forceUpdateWeather(lid);
                    reply.writeNoException();
                    reply.writeString(res);
                    return true;
                }
                case TRANSACTION_isLocationActive: {
                    int lid = data.readInt();
                    boolean _result = this.isLocationActive(lid);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Takes no arguments, so the data parcel holds only the interface token.
                case TRANSACTION_weatherSubscriptionChanged: {
                    this.weatherSubscriptionChanged();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not listed here goes to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side half used for remote binders. Each method builds a request, calls transact
         * and unpacks the reply, in the exact order onTransact expects.
         */
        private static class Proxy implements org.lansaza.lib.services.ICoreService {
            /**
             * The remote binder that all transactions go through. It is also what asBinder
             * returns, so the binder can be passed on or compared.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the same token that each call writes, so a caller can check it against the
             * service's reply to INTERFACE_TRANSACTION.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void visibilityChanged(boolean isVisible)
                    throws android.os.RemoteException {
                // Both parcels come from the system pool and are recycled in the finally block,
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must be written before any argument, because onTransact enforces
                    // it before it reads the first value.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((isVisible) ? (1) : (0)));
                    // Flags 0 make this a two-way call: transact blocks until the service has
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_visibilityChanged, _data, _reply, 0);
                    // Rethrows an exception recorded in the reply by the service side. When that
                    // happens the method exits and nothing more is read from the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public TrafficInfo getTrafficSum(long rx, long tx)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                TrafficInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(rx);
                    _data.writeLong(tx);
                    mRemote.transact(Stub.TRANSACTION_getTrafficSum, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag first. A 0 gives null without touching
                    // TrafficInfo.CREATOR, and a 1 has the creator read the fields.
                    _result = ParcelUtils.readParcelable(_reply, TrafficInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public BroadcastEntry getBroadcastPluginValue(String pkg, String key)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                BroadcastEntry _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getBroadcastPluginValue, _data, _reply, 0);
                    _reply.readException();
                    // The plugin entry may come back null, which is encoded as a single int 0.
                    _result = ParcelUtils.readParcelable(_reply, BroadcastEntry.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setBroadcastPluginValue(String pkg, String key, String value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeString(key);
                    // The three strings must stay in this order to line up with the reads in
                    // onTransact.
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_setBroadcastPluginValue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBroadcastData(String json) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(json);
                    mRemote.transact(Stub.TRANSACTION_setBroadcastData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSerializedBroadcastData() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSerializedBroadcastData, _data, _reply, 0);
                    _reply.readException();
                    // A null string written by the service is read back here as null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public LocationData getLocation(int lid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                LocationData _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(lid);
                    mRemote.transact(Stub.TRANSACTION_getLocation, _data, _reply, 0);
                    _reply.readException();
                    _result = ParcelUtils.readParcelable(_reply, LocationData.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setLocationData(int lid, LocationData loc) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(lid);
                    // A null loc is sent as int 0. Write flags 0 are used for an argument, while
                    // the Stub side uses PARCELABLE_WRITE_RETURN_VALUE for return values.
                    ParcelUtils.writeParcelable(_data, loc, 0);
                    mRemote.transact(Stub.TRANSACTION_setLocationData, _data, _reply, 0);
                    _reply.readException();
                    // The service wrote 1 or 0, and any nonzero int is taken as true.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateLocation(boolean force) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes force as 1 or 0 to match the int decoding in onTransact.
                    _data.writeInt(((force) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_updateLocation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String forceUpdateAddress(int lid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(lid);
                    mRemote.transact(Stub.TRANSACTION_forceUpdateAddress, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String forceUpdateWeather(int lid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(lid);
                    mRemote.transact(Stub.TRANSACTION_forceUpdateWeather, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isLocationActive(int lid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(lid);
                    mRemote.transact(Stub.TRANSACTION_isLocationActive, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the same 1/0 boolean encoding used by setLocationData.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void weatherSubscriptionChanged() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token. The call still waits for a reply so that a
                    // service-side exception reaches the caller.
                    mRemote.transact(Stub.TRANSACTION_weatherSubscriptionChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes shared by the onTransact switch and every Proxy method, numbered from
         * FIRST_CALL_TRANSACTION. A method added to the interface needs its own new constant, a
         * case in onTransact and a Proxy method, all using that same value.
         */
        static final int TRANSACTION_visibilityChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getTrafficSum = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getBroadcastPluginValue = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setBroadcastPluginValue = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setBroadcastData = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getSerializedBroadcastData = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getLocation = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setLocationData = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_updateLocation = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_forceUpdateAddress = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_forceUpdateWeather = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_isLocationActive = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_weatherSubscriptionChanged = (IBinder.FIRST_CALL_TRANSACTION + 12);
    }

    /**
     * Fallback implementation in which every call does nothing and returns null or false. It is
     * never tied to a binder.
     */
    class DefaultImpl implements ICoreService {
        @Override
        public void visibilityChanged(boolean isVisible) throws android.os.RemoteException {

        }

        @Override
        public TrafficInfo getTrafficSum(long rx, long tx) throws android.os.RemoteException {
            return null;
        }

        @Override
        public BroadcastEntry getBroadcastPluginValue(String pkg, String key) throws android.os.RemoteException {
            return null;
        }

        @Override
        public void setBroadcastPluginValue(String pkg, String key, String value) throws android.os.RemoteException {

        }

        @Override
        public void setBroadcastData(String json) throws android.os.RemoteException {

        }

        @Override public String getSerializedBroadcastData() throws android.os.RemoteException {
            return null;
        }

        @Override public org.lansaza.lib.location.LocationData getLocation(int lid) throws android.os.RemoteException {
            return null;
        }

        @Override public boolean setLocationData(int lid, org.lansaza.lib.location.LocationData loc) throws android.os.RemoteException {
            return false;
        }

        @Override public void updateLocation(boolean force) throws android.os.RemoteException {
        }

        @Override public String forceUpdateAddress(int lid) throws android.os.RemoteException {
            return null;
        }

        @Override public String forceUpdateWeather(int lid) throws android.os.RemoteException {
            return null;
        }

        @Override public boolean isLocationActive(int lid) throws android.os.RemoteException {
            return false;
        }

        @Override public void weatherSubscriptionChanged() throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            // Returns null because this object is not attached to any binder.
            return null;
        }
    }

    /**
     * Through a Proxy, any of these methods can throw RemoteException when the transaction fails
     * or when the service side reports an exception.
     */
    public void visibilityChanged(boolean visibile)
            throws android.os.RemoteException;

    public TrafficInfo getTrafficSum(long rx, long tx)
            throws android.os.RemoteException;

    public BroadcastEntry getBroadcastPluginValue(String pkg, String key)
            throws android.os.RemoteException;

    public void setBroadcastPluginValue(String pkg, String key, String value)
            throws android.os.RemoteException;

    public void setBroadcastData(String json)
            throws android.os.RemoteException;

    public String getSerializedBroadcastData()
            throws android.os.RemoteException;

    public org.lansaza.lib.location.LocationData getLocation(int lid)
            throws android.os.RemoteException;

    public boolean setLocationData(int lid, org.lansaza.lib.location.LocationData loc)
            throws android.os.RemoteException;

    public void updateLocation(boolean force) throws RemoteException;
    public String forceUpdateAddress(int lid) throws RemoteException;
    public String forceUpdateWeather(int lid) throws RemoteException;
    public boolean isLocationActive(int lid) throws RemoteException;
    public void weatherSubscriptionChanged() throws RemoteException;

    /**
     * Nullable Parcelable encoding shared by Stub and Proxy. Each value is preceded by an int that
     * is 1 when a payload follows and 0 when the value is null. For example, a null LocationData
     * takes one int and a present one takes the int 1 followed by its own fields. Readers and
     * writers must both use this format.
     */
    class ParcelUtils {

        static <T> T readParcelable(final android.os.Parcel in,
                                    final Parcelable.Creator<T> creator) {
            return readNullableParcelable(in, creator);
        }

        private static <T> T readNullableParcelable(
                final android.os.Parcel in, final Parcelable.Creator<T> creator) {
            // Consumes the presence int first. Reading a value that was written without that flag
            // would misread the first field as the flag.
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        static <T extends Parcelable> void writeParcelable(
                final android.os.Parcel out, final T value, final int flags) {
            writeNullableParcelable(out, value, flags);
        }

        private static <T extends Parcelable> void writeNullableParcelable(
                final android.os.Parcel out, final T value, final int flags) {
            // Writes the flag 1 before the payload, so the reader knows to call the creator. A
            // null value writes only 0.
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }
    }
}
