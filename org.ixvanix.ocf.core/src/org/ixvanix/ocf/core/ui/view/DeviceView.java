/*
 * Shows the available device models as a two-column table, offers import and export of TDF JSON
 * files, and keeps the table in step with the other views through the shared observable. create
 * must run first: it loads the model list, builds the toolbar above the table and registers the
 * observers. Selecting a row broadcasts a DEVICE selection, and this view's own observer uses that
 * same notification to set selectedModel. RESOURCE change notifications supply the resource list
 * that export uses to drop disabled resources. Rows are ordered custom first, then extension, then
 * built-in models, and the type column depends on that order.
 */
package org.ixvanix.ocf.core.ui.view;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.model.ModelManager;
import org.ixvanix.ocf.core.model.ext.ExtDeviceModel;
import org.ixvanix.ocf.core.model.json.Device;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.ui.event.IModelObserver;
import org.ixvanix.ocf.core.ui.event.IObservable;
import org.ixvanix.ocf.core.ui.event.ISelectionObserver;
import org.ixvanix.ocf.core.ui.event.ModelType;
import org.ixvanix.ocf.core.ui.view.model.ResourceViewModel;
import org.ixvanix.ocf.core.util.EclipseResourceUtil;
import org.ixvanix.ocf.core.util.ResourceUtil;

public class DeviceView {
    private static Logger logger = LoggerFactory.getLogger(DeviceView.class);
    /**
     * Created once when the class loads and shared by every instance.
     */
    private static Image importImage
        = IDEWorkbenchPlugin.getIDEImageDescriptor("etool16/import_wiz.png").createImage();
    private static Image exportImage
        = IDEWorkbenchPlugin.getIDEImageDescriptor("etool16/export_wiz.png").createImage();

    private static final int COMPONENT_MIN_HEIGHT = 200;
    private static final int TABLE_CELL_WIDTH = 82;
    private static final int TOOLBAR_ICON_SIZE = 20;
    private static final String[] TABLEVIEWER_COLUMN = {"Device Name", "Type"};
    private static final String[] FILE_DIALOG_FILTER_NAME = {"Things Definition file(TDF) Description (*.json)"};
    private static final String[] FILE_DIALOG_FILTER_EXT = {"*.json"};
    private static final String CUSTOM_DEVICE_NAME = "Custom";
    private static final String ERROR_DIALOG_TITLE = "Error";

    private IObservable observable;
    private List<DeviceModel> modelList;
    private DeviceModel selectedModel;
    private List<ResourceViewModel> viewModel;

    private Composite control;
    private TableViewer tableViewer;

    /**
     * Number of leading rows in modelList that are custom models. The label provider prints Custom
     * in the type column for exactly these rows, and import increments it because it inserts at
     * the front.
     */
    private int customDeviceCount;

    /**
     * Order matters: createModel fills modelList before createTableViewer passes it to the viewer
     * as input, and the toolbar is created before the table so it sits above it in the one-column
     * grid.
     */
    public void create(Composite parent, IObservable observable) {
        this.observable = observable;
        createModel();

        // create control
        control = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        control.setLayoutData(gridData);
        control.setLayout(new GridLayout(1, true));

        //add toolbar
        createToolbar();

        // create tableviewer
        createTableViewer();

        // add selection observer
        observable.addSelectionObserver(new ISelectionObserver() {
            @Override
            public void select(ModelType type, Object obj) {
                // An INITIAL selection carries a freshly generated model. The row whose first
                // device name equals its name is selected and revealed, which fires this table's
                // selection listener and so broadcasts a DEVICE selection. Then an INITIAL change
                // is broadcast with the generated model as both the old and the new value. Only
                // the first match is used; with no match nothing is selected or sent.
                if (type == ModelType.INITIAL) {
                    //select and update
                    DeviceModel generated = (DeviceModel) obj;
                    String deviceName = generated.getDevice().get(0).getSpecification().getDevice().getDeviceName();
                    for (int i = 0; i < tableViewer.getTable().getItemCount(); i++) {
                        DeviceModel item = (DeviceModel) tableViewer.getElementAt(i);
                        String itemDeviceName = item.getDevice().get(0).getSpecification().getDevice().getDeviceName();
                        if (itemDeviceName.equals(deviceName)) {
                            tableViewer.setSelection(
                                    new StructuredSelection(tableViewer.getElementAt(i)),
                                    true);
                            observable.notifyChangedModel(ModelType.INITIAL, generated, generated);
                            return;
                        }
                    }
                } else if (type == ModelType.DEVICE) {
                    // Keeps the last selected model for export; it is set by the DEVICE
                    // notification that this view itself sends from its selection listener.
                    selectedModel = (DeviceModel) obj;
                }
            }

        });

        // add changed model observer
        observable.addChangedModelObserver(new IModelObserver() {
            @Override
            public void change(ModelType type, Object oldObj, Object newObj) {
                // A DEVICE change, such as an edited device name in the platform view, only needs
                // the labels redrawn.
                if (type == ModelType.DEVICE) {
                    tableViewer.refresh();
                } else if (type == ModelType.RESOURCE) {
                    // Remembers the resource list last sent with a RESOURCE change; export reads
                    // each entry's enabled flag from it.
                    viewModel = (List<ResourceViewModel>) newObj;
                }
            }
        });
    }

