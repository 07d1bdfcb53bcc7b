/*
 * The one observable a device wizard page shares with its views. Observers are kept in the order
 * they were added, and each notification is passed to every observer of its kind in that order,
 * on the calling thread.
 */
package org.ixvanix.ocf.core.ui.event;

import java.util.ArrayList;
import java.util.List;

public class ModelObservables implements IObservable {
    private List<ISelectionObserver> selectionObservers = new ArrayList<ISelectionObserver>();
    private List<IModelObserver> modelObservers = new ArrayList<IModelObserver>();

    @Override
    public void addSelectionObserver(ISelectionObserver observer) {
        selectionObservers.add(observer);
    }

    @Override
    public void addChangedModelObserver(IModelObserver observer) {
        modelObservers.add(observer);
    }

    @Override
    public void notifySelection(ModelType type, Object obj) {
        for (ISelectionObserver observer : selectionObservers) {
            observer.select(type, obj);
        }
    }

    @Override
    public void notifyChangedModel(ModelType type, Object oldObj, Object newObj) {
        for (IModelObserver observer : modelObservers) {
            observer.change(type, oldObj, newObj);
        }
    }
}
