/*
 * Marker interface extending java.util.Observer, adding no methods.
 */
package com.lornera.duilu.observer;

import java.util.Observer;

public interface UiObserver extends Observer {

}
