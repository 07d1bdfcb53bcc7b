/*
 * Builds an SWT panel with a toolbar, a checkable table and a read-only description box, and shows
 * the resources of whichever device the shared observable last selected. Each device's table rows
 * are cached in deviceDataMap, and the URIs added to a device through the dialog or a model merge
 * are recorded in addedUriListMap so that reset can remove them again. Device selections swap the
 * current device, resource selections fill the description, and INITIAL model changes merge
 * another model's resource set into the current device. Every list change ends in
 * updateModel(List), which refreshes the table, notifies observers and syncs the check marks and
 * the select-all box. create must run first, since it builds the maps, widgets and listeners the
 * other methods use.
 */
package org.ixvanix.ocf.core.ui.view;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.viewers.ColumnPixelData;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.model.ModelManager;
import org.ixvanix.ocf.core.model.json.Collection;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.model.json.ResDesc;
import org.ixvanix.ocf.core.model.json.ResourceType;
import org.ixvanix.ocf.core.model.json.Single;
import org.ixvanix.ocf.core.ui.event.IModelObserver;
import org.ixvanix.ocf.core.ui.event.IObservable;
import org.ixvanix.ocf.core.ui.event.ISelectionObserver;
import org.ixvanix.ocf.core.ui.event.ModelType;
import org.ixvanix.ocf.core.ui.view.dialog.ResourceSelectionDialog;
import org.ixvanix.ocf.core.ui.view.model.ResourceViewModel;

public class ResourceView {
	private static Logger logger = LoggerFactory.getLogger(ResourceView.class);
	/**
	 * The images are created once when the class loads and are shared by every instance.
	 */
	private static Image addImage = IDEWorkbenchPlugin.getIDEImageDescriptor("obj16/includeMode_filter.png").createImage();
	private static Image restoreImage = IDEWorkbenchPlugin.getIDEImageDescriptor("elcl16/refresh_nav.png").createImage();
	private static final int COMPONENT_MIN_HEIGHT = 100;
	private static final int TABLE_CELL_WIDTH = 82;
	private static final int TOOLBAR_ICON_SIZE = 20;
	/**
	 * The placeholders are swapped with String.replace, which matches them literally, in the order
	 * $1, $2, then $3.
	 */
	private static final String DESCRIPTION_FORMAT = "[information]\n - uri: $1\n -interfaces: $2\n\n[description]\n$3";
	private static final String RESOURCE_ENABLE = "Enable";
	private static final String RESOURCE_DISABLE = "Disable";
	
	/**
	 * Holds the cached rows per device, so switching back to a device restores its enabled flags
	 * instead of rebuilding defaults.
	 */
	private Map<DeviceModel, List<ResourceViewModel>> deviceDataMap;
	/**
	 * Lists for a device are created only in updateModel() on the first visit; the INITIAL
	 * handler, editResources and resetResources call get on this map and expect the list to exist.
	 */
	private Map<DeviceModel, List<String>> addedUriListMap;
	private IObservable observable;
	/**
	 * Null until the first DEVICE selection; the toolbar handlers check for null before acting.
	 */
	private DeviceModel deviceModel;
	
	private Composite control;
	private TableViewer tableViewer;
	private Button selectCheckBtn;
	
	public ResourceView() {}
	
