/*
 * Dialog for choosing a build option. The left table lists boards from BuildOption.findBuildBoard.
 * Selecting a board reloads the right table with BuildOption.findBuildOption for that board.
 * Selecting an option records it and shows its description in an embedded browser: the index.html
 * under the option's path when that file exists, otherwise a small page built from the board and
 * option names. getBuildOption returns the last option clicked, or null if none was picked.
 */
package org.ixvanix.rt.ide.commands.ui;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.model.BuildOption;

public class BuildConfigureDialog extends Dialog {
	/**
	 * File name looked up in the directory returned by BuildOption.getPath to find the description
	 * page.
	 */
	public static final String DEFAULT_DESC_FILE = "index.html";
	/**
	 * The first %s is the board and the second the option, so board "b1" with option "o1" gives
	 * "<html><body><h2>b1</h2>App : o1</body></html>".
	 */
	public static final String DEFAULT_DESC_HTML_FORMAT = "<html><body><h2>%s</h2>App : %s</body></html>";
	private Table buildOptionTable;
	private Table boardTable;
	private TableViewer boardTableViewer;
	private TableViewer buildOptionTableViewer;
	private Browser browser;
	/**
	 * Assigned only by the option table's listener, so it keeps the last choice even after that
	 * selection empties or a different board is chosen.
	 */
	private BuildOption buildData = null;

	/**
	 * Create the dialog.
	 * @param parentShell parent shell
	 * @param project IProject
	 */
	public BuildConfigureDialog(Shell parentShell, IProject project) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.BuildConfigureDialog_Title);
	}

	/**
	 * Label provider for the option table: column 0 shows getBuildOption, and any other column or
	 * element gets no text.
	 */
	private static class OptionTableViewerProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof BuildOption) {
				BuildOption bOption = (BuildOption) element;
				switch (columnIndex) {
				case 0:
					return bOption.getBuildOption();
				}
			}

			return null;
		}
	}

	/**
	 * Label provider for the board table, whose elements are plain board-name strings shown in
	 * column 0.
	 */
	private static class BoardTableViewerProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof String) {
				String board = (String) element;
				switch (columnIndex) {
				case 0:
					return board;
				}
			}

			return null;
		}
	}

	/**
	 * Create contents of the dialog.
	 * @param parent	parent dialog
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(1, true));

		List<String> boardList = BuildOption.findBuildBoard();

		Composite tableComposite = new Composite(container, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Two equal-width columns, filled in creation order: the board table first, then the
		// option table.
		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 5;
		tableComposite.setLayout(layout);

		// Board Name Table
		boardTableViewer = new TableViewer(tableComposite, SWT.BORDER | SWT.FULL_SELECTION);
		boardTable = boardTableViewer.getTable();
		boardTable.setLinesVisible(true);
		boardTable.setHeaderVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The minimum height keeps both tables usable while the browser pane below takes the
		// remaining height.
		gd.minimumHeight = 180;
		boardTable.setLayoutData(gd);

		// Define Table Column
		TableColumn boardNameColumn = new TableColumn(boardTable, SWT.NONE);
		boardNameColumn.setWidth(300);
		boardNameColumn.setText(Messages.BuildConfigureDialog_BoardNameColumn);

		boardTableViewer.setLabelProvider(new BoardTableViewerProvider());
		boardTableViewer.setContentProvider(new ArrayContentProvider());
		boardTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Each call replaces the option table's input, so the previous board's options
				// disappear; an empty selection leaves the option table unchanged.
				for (Object o : selection.toArray()) {
					String board = (String) o;
					List<BuildOption> buildOptions = BuildOption.findBuildOption(board);
					buildOptionTableViewer.setInput(buildOptions);
				}
			}
		});

		// No row is selected yet, so the listener above, which uses the option viewer created just
		// below, has nothing to react to.
		boardTableViewer.setInput(boardList);

		// Build Option Table
		buildOptionTableViewer = new TableViewer(tableComposite, SWT.BORDER | SWT.FULL_SELECTION);
		buildOptionTable = buildOptionTableViewer.getTable();
		buildOptionTable.setHeaderVisible(true);
		buildOptionTable.setLinesVisible(true);

		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumHeight = 180;
		buildOptionTable.setLayoutData(gd);

		TableColumn optionNameColumn = new TableColumn(buildOptionTable, SWT.NONE);
		optionNameColumn.setWidth(300);
		optionNameColumn.setText(Messages.BuildConfigureDialog_OptionNameColumn);

		buildOptionTableViewer.setLabelProvider(new OptionTableViewerProvider());
		buildOptionTableViewer.setContentProvider(new ArrayContentProvider());
		buildOptionTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// clear the description when nothing is selected.
				if (selection.isEmpty() == false) {
					for (Object o : selection.toArray()) {
						BuildOption bOption = (BuildOption) o;
						buildData = bOption;
						// The browser field is assigned further down in this method and exists by
						// the time a user selection fires this code.
						File desc = new File(bOption.getPath(), DEFAULT_DESC_FILE);
						if (desc.exists()) {
							// The local page is loaded through its file URI.
							browser.setUrl(desc.toURI().toString());
						} else {
							browser.setText(
									String.format(DEFAULT_DESC_HTML_FORMAT, bOption.getBoard(), bOption.getBuildOption()));
						}
					}
				} else {
					// Only the browser is cleared; buildData keeps the previously chosen option.
					browser.setText("");
				}
			}
		});

		// Description
		Composite descComposite = new Composite(container, SWT.BORDER);
		descComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout browserLayout = new GridLayout(1, true);
		browserLayout.marginHeight = 0;
		browserLayout.marginWidth = 0;
		descComposite.setLayout(browserLayout);

		browser = new Browser(descComposite, SWT.NONE);
		// With JavaScript disabled, description pages render as static HTML.
		browser.setJavascriptEnabled(false);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// An empty label adds a blank row below the browser pane.
		new Label(container, SWT.NONE);

		initialize();
		dialogChanged();
		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent parent dialog
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 640 by 480 pixels.
		return new Point(640, 480);
	}

	/**
	 * Initializing dialog.
	 */
	private void initialize() {
	}

	private void dialogChanged() {
	}

	public BuildOption getBuildOption() {
		return buildData;
	}
}
