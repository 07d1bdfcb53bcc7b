/*
 * Dialog that lists the AppItem entries of an AppDescData in a checkbox table and lets the user
 * pick one as the entry point. Selecting a row copies its fields into a read-only detail panel on
 * the right. Ticking a row writes item.enable straight into the model. The entry button stores the
 * selected item's funcName under the USER_ENTRYPOINT property of that same AppDescData. Every edit
 * goes into the passed-in object as it happens, so getAppDescData returns that same instance
 * rather than one built when OK is pressed.
 */
package org.ixvanix.rt.ide.commands.ui;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.model.AppDescData;
import org.ixvanix.rt.ide.commands.model.AppDescData.AppItem;

/**
 * Dialog to show the application list and let the user set the entry function.
 *
 */
public class AppManagerDialog extends Dialog {
	/**
	 * Property key under which the chosen entry function name is read and written on AppDescData.
	 */
	public final static String PROPERTY_ENTRYPOINT = "USER_ENTRYPOINT";
	private Button btnSetEntry;
	private Table appTable;
	private CheckboxTableViewer appTableViewer;
	private Text txtAppName;
	private Text txtAppFunc;
	private Text txtConfigDefine;
	private Button chkEnable;
	private Button chkSelectable;
	private Text txtDesc;
	private Text txtEntryFunc;
	/**
	 * Shared model, mutated in place; when null, the entry field and the table are left empty.
	 */
	private AppDescData appDesc;

	public AppManagerDialog(Shell parentShell, IProject project, AppDescData appDesc) {
		super(parentShell);
		// Adds maximize, minimize and resize to the dialog trim so the two-pane layout can be
		// enlarged.
		setShellStyle(getShellStyle() | SWT.BORDER | SWT.MAX | SWT.MIN | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
		this.appDesc = appDesc;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.AppManagerDialog_Title);
	}

	/**
	 * Text is the item's appName; rows whose item is not selectable are drawn in the system gray,
	 * others keep the default color.
	 */
	private static class TableViewerLabelProvider extends ColumnLabelProvider {
		private final Color grayColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);

		@Override
		public Color getForeground(Object element) {
			Color color = super.getForeground(element);
			if (element instanceof AppItem) {
				AppItem item = (AppItem) element;
				if (!item.selectable) {
					color = grayColor;
				}
			}

			return color;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof AppItem) {
				AppItem item = (AppItem) element;
				return item.appName;
			}

