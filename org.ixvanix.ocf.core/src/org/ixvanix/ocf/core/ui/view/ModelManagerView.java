/*
 * Lays out the model manager as two stacked groups, each split into two equal columns: the device
 * list beside the platform fields, and the resource list beside the property view. Every sub-view
 * receives the same observable, which is how a selection in one reaches the others; this class
 * keeps no reference to them.
 */
package org.ixvanix.ocf.core.ui.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.ui.event.IObservable;

public class ModelManagerView {
    private static Logger logger = LoggerFactory
            .getLogger(ModelManagerView.class);

    private static final int MODEL_MANAGER_VIEW_WIDTH = 1000;
    private static final int MODEL_MANAGER_VIEW_HEIGHT = 600;
    private static final String GROUP_DEVICE_NAME = "Device/Platform";
    private static final String GROUP_RESOURCE_NAME = "Resource/Property";

    private Composite control;

    public void create(Composite parent, IObservable observable) {
        // create control
        control = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Preferred size is 1000 by 600 pixels, and the fill settings let it grow with the parent.
        gridData.widthHint = MODEL_MANAGER_VIEW_WIDTH;
        gridData.heightHint = MODEL_MANAGER_VIEW_HEIGHT;
        control.setLayoutData(gridData);
        control.setLayout(new GridLayout(1, true));

        // create group (device / platform)
        Group group = new Group(control, SWT.NONE);
        group.setText(GROUP_DEVICE_NAME);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        group.setLayoutData(gridData);
        // Children fill the grid in creation order, so DeviceView takes the left column and
        // PlatformView the right.
        group.setLayout(new GridLayout(2, true));

        // create tableviewer/device view
        new DeviceView().create(group, observable);

        // create document/platform view
        new PlatformView().create(group, observable);

        // create group (resource / property)
        group = new Group(control, SWT.NONE);
        group.setText(GROUP_RESOURCE_NAME);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        group.setLayoutData(gridData);

        GridLayout layout = new GridLayout(2, true);
        // The lower group drops its inner margins, unlike the upper one.
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        group.setLayout(layout);

        // create table/resource view
        new ResourceView().create(group, observable);

        // create document/property view
        new PropertyView().create(group, observable);
    }

    public Control getControl() {
        return control;
    }
}
