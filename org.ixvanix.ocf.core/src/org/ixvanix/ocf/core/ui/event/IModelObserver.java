/*
 * Receives the model changes broadcast through an IObservable: the model level with the old and
 * the new value.
 */
package org.ixvanix.ocf.core.ui.event;

public interface IModelObserver {
    void change(ModelType type, Object oldObj, Object newObj);
}
