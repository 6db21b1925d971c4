/*
 * Observable that registers itself as its first observer; its update does nothing, so
 * notifications have an effect only on observers added later.
 */
package com.dorvevik.mind.Observable;

import java.util.Observable;
import java.util.Observer;

public class MyObservable extends Observable implements Observer {
    public MyObservable(){
        addObserver(this);
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);

    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
