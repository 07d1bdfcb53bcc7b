/*
 * Builds a JFace dialog in which the user picks resources from device models loaded through
 * ModelManager and gathers them into a list of ResourceViewModel objects. createDialogArea first
 * builds dataMap, which maps a device name to that device's resources. It then lays out a device
 * list, a tree of the chosen device's resources, an arrow button, a tree of picked entries and a
 * detail area. Choosing a device feeds its list into the upper tree, the arrow copies the upper
 * selection into selectedData for the lower tree, and choosing a lower entry fills the uri and
 * policy fields, whose edits are stored back into that entry. Callers pass a starting list with
 * setResource before opening and read that same list back with getResource, or read the picked
 * resources as Single objects, each under its full URI, with getResources.
 */
package org.ixvanix.ocf.core.ui.view.dialog;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.model.ModelManager;
import org.ixvanix.ocf.core.model.json.Collection;
import org.ixvanix.ocf.core.model.json.Device;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.model.json.ResourceType;
import org.ixvanix.ocf.core.model.json.Single;
import org.ixvanix.ocf.core.ui.view.model.ResourceViewModel;

public class ResourceSelectionDialog extends Dialog {

	private static Logger logger = LoggerFactory.getLogger(ResourceSelectionDialog.class);
	
	private static final int RESOURCE_TREE_HEIGHT = 100;
	private static final int RESOURCE_TREE_WIDTH = 300;
	private static final int RESOURCE_TREE_DELETE_ICON_SIZE = 16;
	private static final int RESOURCE_TEXT_WIDTH = 300;
	
	private static final String DIALOG_TITLE = "Edit Resources";
	private static final String RESOURCE_LABEL_URI = "uri";
	private static final String RESOURCE_LABEL_POLICY = "policy";
	/**
	 * Item order matters: a resource's policy value minus one is used as the index into this
	 * array.
	 */
	private static final String[] RESOURCE_POLICY = {"discoverable","observable","secure"};
	
	/**
	 * Filled anew by createViewModel each time the dialog area is built; keys come from the first
	 * device entry of each model.
	 */
	private Map<String, List<ResourceViewModel>> dataMap;
	/**
	 * Shared by reference with the caller: getResource returns this same list, which the arrow
	 * button and the delete column change in place.
	 */
	private List<ResourceViewModel> selectedData;
	/**
	 * Last entry picked in the lower tree; the uri and policy fields write their edits into it.
	 */
	private ResourceViewModel selectedModel;
	private String deviceName;
	private String deviceType;
	private Composite control;
	private TreeViewer resourceListTree;
	private TreeViewer selectedResourceTree;
	private Text resourceUri;
	private Combo resourcePolicy;
	
