/*
 * Defines the cross-process fitness query interface and its binder plumbing. A caller gets an
 * IFitnessService through Stub.asInterface. In the same process that is the serving object itself;
 * otherwise it is a Proxy. Each Proxy method packs the interface token and its arguments into a
 * pooled Parcel, sends them under a fixed transaction code and unpacks the reply. Stub.onTransact
 * reverses this, calls the abstract method a subclass implements and writes the reply. Nullable
 * objects go through ParcelableHelper on both sides. EmptyFitnessService supplies do-nothing
 * answers.
 */
package org.lansaza.lib.services;

import android.content.Intent;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import org.lansaza.lib.services.model.FitnessCalories;
import org.lansaza.lib.services.model.FitnessElevation;
import org.lansaza.lib.services.model.FitnessHeartRate;
import org.lansaza.lib.services.model.FitnessSleep;

/**
 * Binder contract for the fitness service. The Stub on the serving side and the Proxy on the
 * calling side must agree exactly on the transaction codes, the argument order and the reply
 * layout. Changing any one side alone breaks every existing client.
 */
public interface IFitnessService extends IInterface
{
    /**
     * Sent as the interface token on every call and checked by Stub. The string in Stub's
     * constructor must match it, and both processes must use the same value or every user call is
     * rejected.
     */
    String DESCRIPTOR = "org.lansaza.lib.services.IFitnessService";

    /**
     * The order of these declarations does not matter on the wire; only the transaction codes and
     * each method's argument order in Stub and Proxy do.
     */
    int getClientStatus() throws RemoteException;
    long getCount(long l, long l1, String s) throws RemoteException;
    FitnessCalories getCalories(long l, long l1, String s, int i) throws RemoteException;
    long getDistance(long l, long l1, String s, int i) throws RemoteException;
    long getDuration(long l, long l1, String s, int i) throws RemoteException;
    FitnessElevation getElevation(long l, long l1, String s, int i) throws RemoteException;
    FitnessHeartRate getHeartRate(long l, long l1, String s, int i) throws RemoteException;
    String getActivity(long l, long l1, int i) throws RemoteException;
    String getSerializedData() throws RemoteException;
    long getSteps(long l, long l1, String s, int i) throws RemoteException;
    long getStart(long l, long l1, String s, int i) throws RemoteException;
    FitnessSleep getSleep(long l, long l1) throws RemoteException;
    Intent getResolutionIntent() throws RemoteException;
    String[] getPermissions() throws RemoteException;
    void reconnect() throws RemoteException;
    void setSerializedData(String s) throws RemoteException;


    /**
     * Default implementation for IFitnessService.
     */
    public static class EmptyFitnessService implements org.lansaza.lib.services.IFitnessService
    {
        /**
         * Every query here answers null or 0 and the void calls do nothing. These are the same
         * values a Proxy returns when the serving side sends back a null object, a null string or
         * array, or a zero.
         */
        @Override
        public org.lansaza.lib.services.model.FitnessHeartRate getHeartRate(long startTime, long endTime, String id, int max) throws RemoteException {
            return null;
        }

        @Override
        public long getDuration(long startTime, long endTime, String id, int max) throws RemoteException {
            return 0;
        }

        @Override
        public android.content.Intent getResolutionIntent() throws RemoteException {
            return null;
        }

        @Override
        public int getClientStatus() throws RemoteException {
            return 0;
        }

        @Override
        public void setSerializedData(String data) throws RemoteException {
        }

        @Override
        public long getStart(long startTime, long endTime, String id, int max) throws RemoteException {
            return 0;
        }

        @Override
        public void reconnect() throws RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            // Has no binder, so this object cannot be handed to another process, and asInterface
            // never produces it.
            return null;
        }

        @Override
        public org.lansaza.lib.services.model.FitnessElevation getElevation(long startTime, long endTime, String id, int max) throws RemoteException {
            return null;
        }

        @Override
        public long getSteps(long startTime, long endTime, String id, int max) throws RemoteException {
            return 0;
        }

        @Override
        public long getDistance(long startTime, long endTime, String id, int max) throws RemoteException {
            return 0;
        }

        @Override
        public String getSerializedData() throws RemoteException {
            return null;
        }

        @Override
        public String getActivity(long startTime, long endTime, int max) throws RemoteException {
            return null;
        }