			return null;
		}
	}

	/**
	 * Expects a List as viewer input; getElements casts it and returns toArray, so any other input
	 * type throws ClassCastException.
	 */
	private static class TableViewerContentProvider implements IStructuredContentProvider {
		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object element) {
			if (element == null)
				return null;
			return ((List<?>) element).toArray();
		}
	}

	/**
	 * The check mark comes from item.enable and the grayed state marks non-selectable items; a
	 * null element counts as grayed.
	 */
	private static class TableViewerCheckStateProvider implements ICheckStateProvider {
		@Override
		public boolean isChecked(Object element) {
			if (element == null)
				return false;

			if (element instanceof AppItem) {
				AppItem item = (AppItem) element;
				return item.enable;
			}

			return false;
		}

		@Override
		public boolean isGrayed(Object element) {
			if (element == null) {
				return true;
			}

			if (element instanceof AppItem) {
				AppItem item = (AppItem) element;
				return !item.selectable;
			}

			return false;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// A horizontal FillLayout splits the dialog area into two equal columns, with the table
		// pane on the left and the detail pane on the right.
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Composite tableComposite = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 5;
		tableComposite.setLayout(layout);

		Composite composite_1 = new Composite(tableComposite, SWT.NONE);
		composite_1.setLayout(new GridLayout(2, false));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

		btnSetEntry = new Button(composite_1, SWT.NONE);
		// Stays disabled until the user selects or checks a row that is both enabled and
		// selectable.
		btnSetEntry.setEnabled(false);
		btnSetEntry.setText(Messages.AppManagerDialog_btnNewButton_text);
		btnSetEntry.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Only the first selected element is used; the table is built without SWT.MULTI,
				// so at most one row is selected.
				StructuredSelection select = (StructuredSelection) appTableViewer.getSelection();
				if (select.getFirstElement() instanceof AppItem) {
					AppItem item = (AppItem) select.getFirstElement();
					// Writes the model immediately, then mirrors the value in the read-only field.
					appDesc.setProperty(AppManagerDialog.PROPERTY_ENTRYPOINT, item.funcName);
					txtEntryFunc.setText(item.funcName);
				}
			}
		});

		txtEntryFunc = new Text(composite_1, SWT.BORDER);
		if (appDesc != null) {
			String entry = appDesc.getProperty(AppManagerDialog.PROPERTY_ENTRYPOINT);
			txtEntryFunc.setText(entry != null ? entry : "");
		}
		// Read-only display; its text changes only through the entry button.
		txtEntryFunc.setEditable(false);
		txtEntryFunc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		appTableViewer = new CheckboxTableViewer(tableComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		// These blanket states are replaced row by row by the check state provider once input is
		// set.
		appTableViewer.setAllGrayed(false);
		appTableViewer.setAllChecked(false);

		appTable = appTableViewer.getTable();
		appTable.setLinesVisible(true);
		appTable.setLayoutData(new GridData(GridData.FILL_BOTH));

		appTableViewer.setLabelProvider(new TableViewerLabelProvider());
		appTableViewer.setContentProvider(new TableViewerContentProvider());
		appTableViewer.setCheckStateProvider(new TableViewerCheckStateProvider());
		appTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The detail widgets are created further down in this method, and this listener
				// relies on them existing when a selection arrives. With a single-selection table
				// the loop runs at most once, and an empty selection leaves the previous details
				// on screen.
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				for (Object o : selection.toArray()) {
					AppItem item = (AppItem) o;
					// show description

					txtAppName.setText(item.appName);
					txtAppFunc.setText(item.funcName);
					txtConfigDefine.setText(item.configDefine);
					chkSelectable.setSelection(item.selectable);
					chkEnable.setSelection(item.enable);
					txtDesc.setText(item.desc);

					// table button set
					btnSetEntry.setEnabled(item.enable && item.selectable);
				}
			}
		});
		appTableViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object o = event.getElement();
				if (o instanceof AppItem) {
					AppItem item = (AppItem) o;
					// The model flag follows the click (a non-selectable item stays disabled), the
					// ticked row becomes the selection the entry button acts on, and the button is
					// re-evaluated with the same both-flags rule used on selection.
					item.enable = event.getChecked() && item.selectable;
					appTableViewer.setSelection(new StructuredSelection(item));
					btnSetEntry.setEnabled(item.enable && item.selectable);
					chkEnable.setSelection(item.enable);
					// For a non-selectable item, the row's checkbox is cleared directly on its
					// TableItem, found through testFindItem.
					if (!item.selectable) {
						CheckboxTableViewer viewer = (CheckboxTableViewer) event.getSource();
						Widget widget = viewer.testFindItem(o);
						if (widget instanceof TableItem) {
							((TableItem) widget).setChecked(false);
						}
					}

				}
			}
		});

		if (appDesc != null) {
			// The input is the scripts list, which matches the List cast in the content provider.
			appTableViewer.setInput(appDesc.scripts);
		}

		// Description
		Composite descComposite = new Composite(container, SWT.NONE);
		descComposite.setLayout(new GridLayout(1, false));

		Composite composite = new Composite(descComposite, SWT.NONE);
		// Disabling this container makes every control inside it non-interactive, so chkEnable and
		// chkSelectable only display the model state.
		composite.setEnabled(false);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText(Messages.AppManagerDialog_lblNewLabel_1_text);

		txtAppName = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		txtAppName.setText("");
		txtAppName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_2.setText(Messages.AppManagerDialog_lblNewLabel_2_text);

		txtAppFunc = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		txtAppFunc.setText("");
		txtAppFunc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText(Messages.AppManagerDialog_lblNewLabel_text);

		txtConfigDefine = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		txtConfigDefine.setText("");
		txtConfigDefine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The two checkboxes share one row of the two-column grid.
		chkEnable = new Button(composite, SWT.CHECK);
		chkEnable.setText(Messages.AppManagerDialog_btnCheckButton_1_text);

		chkSelectable = new Button(composite, SWT.CHECK);
		chkSelectable.setText(Messages.AppManagerDialog_btnCheckButton_text);

		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		lblNewLabel_3.setText(Messages.AppManagerDialog_lblNewLabel_3_text);

		txtDesc = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		txtDesc.setText("");
		txtDesc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		initialize();
		dialogChanged();
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 740 by 480 pixels; the resizable style lets the user change it.
		return new Point(740, 480);
	}

	private void initialize() {
	}

	private void dialogChanged() {
	}

	public AppDescData getAppDescData() {
		return appDesc;
	}
}
