/*
 * Lists the properties of the selected resource in a three-column table, with the selected
 * property's description in a read-only text box below it. create builds the widgets and registers
 * an observer on the shared observable. Device, resource and property selections arriving there
 * update deviceModel, viewModel and the text box. Table row selections go back out through the
 * same observable as PROPERTY selections. Restriction and description text come from the device's
 * metadata, matched on the resource's full URI and the property key, so a device must be selected
 * before those lookups have a model.
 */
package org.ixvanix.ocf.core.ui.view;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.model.json.PropDesc;
import org.ixvanix.ocf.core.model.json.Property;
import org.ixvanix.ocf.core.model.json.Restriction;
import org.ixvanix.ocf.core.ui.event.IObservable;
import org.ixvanix.ocf.core.ui.event.ISelectionObserver;
import org.ixvanix.ocf.core.ui.event.ModelType;
import org.ixvanix.ocf.core.ui.view.model.ResourceViewModel;

public class PropertyView {
	private static final int COMPONENT_MIN_HEIGHT = 100;
	private static final int COMPONENT_MARGIN_TOP = 24;

	private static final String[] TABLEVIEWER_COLUMN = { "Method", "Name", "Restriction" };

	private static final String METHOD_GET = "GET";
	/**
	 * Any property whose rw value is not 1 shows this value in the Method column.
	 */
	private static final String METHOD_POST = "GET, POST";

	private IObservable observable;

	private DeviceModel deviceModel;

	private ResourceViewModel viewModel;

	private Composite control;
	private TableViewer tableViewer;

	public PropertyView() {
	}

	/**
	 * Must run once before any selection event, since it creates control, tableViewer and the
	 * observer that later steps use; the text box is created after the table so it sits beneath it
	 * in the one-column grid.
	 */
	public void create(Composite parent, IObservable observable) {
		this.observable = observable;

		control = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		control.setLayoutData(gd);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = COMPONENT_MARGIN_TOP;
		control.setLayout(layout);

		createTableViewer();

		final Text descText = new Text(control, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.heightHint = COMPONENT_MIN_HEIGHT;
		descText.setLayoutData(gd);

		observable.addSelectionObserver(new ISelectionObserver() {
			@Override
			public void select(ModelType type, Object obj) {
				// Every selection clears the description first, so a device or resource change
				// never leaves the previous property's text visible.
				descText.setText("");
				if (type == ModelType.DEVICE) {
					deviceModel = (DeviceModel) obj;
					// A new device has no resource chosen yet, so the table stays empty until a
					// resource selection supplies its property list.
					tableViewer.setInput(null);
					tableViewer.refresh();
				} else if (type == ModelType.RESOURCE) {
					viewModel = (ResourceViewModel) obj;
					tableViewer.setInput(viewModel.getResourceType().getProperties());
					tableViewer.refresh();
				} else if (type == ModelType.PROPERTY) {
					Property prop = (Property) obj;
					// viewModel is the resource last selected, so the lookup pairs that resource's
					// URI with the chosen property's key.
					descText.setText(getDescription(viewModel.getFullUri(), prop.getKey()));
				}
			}
		});
	}

	/**
	 * Returns the desc of the first PropDesc whose resource URI and property both equal the
	 * arguments, or an empty string when the device has no metadata or nothing matches;
	 * getRestriction applies the same rule to restrictions.
	 */
	private String getDescription(String uri, String name) {
		if (deviceModel.getMeta() != null) {
			Optional<PropDesc> find = deviceModel.getMeta().getPropDesc().stream()
					.filter(o -> o.getResourceUri().equals(uri) && o.getProperty().equals(name)).findFirst();
			if (find.isPresent()) {
				return find.get().getDesc();
			}
		}
		return "";
	}

	private String getRestriction(String uri, String name) {
		if (deviceModel.getMeta() != null) {
			Optional<Restriction> find = deviceModel.getMeta().getRestrictions().stream()
					.filter(o -> o.getResourceUri().equals(uri) && o.getProperty().equals(name)).findFirst();
			if (find.isPresent()) {
				return find.get().getValue();
			}
		}
		return "";
	}

	private void setContentProvider() {
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {

			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			// The input is the property list set in the RESOURCE branch, so each Property becomes
			// one row.
			public Object[] getElements(Object inputElement) {
				return ((List<Property>) inputElement).toArray();
			}
		});
	}

	private void setLabelProvider() {
		tableViewer.setLabelProvider(new ITableLabelProvider() {
			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public Image getColumnImage(Object element, int index) {
				return null;
			}

			@Override
			public String getColumnText(Object element, int index) {
				Property prop = ((Property) element);
				// Example: rw 1 shows GET, while rw 0 or 2 shows GET, POST.
				if (index == 0)
					return prop.getRw() == 1 ? METHOD_GET : METHOD_POST;
				else if (index == 1) {
					return prop.getKey();
				} else if (index == 2) {
					// Looked up again whenever the cell is drawn, using the resource currently
					// held in viewModel.
					return getRestriction(viewModel.getFullUri(), prop.getKey());
				}
				return "";
			}
		});
	}

	private void registryEvent() {
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				IStructuredSelection ss = (IStructuredSelection) e.getSelection();
				// An empty selection sends nothing.
				if (ss.size() > 0) {
					Property prop = (Property) ss.getFirstElement();
					// The observer registered in create handles PROPERTY notifications by filling
					// the description box.
					observable.notifySelection(ModelType.PROPERTY, prop);
				}
			}

		});
	}

	private void createTableViewer() {
		tableViewer = new TableViewer(control, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = COMPONENT_MIN_HEIGHT;
		tableViewer.getTable().setLayoutData(gd);

		TableLayout layout = new TableLayout();
		// Each column gets weight 1, so the three share the table width equally and stay
		// resizable.
		for (int i = 0; i < TABLEVIEWER_COLUMN.length; i++) {
			new TableColumn(tableViewer.getTable(), SWT.CENTER).setText(TABLEVIEWER_COLUMN[i]);
			layout.addColumnData(new ColumnWeightData(1, true));
		}
		tableViewer.getTable().setLayout(layout);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setHeaderVisible(true);

		setContentProvider();
		setLabelProvider();
		registryEvent();

		tableViewer.setUseHashlookup(true);
	}

}