	public ResourceSelectionDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Turns every loaded device model into a flat list per device: each collection's links become
	 * entries under their full URIs (the collection itself is not listed), followed by the singles.
	 */
	private void createViewModel() {
		// Keeps a list given through setResource; otherwise starts empty so the lower tree and the
		// arrow button always have a list to use.
		if (selectedData == null) {
			selectedData = new ArrayList<>();
		}
		dataMap = new HashMap<>();
		Map<String, DeviceModel> deviceModels = null;
		try {
			// A missing model file is only logged, and the dialog then opens with an empty device
			// list.
			deviceModels = ModelManager.loadDeviceModels();
		} catch (FileNotFoundException e) {
			logger.warn(e.getLocalizedMessage());
		}
		if (deviceModels == null || deviceModels.size() == 0) {
			return ;
		}
		
		// Orders models by the device name of their first device entry; every model must have at
		// least one device.
		List<DeviceModel> modelList = new ArrayList<>(deviceModels.values()
				.stream()
				.sorted((DeviceModel o1, DeviceModel o2) -> {
					return o1.getDevice().get(0).getSpecification().getDevice().getDeviceName().compareTo(o2.getDevice().get(0).getSpecification().getDevice().getDeviceName());
				})
				.collect(Collectors.toList()));
		for (DeviceModel deviceModel : modelList) {
			List<ResourceType> duplicatedTypes = new ArrayList<ResourceType>(deviceModel.getResourceTypes());
			List<ResourceViewModel> resources = new ArrayList<>();
			for (Collection collection : deviceModel.getDevice().get(0).getResources().getCollection()) {
				ResourceViewModel viewModel = new ResourceViewModel(collection, collection.getUri(), null, true);
				for (Single single : collection.getLinks()) {
					// Each link's first type must appear among the model's resource types, because
					// get() throws NoSuchElementException on an empty result.
					ResourceType find = duplicatedTypes
							.stream()
							.filter(o1 -> o1.getType().equals(single.getTypes().get(0)))
							.findFirst()
							.get();
					// Plain string joining with no separator added, so collection uri "/a" and
					// link uri "/b" give "/a/b".
					String fullUri = collection.getUri()+single.getUri();
					ResourceViewModel subModel = new ResourceViewModel(single, fullUri, find, true);
					viewModel.addChild(subModel);
				}
				resources.addAll(viewModel.getChildren());
			}
			for (Single single : deviceModel.getDevice().get(0).getResources().getSingle()) {
				// Same lookup as for collection links, keyed on the single's first type.
				ResourceType find = duplicatedTypes
						.stream()
						.filter(o1 -> o1.getType().equals(single.getTypes().get(0)))
						.findFirst()
						.get();
				ResourceViewModel subModel = new ResourceViewModel(single, single.getUri(), find, true);
				resources.add(subModel);
			}
			String deviceName = deviceModel.getDevice().get(0).getSpecification().getDevice().getDeviceName();
			// Two models with the same device name share a key, and the one later in sorted order
			// replaces the earlier list.
			dataMap.put(deviceName, resources);
		}
	}
	
	public void setResource(List<ResourceViewModel> resources) {
		selectedData = resources;
	}
	
	public List<ResourceViewModel> getResource() {
		return selectedData;
	}

	/**
	 * Names the device whose resources are edited; it is shown in the dialog title.
	 */
	public void setDeiveInfo(String deviceName, String deviceType) {
		this.deviceName = deviceName;
		this.deviceType = deviceType;
	}

	/**
	 * The picked entries as new Single objects in pick order, each with the entry's full URI, its
	 * types and interfaces, and the policy chosen here.
	 */
	public List<Single> getResources() {
		List<Single> resources = new ArrayList<>();
		for (ResourceViewModel model : selectedData) {
			Single single = model.getSingle();
			resources.add(new Single(model.getFullUri(), single.getTypes(), single.getInterfaces(), single.getPolicy()));
		}
		return resources;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DIALOG_TITLE);
		if (deviceName != null) {
			newShell.setText(DIALOG_TITLE + " - " + deviceName + " (" + deviceType + ")");
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Must run before the widgets are built, because the device list's content provider reads
		// dataMap when its input is set.
		createViewModel();
		control = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		control.setLayoutData(gd);
		// Two columns put the Devices and Resources groups side by side; createDetail later adds a
		// row that spans both.
		control.setLayout(new GridLayout(2, false));
		
		Group group = new Group(control, SWT.NONE);
		group.setText("Devices");
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(1, true));
		createDeviceList(group);
		