        @Override
        public String[] getPermissions() throws RemoteException {
            return null;
        }

        @Override
        public org.lansaza.lib.services.model.FitnessSleep getSleep(long startTime, long endTime) throws RemoteException {
            return null;
        }

        @Override
        public long getCount(long startTime, long endTime, String id) throws RemoteException {
            return 0;
        }

        @Override
        public org.lansaza.lib.services.model.FitnessCalories getCalories(long startTime, long endTime, String id, int max) throws RemoteException {
            return null;
        }
    }

    /**
     * Serving-side base class: a subclass implements the interface methods. Calls from other
     * processes reach onTransact on a binder thread, while in-process callers reach the methods
     * directly.
     */
    abstract class Stub extends android.os.Binder implements org.lansaza.lib.services.IFitnessService
    {
        /**
         * These codes are part of the wire contract, and Proxy repeats them as literals.
         * Renumbering or reordering one here without the matching transact() call in Proxy makes
         * calls hit the wrong method. Keep new codes appended after 16.
         */
        static final int TRANSACTION_getSteps = 1;
        static final int TRANSACTION_getCalories = 2;
        static final int TRANSACTION_getDistance = 3;
        static final int TRANSACTION_getDuration = 4;
        static final int TRANSACTION_getStart = 5;
        static final int TRANSACTION_getCount = 6;
        static final int TRANSACTION_getHeartRate = 7;
        static final int TRANSACTION_getSleep = 8;
        static final int TRANSACTION_getElevation = 9;
        static final int TRANSACTION_getActivity = 10;
        static final int TRANSACTION_getPermissions = 11;
        static final int TRANSACTION_getClientStatus = 12;
        static final int TRANSACTION_getResolutionIntent = 13;
        static final int TRANSACTION_reconnect = 14;
        static final int TRANSACTION_getSerializedData = 15;
        static final int TRANSACTION_setSerializedData = 16;

        /**
         * Registers this object under DESCRIPTOR, so asInterface can hand it back directly to
         * callers in the same process.
         */
        public Stub() {
            // The literal must equal DESCRIPTOR. attachInterface stores it, and asInterface's
            // queryLocalInterface lookup matches against it, so a mismatch would send in-process
            // callers through a Proxy.
            this.attachInterface(this, "org.lansaza.lib.services.IFitnessService");
        }

        /**
         * Returns null for a null binder. In the same process, queryLocalInterface yields the Stub
         * itself, so calls run directly with no parceling. Otherwise a Proxy wraps the remote
         * binder.
         */
        public static org.lansaza.lib.services.IFitnessService asInterface(android.os.IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            // Yields the object attached in the Stub constructor when the binder lives in this
            // process, and null for a binder from another process.
            android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test guards against a local object registered under this descriptor
            // that does not implement IFitnessService; such objects are still reached through a
            // Proxy.
            if (localInterface == null || !(localInterface instanceof org.lansaza.lib.services.IFitnessService)) {
                return new org.lansaza.lib.services.IFitnessService.Stub.Proxy(binder);
            }
            return (org.lansaza.lib.services.IFitnessService)localInterface;
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is its own binder, so a service can return it from onBind as is.
            return this;
        }

        /**
         * n is the transaction code, parcel holds the arguments, parcel2 receives the reply and n2
         * carries the call flags. Each case reads arguments in Proxy's write order, calls the
         * matching abstract method, then writes the header and the result.
         */
        @Override
        public boolean onTransact(int n, Parcel parcel, Parcel parcel2, int n2) throws RemoteException
        {
            // Codes from 1 up to IBinder.LAST_CALL_TRANSACTION are user calls, so each must carry
            // the interface token written by Proxy's writeInterfaceToken. A caller using another
            // descriptor is rejected with SecurityException before any method runs. System codes
            // above that range skip this check.
            if (n >= 1 && n <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            // The default branch is listed first but still runs only for codes no case matches,
            // and its result is returned instead of the final true.
            switch (n) {
                default: {
                    return super.onTransact(n, parcel, parcel2, n2);
                }
                // IBinder.INTERFACE_TRANSACTION: the framework asks which descriptor this binder
                // serves. It is answered before any user call and needs no interface token.
                case 1598968902: {
                    // Only the descriptor is written, with no no-exception header, because the
                    // framework reads this reply itself.
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSteps: {
                    // The two longs, the id and the int are read in the order Proxy.getSteps wrote
                    // them.
                    long l = parcel.readLong();
                    long l2 = parcel.readLong();
                    String id = parcel.readString();
                    int max = parcel.readInt();
                    // The result is stored back into l, since the first argument is not needed
                    // after the call.
                    l = this.getSteps(l, l2, id, max);
                    // writeNoException must come before the result. Proxy's readException consumes
                    // this header first and only then reads the value. If the implementation
                    // throws, the binder framework writes the exception in its place and the value
                    // is never read.
                    parcel2.writeNoException();
                    parcel2.writeLong(l);
                    break;
                }
                case TRANSACTION_getCalories: {
                    // Java evaluates arguments left to right, so the two longs, the string and the
                    // int are read in the same order Proxy wrote them. Reordering the parameters
                    // silently misreads the parcel, because nothing on the wire tags the fields.
                    FitnessCalories fitnessCalories = this.getCalories(parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readInt());
                    parcel2.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, because the object is
                    // sent back as a reply. A null result is sent as a 0 marker with no body.
                    ParcelableHelper.writeParcelable(parcel2, fitnessCalories, 1);
                    break;
                }
                case TRANSACTION_getDistance: {
                    // Same layout as getSteps: two longs, a string and an int in, one long out.
                    long l = this.getDistance(parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeLong(l);
                    break;
                }
                case TRANSACTION_getDuration: {
                    // Matches Proxy.getDuration, which sends under code 4.
                    long l = this.getDuration(parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeLong(l);
                    break;
                }
                case TRANSACTION_getStart: {
                    // Matches Proxy.getStart, which sends under code 5 with the getSteps layout.
                    long l = this.getStart(parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeLong(l);
                    break;
                }
                case TRANSACTION_getCount: {
                    // Reads only three values, because getCount takes no int.
                    long l = this.getCount(parcel.readLong(), parcel.readLong(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeLong(l);
                    break;
                }
                case TRANSACTION_getHeartRate: {
                    // Sent as a marker plus body, which Proxy reads back with
                    // FitnessHeartRate.CREATOR.
                    FitnessHeartRate fitnessHeartRate = this.getHeartRate(parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readInt());
                    parcel2.writeNoException();
                    ParcelableHelper.writeParcelable(parcel2, fitnessHeartRate, 1);
                    break;
                }
                case TRANSACTION_getSleep: {
                    // Reads just the two longs that Proxy.getSleep sends.
                    FitnessSleep fitnessSleep = this.getSleep(parcel.readLong(), parcel.readLong());
                    parcel2.writeNoException();
                    ParcelableHelper.writeParcelable(parcel2, fitnessSleep, 1);
                    break;
                }
                case TRANSACTION_getElevation: {
                    // Elevation uses the same marker-and-body reply as calories and heart rate.
                    FitnessElevation fitnessElevation = this.getElevation(parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readInt());
                    parcel2.writeNoException();
                    ParcelableHelper.writeParcelable(parcel2, fitnessElevation, 1);
                    break;
                }
                case TRANSACTION_getActivity: {
                    // Reads two longs and an int with no id, matching Proxy.getActivity.
                    String activity = this.getActivity(parcel.readLong(), parcel.readLong(), parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeString(activity);
                    break;
                }
                case TRANSACTION_getPermissions: {
                    // Takes no arguments; only the interface token was sent, and it has already
                    // been checked.
                    String[] permissions = this.getPermissions();
                    parcel2.writeNoException();
                    // writeStringArray encodes a null array as a length of -1, which
                    // createStringArray on the Proxy side turns back into null.
                    parcel2.writeStringArray(permissions);
                    break;
                }
                case TRANSACTION_getClientStatus: {
                    // Read by Proxy.getClientStatus with readInt under code 12.
                    int status = this.getClientStatus();
                    parcel2.writeNoException();
                    parcel2.writeInt(status);
                    break;
                }
                case TRANSACTION_getResolutionIntent: {
                    Intent intent = this.getResolutionIntent();
                    parcel2.writeNoException();
                    // The Intent goes through the same helper, so Proxy must read it with
                    // ParcelableHelper and Intent.CREATOR, not with Parcel.readParcelable.
                    ParcelableHelper.writeParcelable(parcel2, intent, 1);
                    break;
                }
                case TRANSACTION_reconnect: {
                    // Runs the reconnect before replying. The caller stays blocked until it
                    // returns, because Proxy sends with flag 0.
                    this.reconnect();
                    parcel2.writeNoException();
                    break;
                }
                case TRANSACTION_getSerializedData: {
                    String data = this.getSerializedData();
                    parcel2.writeNoException();
                    parcel2.writeString(data);
                    break;
                }
                case TRANSACTION_setSerializedData: {
                    // This is the last case, so falling out of the switch needs no break; a case
                    // added after it would need one here.
                    this.setSerializedData(parcel.readString());
                    parcel2.writeNoException();
                }
            }
            // Every handled code reports true, including reconnect and setSerializedData, which
            // write only the no-exception header. Unknown codes were already passed to
            // Binder.onTransact.
            return true;
        }

        /**
         * Client side. Each method writes the token and arguments in the exact order Stub reads
         * them, makes a blocking call, then reads the reply.
         */
        private static class Proxy implements IFitnessService
        {
            /**
             * The remote binder that every call goes through; it is set once in the constructor.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder rather than the Proxy, so callers can pass it on or
                // register for its death.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // Not used by any call here, because every method writes DESCRIPTOR directly.
                return DESCRIPTOR;
            }

            @Override
            public org.lansaza.lib.services.model.FitnessHeartRate getHeartRate(long l, long l2, String id, int n) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally. This holds
                // even when transact or readException throws, so no pooled parcel leaks on a
                // remote failure.
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The token must be written first, because Stub.onTransact calls
                    // enforceInterface before reading any argument.
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    parcel.writeString(id);
                    parcel.writeInt(n);
                    // Code 7 must equal TRANSACTION_getHeartRate. Flag 0 makes the call
                    // synchronous, so the reply parcel is filled when transact returns.
                    this.mRemote.transact(7, parcel, parcel2, 0);
                    // Rethrows any exception written by the serving side, such as
                    // SecurityException. It also consumes the header, so the result can be read
                    // next.
                    parcel2.readException();
                    // A 0 marker in the reply yields null, so callers must handle a missing
                    // heart-rate result.
                    return (FitnessHeartRate)ParcelableHelper.readParcelable(parcel2, FitnessHeartRate.CREATOR);
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getDuration(long l, long l2, String id, int n) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    parcel.writeString(id);
                    parcel.writeInt(n);
                    // Code 4 must equal TRANSACTION_getDuration.
                    this.mRemote.transact(4, parcel, parcel2, 0);
                    parcel2.readException();
                    // The long is read only after readException has consumed the header.
                    return parcel2.readLong();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public android.content.Intent getResolutionIntent() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Takes no arguments, so only the token is sent. A null reply means there is
                    // no resolution intent.
                    this.mRemote.transact(13, parcel, parcel2, 0);
                    parcel2.readException();
                    // Reads with the marker helper, matching Stub's
                    // ParcelableHelper.writeParcelable for this code.
                    return (Intent)ParcelableHelper.readParcelable(parcel2, Intent.CREATOR);
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int getClientStatus() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Code 12 must equal TRANSACTION_getClientStatus; only the token is sent.
                    this.mRemote.transact(12, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setSerializedData(String data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(data);
                    // The string may be null; Parcel.writeString encodes null distinctly, and
                    // Stub's readString returns it unchanged.
                    this.mRemote.transact(16, parcel, parcel2, 0);
                    // There is nothing to read back beyond the header; an exception thrown on the
                    // serving side is rethrown here.
                    parcel2.readException();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getStart(long l, long l2, String id, int n) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    parcel.writeString(id);
                    parcel.writeInt(n);
                    // Code 5 must equal TRANSACTION_getStart; the argument layout is the same as
                    // getSteps.
                    this.mRemote.transact(5, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void reconnect() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Carries nothing beyond the token and waits for the serving side to finish
                    // before returning.
                    this.mRemote.transact(14, parcel, parcel2, 0);
                    // Still reads the reply header, so a failure on the serving side surfaces here
                    // as an exception.
                    parcel2.readException();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public org.lansaza.lib.services.model.FitnessElevation getElevation(long l, long l2, String id, int n) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    parcel.writeString(id);
                    parcel.writeInt(n);
                    // Code 9 must equal TRANSACTION_getElevation.
                    this.mRemote.transact(9, parcel, parcel2, 0);
                    parcel2.readException();
                    // Yields null when the serving side returned no elevation.
                    return (FitnessElevation)ParcelableHelper.readParcelable(parcel2, FitnessElevation.CREATOR);
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getSteps(long l, long l2, String id, int n) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    parcel.writeString(id);
                    parcel.writeInt(n);
                    // Code 1 must equal TRANSACTION_getSteps.
                    this.mRemote.transact(1, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getDistance(long l, long l2, String id, int n) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    parcel.writeString(id);
                    parcel.writeInt(n);
                    // Code 3 must equal TRANSACTION_getDistance.
                    this.mRemote.transact(3, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getSerializedData() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Code 15 must equal TRANSACTION_getSerializedData; only the token is sent.
                    this.mRemote.transact(15, parcel, parcel2, 0);
                    parcel2.readException();
                    // Returns null when the serving side wrote a null string.
                    return parcel2.readString();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getActivity(long l, long l2, int n) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    parcel.writeInt(n);
                    // Unlike most queries, getActivity sends no string id, only the two longs and
                    // the int. Stub reads exactly these three.
                    this.mRemote.transact(10, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String[] getPermissions() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Code 11 must equal TRANSACTION_getPermissions.
                    this.mRemote.transact(11, parcel, parcel2, 0);
                    parcel2.readException();
                    // Returns null if the serving side wrote a null array.
                    return parcel2.createStringArray();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public org.lansaza.lib.services.model.FitnessSleep getSleep(long l, long l2) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    // getSleep sends only the two longs, matching the two reads in Stub's
                    // TRANSACTION_getSleep case.
                    this.mRemote.transact(8, parcel, parcel2, 0);
                    parcel2.readException();
                    return (FitnessSleep)ParcelableHelper.readParcelable(parcel2, FitnessSleep.CREATOR);
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getCount(long l, long l2, String id) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    parcel.writeString(id);
                    // getCount sends no trailing int, unlike getSteps and the other queries.
                    // Adding one here without Stub reading it would leave the extra value unread.
                    this.mRemote.transact(6, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public org.lansaza.lib.services.model.FitnessCalories getCalories(long l, long l2, String id, int n) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l2);
                    parcel.writeString(id);
                    parcel.writeInt(n);
                    // Code 2 must equal TRANSACTION_getCalories.
                    this.mRemote.transact(2, parcel, parcel2, 0);
                    parcel2.readException();
                    // Returns null when the serving side had no calories result to send.
                    return (FitnessCalories)ParcelableHelper.readParcelable(parcel2, FitnessCalories.CREATOR);
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * Null-aware parceling shared by Stub and Proxy. Each object is preceded by an int marker, 0
     * for null and 1 for present, so both sides must always go through these helpers.
     */
    class ParcelableHelper
    {
        /**
         * Takes a raw Creator, so the result is an Object, and each caller casts it to the type
         * that Creator builds.
         */
        static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return ParcelableHelper.readNullableParcelable(in, creator);
        }

        static void writeParcelable(Parcel out, Parcelable parcelable, int parcelableFlags) {
            ParcelableHelper.writeNullableParcelable(out, parcelable, parcelableFlags);
        }

        /**
         * Reads exactly one int marker before the body. A reader that skipped it would take the
         * marker as the object's first field.
         */
        private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            // Any nonzero marker is treated as present, and the creator then reads the object body
            // that follows.
            if (in.readInt() == 0) {
                return null;
            }
            // The creator consumes the fields the object's writeToParcel wrote, leaving the parcel
            // positioned for anything after it.
            return creator.createFromParcel(in);
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel out, T parcelable, int parcelableFlags) {
            if (parcelable == null) {
                // A null object occupies just this four-byte marker in the parcel, with no body
                // after it.
                out.writeInt(0);
                return;
            }
            out.writeInt(1);
            // The body follows the marker directly, so the object's own writeToParcel and its
            // CREATOR must read and write fields in the same order.
            parcelable.writeToParcel(out, parcelableFlags);
        }
    }
}
