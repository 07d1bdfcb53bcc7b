/*
 * The channel the device model views share: observers register here, and a selection or a model
 * change sent here reaches every registered observer of that kind.
 */
package org.ixvanix.ocf.core.ui.event;

public interface IObservable {
    void addSelectionObserver(ISelectionObserver observer);

    void addChangedModelObserver(IModelObserver observer);

    void notifySelection(ModelType type, Object obj);

    void notifyChangedModel(ModelType type, Object oldObj, Object newObj);
}
