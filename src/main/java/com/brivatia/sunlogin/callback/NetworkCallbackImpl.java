package com.brivatia.sunlogin.callback;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.brivatia.sunlogin.interfaces.INetChanged;

import java.util.ArrayList;

/**
 * Singleton that fans connectivity callbacks out to registered INetChanged listeners.
 */
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "SunloginClient";
    private static ArrayList<INetChanged> mListeners;
    /**
     * volatile makes the double-checked locking work, so no thread sees a partly built instance.
     */
    private volatile static NetworkCallbackImpl mInstance;

    public static NetworkCallbackImpl getInstance() {
        if (mInstance == null) {
            synchronized (NetworkCallbackImpl.class) {
                if (mInstance == null) {
                    mInstance = new NetworkCallbackImpl();
                }
            }
        }
        return mInstance;
    }


    private NetworkCallbackImpl() {
        mListeners = new ArrayList<>();
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.i(TAG, "****** onAvailable ******");
        if (mListeners != null) {
            for (INetChanged listener : snapshotListeners()) {
                // Each listener is wrapped on its own, so one that throws does not stop the
                // others.
                try {
                    listener.onAvailable(network);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.i(TAG, "****** net onLost ******");
        if (mListeners != null) {
            for (INetChanged listener : snapshotListeners()) {
                try {
                    listener.onLost(network);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized ArrayList<INetChanged> snapshotListeners() {
        return mListeners == null ? new ArrayList<INetChanged>() : new ArrayList<>(mListeners);
    }

    /**
     * Null is ignored and an equal listener is added only once; notification follows registration
     * order.
     */
    public synchronized void addListener(INetChanged listener) {
        if (listener == null) {
            return;
        }
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(INetChanged listener) {
        if (listener == null) {
            return;
        }
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