    public Control getControl() {
        return control;
    }

    /**
     * Builds modelList from three sources, appended in turn: custom models, extension models, then
     * built-in models. Each group is sorted separately by the name of its first device. For
     * example, custom {b, a} and built-in {d, c} give a, b, c, d, with the first two labelled
     * Custom. A FileNotFoundException is only logged, leaving in place whatever groups were added
     * before it.
     */
    private void createModel() {
        modelList = new ArrayList<DeviceModel>();
        try {
            Map<String, DeviceModel> modelMap = ModelManager.loadCustomDeviceModels();
            // Records how many leading rows are custom before anything else is appended.
            customDeviceCount = modelMap.keySet().size();

            if (modelMap != null && modelMap.size() > 0) {
                modelList.addAll(
                        modelMap.values().stream()
                                .sorted((o1, o2) ->
                                        o1.getDevice().get(0).getSpecification().getDevice().getDeviceName().compareTo(
                                                o2.getDevice().get(0).getSpecification().getDevice().getDeviceName())
                                )
                                .collect(Collectors.toList()));
            }


            Map<String, DeviceModel> extModel = ExtDeviceModel.getExtDeviceModel();
            if (extModel != null) {
                modelList.addAll(
                        extModel.values().stream()
                                .sorted((o1, o2) ->
                                        o1.getDevice().get(0).getSpecification().getDevice().getDeviceName().compareTo(
                                                o2.getDevice().get(0).getSpecification().getDevice().getDeviceName())
                                )
                                .collect(Collectors.toList()));
            }

            modelMap = ModelManager.loadDeviceModels();
            if (modelMap != null && modelMap.size() > 0) {
                modelList.addAll(
                        modelMap.values().stream()
                                .sorted((o1, o2) ->
                                        o1.getDevice().get(0).getSpecification().getDevice().getDeviceName().compareTo(
                                                o2.getDevice().get(0).getSpecification().getDevice().getDeviceName())
                                )
                                .collect(Collectors.toList()));
            }
        } catch (FileNotFoundException e) {
            logger.warn(e.getLocalizedMessage());
        }
    }