	public void create(Composite parent, IObservable observable) {
		this.observable = observable;
		deviceDataMap = new HashMap<>();
		addedUriListMap = new HashMap<>();
		
		control = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		control.setLayoutData(gd);
		control.setLayout(new GridLayout(1, true));
		
		createToolbar();
		createTableViewer();
		
		//description text box
		Text descText = new Text(control, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		gd.heightHint = COMPONENT_MIN_HEIGHT;
		descText.setLayoutData(gd);
		
		// observer pattern
		observable.addSelectionObserver(new ISelectionObserver() {
			@Override
			public void select(ModelType type, Object obj) {
				// Clears the old description, switches to the new device, and shows its cached
				// rows or a fresh all-enabled list. The select-all box starts disabled in
				// createToolbar and is enabled here.
				if(type == ModelType.DEVICE) {
					descText.setText("");
					deviceModel = (DeviceModel)obj;
					updateModel();
					
					if(!selectCheckBtn.getEnabled()) {
						selectCheckBtn.setEnabled(true);
					}
				} else if(type == ModelType.RESOURCE) {
					ResourceViewModel model = (ResourceViewModel)obj;
					// For example, a full URI "/a/light" fills the uri line, the interfaces'
					// toString fills the next line, and the meta description for that URI, or an
					// empty string, fills the last section.
					String desc = DESCRIPTION_FORMAT
							.replace("$1", model.getFullUri())
							.replace("$2", model.getSingle().getInterfaces().toString())
							.replace("$3", getDescription(model.getFullUri()));
					descText.setText(desc);
				}
			}
		});
		
		observable.addChangedModelObserver(new IModelObserver() {			
			@Override
			public void change(ModelType type, Object oldObj, Object newObj) {
				// Rebuilds the current device's rows with each entry enabled only if the same full
				// URI exists in newObj. Matched links are removed from newObj's own lists, so
				// whatever remains afterwards is added to the current device as new resources.
				if(type == ModelType.INITIAL) {
					DeviceModel changedModel = (DeviceModel)newObj;
					List<ResourceViewModel> viewModel = new ArrayList<>();

					// The copy lets each resource take the first unused ResourceType whose type
					// name matches. With types [light, light, fan], the first light resource takes
					// the first light entry and the second takes the second. If no entry is left,
					// Optional.get throws NoSuchElementException.
					List<ResourceType> duplicatedTypes = new ArrayList<>(deviceModel.getResourceTypes());
					List<Collection> changedModelCollectionList = changedModel.getDevice().get(0).getResources().getCollection();
					
					for(Collection collection: deviceModel.getDevice().get(0).getResources().getCollection()) {
						for (Single single: collection.getLinks()) {
							String fullUrl = collection.getUri() + single.getUri();
							ResourceType find = duplicatedTypes.stream().filter(o -> o.getType().equals(single.getTypes().get(0))).findFirst().get();
							
							boolean isPresent = false;
							
							for(Collection changedCollction: changedModelCollectionList) {
								// Links are compared by collection URI plus link URI, so "/col"
								// with "/light" matches "/col/light".
								Optional<Single> opt = changedCollction.getLinks().stream().filter(o -> (changedCollction.getUri()+o.getUri()).equals(collection.getUri() + single.getUri())).findFirst();
								isPresent = opt.isPresent();
								if(isPresent) {
									// Removing the match leaves only unmatched links in newObj,
									// and break stops the search at the first collection that
									// holds the URI.
									changedCollction.getLinks().remove(opt.get());
									break;
								}
							}
							
							// A resource with no counterpart in newObj is still listed, but
							// disabled.
							viewModel.add(new ResourceViewModel(single, fullUrl, find, isPresent));
							duplicatedTypes.remove(find);
						}
					}
					
					// Top-level resources are matched by their plain URI, with no collection
					// prefix.
					List<Single> changedModelSingleList = changedModel.getDevice().get(0).getResources().getSingle();
					for(Single single: deviceModel.getDevice().get(0).getResources().getSingle()) {
						ResourceType find = duplicatedTypes.stream().filter(o -> o.getType().equals(single.getTypes().get(0))).findFirst().get();
						
						Optional<Single> opt = changedModelSingleList.stream().filter(o -> o.getUri().equals(single.getUri())).findFirst();
						
						if(opt.isPresent()) {
							changedModelSingleList.remove(opt.get());
						}
						
						viewModel.add(new ResourceViewModel(single, single.getUri(), find, opt.isPresent()));
						duplicatedTypes.remove(find);
					}
					
					// The remaining resources come from newObj, so their types are looked up in
					// newObj's type list.
					duplicatedTypes = new ArrayList<>(changedModel.getResourceTypes());
					for(Collection changeCollection: changedModelCollectionList) {
						for(Single changeSingle: changeCollection.getLinks()) {
							try {
								// Each leftover link is added to the current device and its full
								// URI is recorded for reset. If the add throws
								// FileNotFoundException, it is logged and the rest of the block is
								// skipped, so that resource gets no row and is not recorded.
								ModelManager.addPredefinedResource(deviceModel, changeSingle.getTypes().get(0), changeCollection.getUri() + changeSingle.getUri(), changeSingle.getPolicy() == 3);
								
								ResourceType find = duplicatedTypes.stream().filter(o -> o.getType().equals(changeSingle.getTypes().get(0))).findFirst().get();
								
								viewModel.add(new ResourceViewModel(changeSingle, changeCollection.getUri()+changeSingle.getUri(), find, true));
								duplicatedTypes.remove(find);
								addedUriListMap.get(deviceModel).add(changeCollection.getUri()+changeSingle.getUri());
							} catch (FileNotFoundException e) {
								logger.error(e.getLocalizedMessage());
							}
						}
					}
					
					for(Single changeSingle: changedModelSingleList) {
						try {
							ModelManager.addPredefinedResource(deviceModel, changeSingle.getTypes().get(0), changeSingle.getUri(), changeSingle.getPolicy() == 3);
							
							ResourceType find = duplicatedTypes.stream().filter(o -> o.getType().equals(changeSingle.getTypes().get(0))).findFirst().get();
							
							viewModel.add(new ResourceViewModel(changeSingle, changeSingle.getUri(), find, true));
							duplicatedTypes.remove(find);
							addedUriListMap.get(deviceModel).add(changeSingle.getUri());
						} catch (FileNotFoundException e) {
							logger.error(e.getLocalizedMessage());
						}
					}
					
					// The merged rows replace the cached list for the current device.
					deviceDataMap.put(deviceModel, viewModel);
					updateModel(viewModel);
				}
			}
		});
		
	}
	
	/**
	 * Opens the resource dialog for the current device. On OK, it adds each chosen resource to the
	 * model, records its URI, and rebuilds the rows.
	 */
	private void editResources() {
		String deviceName = deviceModel.getDevice().get(0).getSpecification().getDevice().getDeviceName();
		String deviceType = deviceModel.getDevice().get(0).getSpecification().getDevice().getDeviceType();
		
		ResourceSelectionDialog dialog = new ResourceSelectionDialog(null);
		dialog.setDeiveInfo(deviceName, deviceType);
		
		if(dialog.open() == Window.OK) {
			try {
				List<Single> resources = dialog.getResources();
				for(Single single: resources) {
					ModelManager.addPredefinedResource(deviceModel, single.getTypes().get(0), single.getUri(), single.getPolicy() == 3);
					addedUriListMap.get(deviceModel).add(single.getUri());
				}
				List<ResourceViewModel> oldModel = deviceDataMap.get(deviceModel);
				List<ResourceViewModel> newModel = createViewModel();
				
				// Enabled flags are copied by index: new entry i takes the flag of old entry i.
				// Entries past the old list's size keep the true value set by createViewModel.
				for(int i=0; i < oldModel.size(); i++) {
					newModel.get(i).setEnabledResource(oldModel.get(i).isEnabledResource());
				}
				
				deviceDataMap.put(deviceModel, newModel);
				
				updateModel(newModel);
			} catch (FileNotFoundException e) {
				logger.error(e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Removes every recorded added URI from the device model and forgets them, then rebuilds the
	 * rows with every entry enabled and replaces the cache.
	 */
	private void resetResources() {
		for(String uri: addedUriListMap.get(deviceModel)) {
			ModelManager.removeResource(deviceModel, uri);
		}
		addedUriListMap.get(deviceModel).clear();
		List<ResourceViewModel> viewModel = createViewModel();
		deviceDataMap.put(deviceModel, viewModel);
		updateModel(viewModel);
	}
	
	/**
	 * Returns the desc of the first meta ResDesc whose URI equals uri exactly. It returns an empty
	 * string when the device has no meta or nothing matches.
	 */
	private String getDescription(String uri) {
		if(deviceModel.getMeta() != null) {
			Optional<ResDesc> find = deviceModel.getMeta().getResDesc().stream().filter(o -> o.getResourceUri().equals(uri)).findFirst();
			
			if(find.isPresent()) {
				return find.get().getDesc();
			}
		}
		
		return "";
	}
	
	/**
	 * Lists collection links first, each with its collection URI as a prefix, then the top-level
	 * resources, all enabled. The index-based flag copy in editResources depends on this order.
	 */
	private List<ResourceViewModel> createViewModel() {
		List<ResourceViewModel> viewModel = new ArrayList<>();
		List<ResourceType> duplicatedTypes = new ArrayList<>(deviceModel.getResourceTypes());
		List<Collection> collectionList = deviceModel.getDevice().get(0).getResources().getCollection();
		
		for(Collection collection: collectionList) {
			for (Single single: collection.getLinks()) {
				String fullUrl = collection.getUri() + single.getUri();
				ResourceType find = duplicatedTypes.stream().filter(o -> o.getType().equals(single.getTypes().get(0))).findFirst().get();
				viewModel.add(new ResourceViewModel(single, fullUrl, find, true));
				duplicatedTypes.remove(find);
			}
		}
		
		for(Single single: deviceModel.getDevice().get(0).getResources().getSingle()) {
			ResourceType find = duplicatedTypes.stream().filter(o -> o.getType().equals(single.getTypes().get(0))).findFirst().get();
			viewModel.add(new ResourceViewModel(single, single.getUri(), find, true));
			duplicatedTypes.remove(find);
		}
		
		return viewModel;
	}
	
	/**
	 * Notifies observers with a freshly built all-enabled default list as the old value and the
	 * given rows as the new one. It then sets each table item's check from the row at the same
	 * index, which works because the content provider returns the list in order.
	 */
	private void updateModel(List<ResourceViewModel> viewModel) {
		tableViewer.setInput(viewModel);
		tableViewer.refresh();
		observable.notifyChangedModel(ModelType.RESOURCE, createViewModel(), viewModel);
		
		boolean isSelectAll = true;
		for (int i = 0; i < tableViewer.getTable().getItemCount(); i++) {
            ResourceViewModel model = viewModel.get(i);
            tableViewer.getTable().getItem(i).setChecked(model.isEnabledResource());
            
            // The select-all box ends up checked only if every row is enabled. An empty table
            // leaves it checked.
            if(isSelectAll && !model.isEnabledResource()) {
            	isSelectAll = false;
            }
        }
		
		selectCheckBtn.setSelection(isSelectAll);
	}
	
	private void updateModel() {
		List<ResourceViewModel> viewModel = deviceDataMap.get(deviceModel);
		
		// On a device's first visit, builds default rows and an empty added-URI list for it.
		if(viewModel == null) {
			viewModel = createViewModel();
			deviceDataMap.put(deviceModel, viewModel);
			addedUriListMap.put(deviceModel, new ArrayList<>());
		}
		
		updateModel(viewModel);
	}
	
	@SuppressWarnings("unchecked")
	private void setContentProvider() {
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() { }
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
			@Override
			public Object[] getElements(Object elements) {
				// The viewer input must be a List<ResourceViewModel>; the rows appear in list
				// order.
				return ((List<ResourceViewModel>)elements).toArray();
			}
		});
	}
	
	private void setLabelProvider() {
		tableViewer.setLabelProvider(new ITableLabelProvider() {
			@Override
			public void addListener(ILabelProviderListener listener) { }
			@Override
			public void dispose() { }
			@Override
			public boolean isLabelProperty(Object element, String property) { return false; }
			@Override
			public void removeListener(ILabelProviderListener listener) { }
			
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			
			@Override
			public String getColumnText(Object element, int index) {
				ResourceViewModel model = (ResourceViewModel)element;
				
				// Column 0 shows the resource's first type name and column 1 shows its Enable or
				// Disable state.
				if(index == 0) {
					return model.getSingle().getTypes().get(0);
				} else if(index == 1) {
					return model.isEnabledResource() ? RESOURCE_ENABLE : RESOURCE_DISABLE;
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
				// Forwards the first selected row as a RESOURCE selection. An empty selection
				// sends nothing.
				if (ss.size() > 0) {
					ResourceViewModel model = (ResourceViewModel)ss.getFirstElement();
					observable.notifySelection(ModelType.RESOURCE, model);
				}
			}
		});
		
		tableViewer.getTable().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Reacts only to checkbox clicks, not to row selection. It stores the new check
				// state in the row, and updateModel then redraws the Enable/Disable text and the
				// select-all box.
				if (e.detail == SWT.CHECK) {
					TableItem tableItem = (TableItem) e.item;
					Object obj = tableItem.getData();
					if (obj instanceof ResourceViewModel) {
						ResourceViewModel model = (ResourceViewModel) obj;
						model.setEnabledResource(tableItem.getChecked());
						updateModel(deviceDataMap.get(deviceModel));
					}
				}
			}
        });
	}
	
	private void createToolbar() {
		Composite toolbar = new Composite(control, SWT.NONE);
		toolbar.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
		GridLayout layout = new GridLayout(5, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 4;
		toolbar.setLayout(layout);
		
		selectCheckBtn = new Button(toolbar, SWT.CHECK);
		// Stays disabled until a device is selected, because its handler reads deviceDataMap for
		// the current device.
		selectCheckBtn.setEnabled(false);
		
		Button editBtn = new Button(toolbar, SWT.PUSH);
		editBtn.setImage(addImage);
		editBtn.setLayoutData(new GridData(TOOLBAR_ICON_SIZE, TOOLBAR_ICON_SIZE));
		editBtn.setToolTipText("Add resource");
		
		Button resetBtn = new Button(toolbar, SWT.PUSH);
		resetBtn.setImage(restoreImage);
		resetBtn.setLayoutData(new GridData(TOOLBAR_ICON_SIZE, TOOLBAR_ICON_SIZE));
		resetBtn.setToolTipText("Restore default");
		
		selectCheckBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Applies the select-all state to every row of the current device, then redraws.
				for(ResourceViewModel model : deviceDataMap.get(deviceModel)) {
					model.setEnabledResource(selectCheckBtn.getSelection());
				}
				updateModel(deviceDataMap.get(deviceModel));
			}
		});
		
