package com.solvelix.bizzypulse.fusedtrackerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface FUSEDLoggerService hands to its binder: the service runs in the app's own
 * process, so the stub is used directly (no cross-process proxy).
 */
public interface IFUSEDLoggerServiceRemote extends IInterface {

    int FUSEDloggingState() throws RemoteException;

    long startFUSEDLogging() throws RemoteException;

    void pauseFUSEDLogging() throws RemoteException;

    long resumeFUSEDLogging() throws RemoteException;

    void stopFUSEDLogging() throws RemoteException;

    abstract class Stub extends Binder implements IFUSEDLoggerServiceRemote {
        private static final String DESCRIPTOR = "com.solvelix.bizzypulse.fusedtrackerservice.IFUSEDLoggerServiceRemote";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFUSEDLoggerServiceRemote asInterface(IBinder binder) {
            return binder == null ? null : (IFUSEDLoggerServiceRemote) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
