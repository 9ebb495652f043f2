package com.weldator.filecloudmanage.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide Subject: the cloud view models notify it with an EvbDowloadSuccess when a download
 * ends, and every registered observer receives that event.
 */
public class ObserverUtils implements Subject<ObserverInterface<Object>, Object> {
    private static ObserverUtils instance;
    /**
     * Notifications come from download threads, so the list may be read while another thread
     * registers or removes an observer.
     */
    private final List<ObserverInterface<Object>> observers = new CopyOnWriteArrayList<>();

    public static synchronized ObserverUtils getInstance() {
        if (instance == null) instance = new ObserverUtils();
        return instance;
    }

    @Override
    public void registerObserver(ObserverInterface<Object> o) {
        if (!observers.contains(o)) observers.add(o);
    }

    @Override
    public void removeObserver(ObserverInterface<Object> o) {
        observers.remove(o);
    }

    @Override
    public void notifyObservers(Object event) {
        for (ObserverInterface<Object> observer : observers) {
            observer.notifyAction(event);
        }
    }
}
