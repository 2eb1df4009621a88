/*
 * A single registry for page-to-page notifications. Registration and snapshots are synchronized.
 * Delivery iterates a copy outside the lock, on the sender's thread, so a listener may unregister
 * itself during its callback.
 */
package com.cylarel.gch.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 页面间的通知：sendBroadCast 通知所有登记者，sendDataChange 只交给类的 hashCode 在事件目标里的 ISubListener。
 * 登记者以弱引用保存，页面销毁后自然移除；unregisterListener 在销毁时即刻移除。
 */
public class ListenerManager {
    private static final ListenerManager INSTANCE = new ListenerManager();

    /**
     * Backed by a WeakHashMap, so entries disappear once a listener is garbage collected. Being a
     * set, a listener registered twice is notified once.
     */
    private final Set<IListener> listeners = Collections.newSetFromMap(new WeakHashMap<IListener, Boolean>());

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerListtener(IListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(IListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<IListener> snapshot() {
        // Copying under the lock keeps iteration clear of concurrent adds and removes.
        return new ArrayList<>(listeners);
    }

    public void sendBroadCast() {
        for (IListener listener : snapshot()) {
            listener.notifyAllActivity();
        }
    }

    public void sendDataChange(DataChangeEvent event) {
        for (IListener listener : snapshot()) {
            // Matching uses the hash of the listener's exact runtime class. A subclass instance is
            // not matched by its parent class's hash.
            if (listener instanceof ISubListener && event.Targets.contains(listener.getClass().hashCode())) {
                ((ISubListener) listener).onDataChangeEvent(event);
            }
        }
    }
}