    private void createTableViewer() {
        tableViewer = new TableViewer(
                control,
                SWT.BORDER
                        | SWT.V_SCROLL
                        | SWT.FULL_SELECTION);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = COMPONENT_MIN_HEIGHT;
        tableViewer.getTable().setLayoutData(gd);
        // Hash lookup lets the viewer map a model back to its row quickly, which refresh and
        // setSelection both use.
        tableViewer.setUseHashlookup(true);

        // 2 columns
        new TableColumn(tableViewer.getTable(), SWT.NONE).setText(TABLEVIEWER_COLUMN[0]);
        new TableColumn(tableViewer.getTable(), SWT.CENTER).setText(TABLEVIEWER_COLUMN[1]);

        // adjust width of columns automatically based on weights
        AutoResizeTableLayout layout = new AutoResizeTableLayout(tableViewer.getTable());
        // The name column takes all the width left over after the fixed 82-pixel type column.
        layout.addColumnData(new ColumnWeightData(1));
        layout.addColumnData(new ColumnPixelData(TABLE_CELL_WIDTH));
        tableViewer.getTable().setLayout(layout);

        // set table layout
        tableViewer.getTable().setLinesVisible(false);
        tableViewer.getTable().setHeaderVisible(true);

        // content and label providers
        tableViewer.setContentProvider(new IStructuredContentProvider() {
            @Override
            public void dispose() {}

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

            @Override
            public Object[] getElements(Object elements) {
                // The input is always modelList, so rows added to that list appear after refresh
                // without a new setInput.
                return ((List) elements).toArray();
            }
        });
        tableViewer.setLabelProvider(new ITableLabelProvider() {
            @Override
            public void addListener(ILabelProviderListener listener) { }
            @Override
            public void dispose() {}
            @Override
            public boolean isLabelProperty(Object element, String property) { return false; }
            @Override
            public void removeListener(ILabelProviderListener listener) { }
            @Override
            public Image getColumnImage(Object element, int index) { return null; }
            @Override
            public String getColumnText(Object element, int index) {
                if (element instanceof DeviceModel) {
                    DeviceModel model = (DeviceModel) element;
                    if (index == 0) {
                        return model.getDevice().get(0).getSpecification().getDevice().getDeviceName();
                    } else if (index == 1) {
                        // The first customDeviceCount rows of modelList are the custom models.
                        // Non-custom rows show an empty type.
                        if (modelList.indexOf(model) < customDeviceCount) {
                            return CUSTOM_DEVICE_NAME;
                        }
                    }
                }
                return "";
            }
        });

        // selection changed event
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent e) {
                IStructuredSelection ss = (IStructuredSelection) e.getSelection();
                // An empty selection sends nothing.
                if (ss.size() > 0) {
                    DeviceModel model = (DeviceModel) ss.getFirstElement();
                    observable.notifySelection(ModelType.DEVICE, model);
                }
            }
        });

        tableViewer.setInput(modelList);
    }

    private void createToolbar() {
        Composite toolbar = new Composite(control, SWT.NONE);
        toolbar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        GridLayout layout = new GridLayout(5, false);
        // Zero margins keep the buttons flush with the edge of the table below.
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginBottom = 0;
        toolbar.setLayout(layout);

        Button importBtn = new Button(toolbar, SWT.PUSH);
        importBtn.setImage(importImage);
        importBtn.setLayoutData(new GridData(TOOLBAR_ICON_SIZE, TOOLBAR_ICON_SIZE));
        importBtn.setToolTipText("Import");

        Button exportBtn = new Button(toolbar, SWT.PUSH);
        exportBtn.setImage(exportImage);
        exportBtn.setLayoutData(new GridData(TOOLBAR_ICON_SIZE, TOOLBAR_ICON_SIZE));
        exportBtn.setToolTipText("Export");

        // Reacts to mouse-up over the button rather than to the button's selection event.
        importBtn.addListener(SWT.MouseUp, new Listener() {
            @Override
            public void handleEvent(Event e) {
                FileDialog dialog = new FileDialog(
                        EclipseResourceUtil.getWorkbenchWindow().getShell(),
                        SWT.OPEN);
                dialog.setFilterNames(FILE_DIALOG_FILTER_NAME);
                dialog.setFilterExtensions(FILE_DIALOG_FILTER_EXT);
                String fn = dialog.open();

                if (fn != null) {
                    // The path is rebuilt from the folder and file name that the dialog last
                    // chose.
                    String fullPath = dialog.getFilterPath() + File.separator + dialog.getFileName();
                    File file = new File(fullPath);

                    // import json file
                    DeviceModel importModel = ResourceUtil.deviceModelFromJson(file);
                    try {
                        String name = dialog.getFileName();
                        // Registers the model under the file name minus its ".json" suffix; for
                        // example, lamp.json is stored as lamp. An IllegalArgumentException from
                        // this call is shown to the user as an error dialog, and an IOException is
                        // only logged. In both cases the table is left unchanged.
                        ModelManager.addDeviceModelToCustom(
                                name.endsWith(".json") ? name.substring(0, name.length() - 5) : name,
                                importModel);
                        customDeviceCount++;
                        // Inserted at index 0 and counted as custom, so it falls inside the rows
                        // labelled Custom. It is then selected, which broadcasts it as the DEVICE
                        // selection.
                        modelList.add(0, importModel);
                        tableViewer.refresh();
                        tableViewer.setSelection(
                                new StructuredSelection(tableViewer.getElementAt(0)),
                                true);
                    } catch (IllegalArgumentException ie) {
                        MessageDialog.openError(
                                EclipseResourceUtil.getWorkbenchWindow().getShell(),
                                ERROR_DIALOG_TITLE,
                                ie.getMessage());
                    } catch (IOException ioe) {
                        logger.error(ioe.getLocalizedMessage());
                    }
                }
            }
        });

        exportBtn.addListener(SWT.MouseUp, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Nothing can be exported until a row has been selected.
                if (selectedModel == null) {
                    return;
                }
                FileDialog dialog = new FileDialog(
                        EclipseResourceUtil.getWorkbenchWindow().getShell(),
                        SWT.SAVE);
                dialog.setFilterNames(FILE_DIALOG_FILTER_NAME);
                dialog.setFilterExtensions(FILE_DIALOG_FILTER_EXT);
                String fn = dialog.open();

                if (fn != null) {
                    String fullPath = dialog.getFilterPath() + File.separator + dialog.getFileName();
                    File file = new File(fullPath);

                    // remove disabled resources and meta from a copy to export, so the selected
                    // model keeps them
                    DeviceModel exportModel = new Gson().fromJson(
                            ResourceUtil.deviceModelToJsonString(selectedModel), DeviceModel.class);
                    for (ResourceViewModel model : viewModel) {
                        if (!model.isEnabledResource()) {
                            ModelManager.removeResource(exportModel, model.getFullUri());
                        }
                    }
                    exportModel.setMeta(null);

                    ResourceUtil.deviceModelToJsonFile(exportModel, file);
                }
            }
        });
    }
}