		// Reacts on mouse release, and does nothing until a device has been selected.
		editBtn.addListener(SWT.MouseUp, new Listener() {
            public void handleEvent(Event e) {
            	if(deviceModel != null) {
           			editResources();
            	}
            }
        });
		
		resetBtn.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if(deviceModel != null) {
					resetResources();
				}
			}
			
		});
	}
	
	private void createTableViewer() {
		// SWT.CHECK adds a checkbox to every row, and the Selection listener in registryEvent
		// reads those checkboxes.
		tableViewer = new TableViewer(control, SWT.CHECK | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.heightHint = COMPONENT_MIN_HEIGHT;
		tableViewer.getTable().setLayoutData(gd);
		new TableColumn(tableViewer.getTable(), SWT.NONE);
		new TableColumn(tableViewer.getTable(), SWT.NONE);
        TableLayout layout = new TableLayout();
        layout.addColumnData(new ColumnWeightData(1, true));
        layout.addColumnData(new ColumnPixelData(TABLE_CELL_WIDTH));
        
        tableViewer.getTable().setLayout(layout);
        tableViewer.getTable().setLinesVisible(false);
        tableViewer.getTable().setHeaderVisible(false);
        
        setContentProvider();
		setLabelProvider();
		registryEvent();
		
		// Lets the viewer find table items for row objects through a hash table instead of a
		// linear search.
		tableViewer.setUseHashlookup(true);
	}
}
