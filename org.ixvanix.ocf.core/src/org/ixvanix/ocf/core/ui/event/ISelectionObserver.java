/*
 * Receives the selections broadcast through an IObservable: the model level and the selected
 * object (a DeviceModel, ResourceViewModel or Property, or for INITIAL a generated DeviceModel).
 */
package org.ixvanix.ocf.core.ui.event;

public interface ISelectionObserver {
    void select(ModelType type, Object obj);
}