		group = new Group(control, SWT.NONE);
		group.setText("Resources");
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(1, true));
		createResourceListTree(group);
		
		// Copies the resources selected in the upper tree into the selected list
		Button button = new Button(group, SWT.ARROW | SWT.DOWN);
		button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		button.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Acts on mouse press rather than release; with nothing selected it does nothing.
				IStructuredSelection ss = resourceListTree.getStructuredSelection();
				if (ss.size() > 0) {
					for (ResourceViewModel model : new ArrayList<ResourceViewModel>(ss.toList())) {
						// Adds copies made with the copy constructor, so picking the same resource
						// twice gives two separate entries.
						selectedData.add(new ResourceViewModel(model));
					}
					selectedResourceTree.refresh();
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		
		// Built after the button so that, in the group's one-column grid, the arrow sits between
		// the two trees.
		createSelectedResourceTree(group);
		createDetail();
		
		return control;
	}
	
	
	/**
	 * Shows dataMap's keys; picking a name swaps the upper tree's input for that device's resource
	 * list.
	 */
	private void createDeviceList(Composite parent) {
		ListViewer listViewer = new ListViewer(parent, SWT.V_SCROLL | SWT.BORDER);
		listViewer.getList().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		listViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object elements) {
				List<String> list = new ArrayList<>();
				// Order follows the HashMap's key iteration.
				for (String name : dataMap.keySet()) {
					list.add(name);
				}
				return list.toArray();
			}
		});
		
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				
				IStructuredSelection ss = (IStructuredSelection)e.getSelection();
				if (ss.size() > 0) {
					String name = (String)ss.getFirstElement();
					// The list from dataMap is passed directly as input, and the upper tree's
					// content provider casts it back to List.
					resourceListTree.setInput(dataMap.get(name));
					resourceListTree.refresh();
				}
				
			}
		});
		listViewer.setInput(dataMap);
	}
	
	private void createResourceListTree(Composite parent) {
		resourceListTree = new TreeViewer(parent, SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.heightHint = RESOURCE_TREE_HEIGHT;
		resourceListTree.getTree().setLayoutData(gd);
		resourceListTree.getTree().setHeaderVisible(false);
		resourceListTree.getTree().setLinesVisible(false);
		
		resourceListTree.setContentProvider(new ITreeContentProvider() {
			
			@Override
			public boolean hasChildren(Object element) {
				// No entry ever reports children, so children added through addChild stay hidden
				// and the tree acts as a flat list.
				return false;
			}
			
			@Override
			public Object[] getElements(Object elements) {
				return ((List)elements).toArray();
			}
			
			@Override
			public Object[] getChildren(Object parentElement) {
				return null;
			}
			
			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				
			}

			@Override
			public void dispose() {
				
			}
		});
		
		TreeViewerColumn viewerColumn = new TreeViewerColumn(resourceListTree, SWT.NONE);
		viewerColumn.getColumn().setWidth(RESOURCE_TREE_WIDTH);
		viewerColumn.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				ResourceViewModel model = (ResourceViewModel)element;
				// Shows only the resource type name; the uri is not shown in this column.
				return model.getResourceType().getType();
			}
		});
	}
	
	private void createSelectedResourceTree(Composite parent) {
		// SWT.SINGLE limits the lower tree to one selected row, which the detail fields then show.
		selectedResourceTree = new TreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.heightHint = RESOURCE_TREE_HEIGHT;
		selectedResourceTree.getTree().setLayoutData(gd);
		selectedResourceTree.getTree().setHeaderVisible(false);
		selectedResourceTree.getTree().setLinesVisible(false);
		
		selectedResourceTree.setContentProvider(new ITreeContentProvider() {
			
			@Override
			public boolean hasChildren(Object element) {
				return false;
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// Ignores the input object and always reads selectedData; the cast needs the list
				// to be an ArrayList at runtime.
				return ((ArrayList<ResourceViewModel>)selectedData).toArray();
			}
			
			@Override
			public Object[] getChildren(Object parentElement) {
				return null;
			}
			
			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				
			}

			@Override
			public void dispose() {
				
			}
		});
		
		TreeViewerColumn viewerColumn = new TreeViewerColumn(selectedResourceTree, SWT.NONE);
		viewerColumn.getColumn().setWidth(RESOURCE_TREE_WIDTH);
		viewerColumn.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				ResourceViewModel model = (ResourceViewModel)element;
				return model.getResourceType().getType();
			}
		});
		
		// Delete column: draws a cross icon, and editing the cell removes the entry
		viewerColumn = new TreeViewerColumn(selectedResourceTree, SWT.CENTER);
		viewerColumn.getColumn().setWidth(RESOURCE_TREE_DELETE_ICON_SIZE);
		viewerColumn.setLabelProvider(new ColumnLabelProvider() {
			private Image image;
			
			@Override
			public Image getImage(Object element) {
				// Draws a cross as two diagonals over a filled square of
				// RESOURCE_TREE_DELETE_ICON_SIZE pixels, made on the first call and shared by every
				// row until the tree is disposed.
				if (image != null) {
					return image;
				}
				image = new Image(null, RESOURCE_TREE_DELETE_ICON_SIZE, RESOURCE_TREE_DELETE_ICON_SIZE);
				GC gc = new GC(image);
				gc.fillRectangle(0 ,0, RESOURCE_TREE_DELETE_ICON_SIZE, RESOURCE_TREE_DELETE_ICON_SIZE);
				gc.drawLine(0, 0, RESOURCE_TREE_DELETE_ICON_SIZE, RESOURCE_TREE_DELETE_ICON_SIZE);
				gc.drawLine(0, RESOURCE_TREE_DELETE_ICON_SIZE, RESOURCE_TREE_DELETE_ICON_SIZE, 0);
				gc.dispose();
				return image;
			}
			
			@Override
			public void dispose() {
				if (image != null) {
					image.dispose();
				}
				super.dispose();
			}
			
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		viewerColumn.setEditingSupport(new EditingSupport(selectedResourceTree) {
			
			@Override
			protected void setValue(Object element, Object value) {
				ResourceViewModel model = (ResourceViewModel)element;
				// Any completed edit of this cell removes the entry from the shared list, whatever
				// value the checkbox editor returns.
				selectedData.remove(model);
				selectedResourceTree.refresh();
			}
			
			@Override
			protected Object getValue(Object element) {
				// Starting value for the checkbox editor; setValue does not look at the value it
				// gets back.
				return new Boolean(true);
			}
			
			@Override
			protected CellEditor getCellEditor(Object element) {
				return new CheckboxCellEditor(null, SWT.CHECK | SWT.READ_ONLY);
			}
			
			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});
		
		selectedResourceTree.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				
				IStructuredSelection ss = (IStructuredSelection)e.getSelection();
				if (ss.size() > 0) {
					selectedModel = (ResourceViewModel)ss.getFirstElement();
					resourceUri.setEnabled(true);
					resourcePolicy.setEnabled(true);
					resourceUri.setText(selectedModel.getFullUri());
					// Policy values start at 1: policy 1 selects index 0 (discoverable), 2 selects
					// observable and 3 selects secure.
					resourcePolicy.select(selectedModel.getSingle().getPolicy()-1);
				} else {
					resourceUri.setEnabled(false);
					resourcePolicy.setEnabled(false);
					resourceUri.setText("");
					// The combo shows no choice when the selection is cleared.
					resourcePolicy.deselectAll();
				}
			}
		});
		
		// Needs a non-null input so the viewer asks the content provider for elements; the content
		// comes from selectedData regardless of this input.
		selectedResourceTree.setInput(selectedData);
	}
	
	private void createDetail() {
		Composite composite = new Composite(control, SWT.NONE);
		GridData gd = new GridData(SWT.RIGHT, GridData.FILL, true, true);
		// Spans both columns of the outer grid so the uri and policy row sits below the two
		// groups.
		gd.horizontalSpan = 2;
		composite.setLayoutData(gd);
		composite.setLayout(new GridLayout(2, false));
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(RESOURCE_LABEL_URI);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		resourceUri = new Text(composite, SWT.BORDER);
		
		gd = new GridData();
		gd.widthHint = RESOURCE_TEXT_WIDTH;
		resourceUri.setLayoutData(gd);
		resourceUri.setEnabled(false);
		// Only edits made while an entry is picked (the field enabled) are stored into it.
		resourceUri.addModifyListener(e -> {
			if (resourceUri.isEnabled()) {
				selectedModel.setFullUri(resourceUri.getText());
			}
		});
		
		label = new Label(composite, SWT.NONE);
		label.setText(RESOURCE_LABEL_POLICY);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		resourcePolicy = new Combo(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		
		resourcePolicy.setLayoutData(gd);
		resourcePolicy.setItems(RESOURCE_POLICY);
		// Both detail fields stay disabled until an entry is picked in the lower tree.
		resourcePolicy.setEnabled(false);
		// Index 0 is policy 1, as in the lower tree's selection listener.
		resourcePolicy.addListener(SWT.Selection, e -> selectedModel.getSingle().setPolicy(resourcePolicy.getSelectionIndex() + 1));
	}
}
