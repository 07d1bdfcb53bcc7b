/*
 * Shows the device and platform fields of the selected model's first device as an editable
 * two-column form of name labels and text boxes. The form is built by reflection over the declared
 * fields of Device_ and Platform. createDeviceInfo makes one text box per field and stores it in
 * deviceInfoMap under the field name. A DEVICE selection stores the model, and update copies every
 * field value into its box. Leaving a box writes its text back into the model, and editing
 * deviceName broadcasts a DEVICE change so the device list redraws.
 */
package org.ixvanix.ocf.core.ui.view;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.reflect.FieldUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.model.json.Device;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.model.json.Device_;
import org.ixvanix.ocf.core.model.json.Platform;
import org.ixvanix.ocf.core.ui.event.IObservable;
import org.ixvanix.ocf.core.ui.event.ISelectionObserver;
import org.ixvanix.ocf.core.ui.event.ModelType;

public class PlatformView {
    private static Logger logger = LoggerFactory.getLogger(PlatformView.class);

    private static final int COMPONENT_MIN_HEIGHT = 100;
    private static final int COMPONENT_MARGIN_TOP = 24;
    private static final int STYLEDTEXT_MARGIN = 2;
    private static final String DEVICE_NAME = "deviceName";

    private IObservable observable;
    /**
     * Text boxes keyed by field name for both Device_ and Platform. Names must differ across the
     * two classes, since a platform entry added later replaces a device entry of the same name.
     */
    private Map<String, StyledText> deviceInfoMap;
    private DeviceModel deviceModel;

    private Composite control;

    public void create(Composite parent, IObservable observable) {
        this.observable = observable;
        // create control
        control = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1,1);
        control.setLayoutData(gridData);

        GridLayout layout = new GridLayout(1, true);
        layout.marginTop = COMPONENT_MARGIN_TOP;
        control.setLayout(layout);

        ScrolledComposite sc = new ScrolledComposite(control,
                SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = COMPONENT_MIN_HEIGHT;
        sc.setLayoutData(gd);

        // add composite to scrolled composite
        Composite composite = new Composite(sc, SWT.BORDER);
        composite.setLayout(new GridLayout(2, true));
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gd);

        createDeviceInfo(composite);

        sc.setExpandVertical(true);
        sc.setExpandHorizontal(true);
        // The minimum size is taken after the fields exist, so the vertical scrollbar appears once
        // the view is shorter than the whole form.
        sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        sc.setContent(composite);

        observable.addSelectionObserver(new ISelectionObserver() {
            @Override
            public void select(ModelType type, Object obj) {
                // Only DEVICE selections change what is shown.
                if (type == ModelType.DEVICE) {
                    deviceModel = (DeviceModel) obj;
                    update();
                }
            }
        });
    }

    private void update() {
        try {
            Device_ device = deviceModel.getDevice().get(0).getSpecification().getDevice();
            // Each declared field is read with forced access and cast to String. Every field must
            // therefore be a String and have a box under its name; the box exists because the form
            // was built from these same declared fields. An unset field shows an empty box.
            for (Field field : Device_.class.getDeclaredFields()) {
                String value = (String) FieldUtils.readField(field, device, true);
                deviceInfoMap.get(field.getName()).setText(value == null ? "" : value);
            }
            Platform platform = deviceModel.getDevice().get(0).getSpecification().getPlatform();
            for (Field field : Platform.class.getDeclaredFields()) {
                String value = (String) FieldUtils.readField(field, platform, true);
                deviceInfoMap.get(field.getName()).setText(value == null ? "" : value);
            }
        } catch (IllegalAccessException e) {
            logger.error(e.getLocalizedMessage());
        }
    }

    /**
     * Bordered text box that stretches horizontally, with a 2-pixel inner margin on every side.
     */
    private StyledText createStyledText(Composite parent) {
        StyledText styledText = new StyledText(parent,
                SWT.BORDER);
        styledText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        styledText.setLeftMargin(STYLEDTEXT_MARGIN);
        styledText.setTopMargin(STYLEDTEXT_MARGIN);
        styledText.setRightMargin(STYLEDTEXT_MARGIN);
        styledText.setBottomMargin(STYLEDTEXT_MARGIN);
        return styledText;
    }

    private void createDeviceInfo(Composite parent) {
        deviceInfoMap = new HashMap<String, StyledText>();
        // Each field gives one grid row: its name as a label in the left column and a text box in
        // the right. setAccessible here is what lets the focus listener below write private
        // fields.
        for (Field field : Device_.class.getDeclaredFields()) {
            field.setAccessible(true);
            Label label = new Label(parent, SWT.NONE);
            label.setText(field.getName());
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // add styledtext
            StyledText styledText = createStyledText(parent);
            deviceInfoMap.put(field.getName(), styledText);
            // On focus loss, the box's whole text is written into the Device_ of the current
            // model's first device, even if unchanged; before any device is selected nothing is
            // written. Only a deviceName edit is broadcast, with null old and new values, so the
            // device table refreshes its names.
            styledText.addListener(SWT.FocusOut, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    if (deviceModel == null) {
                        return;
                    }
                    try {
                        Device_ device = deviceModel.getDevice().get(0).getSpecification().getDevice();
                        FieldUtils.writeField(field, device, ((StyledText) e.widget).getText());
                        if (field.getName().equals(DEVICE_NAME)) {
                            observable.notifyChangedModel(
                                    ModelType.DEVICE,
                                    null,
                                    null);
                        }
                    } catch (IllegalAccessException ie) {
                        logger.error(ie.getLocalizedMessage());
                    }
                }
            });
        }

        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        // The separator spans both columns, splitting the device fields from the platform fields.
        separator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        for (Field field : Platform.class.getDeclaredFields()) {
            field.setAccessible(true);
            Label label = new Label(parent, SWT.NONE);
            label.setText(field.getName());
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // add styledtext
            StyledText styledText = createStyledText(parent);
            deviceInfoMap.put(field.getName(), styledText);
            // Platform edits are written back the same way but broadcast nothing.
            styledText.addListener(SWT.FocusOut, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    if (deviceModel == null) {
                        return;
                    }
                    try {
                        Platform platform = deviceModel.getDevice().get(0).getSpecification().getPlatform();
                        FieldUtils.writeField(field, platform, ((StyledText) e.widget).getText());
                    } catch (IllegalAccessException ie) {
                        logger.error(ie.getLocalizedMessage());
                    }
                }
            });
        }
    }
    public Composite getControl() {
        return control;
    }
}
