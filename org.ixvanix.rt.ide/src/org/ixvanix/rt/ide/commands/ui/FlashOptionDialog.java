/*
 * Dialog that lists the titles of the flash options read from the board's flash spec and returns
 * the chosen option's string. The first option is selected at start; OK stays disabled while no
 * option is selected, e.g. for an empty or null list.
 */
package org.ixvanix.rt.ide.commands.ui;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.model.FlashOption;

public class FlashOptionDialog extends Dialog {
	private List<FlashOption> options;
	private org.eclipse.swt.widgets.List optionList;
	private String option = null;

	/**
	 * @param options the options to list; may be null
	 */
	public FlashOptionDialog(Shell parentShell, IProject project, List<FlashOption> options) {
		super(parentShell);
		this.options = options;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.FlashOptionDialog_Title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		new Label(container, SWT.NONE).setText(Messages.FlashOptionDialog_LabelOption);

		optionList = new org.eclipse.swt.widgets.List(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 300;
		gd.heightHint = 150;
		optionList.setLayoutData(gd);
		if (options != null) {
			for (FlashOption flashOption : options) {
				optionList.add(flashOption.getTitle());
			}
		}
		optionList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getButton(IDialogConstants.OK_ID).setEnabled(optionList.getSelectionIndex() != -1);
			}
		});
		if (optionList.getItemCount() > 0) {
			optionList.select(0);
		}
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setEnabled(optionList.getSelectionIndex() != -1);
	}

	@Override
	protected void okPressed() {
		option = options.get(optionList.getSelectionIndex()).getFlashOption();
		super.okPressed();
	}

	/**
	 * @return the chosen option string, or null when the dialog was not closed with OK
	 */
	public String getOption() {
		return option;
	}
}
