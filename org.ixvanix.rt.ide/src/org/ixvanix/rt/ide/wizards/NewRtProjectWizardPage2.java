/*
 * Holds the second wizard page, which lists the project templates in the SDK templates folder and
 * previews the selected one. initialize scans that folder for subdirectories and zip files and
 * adds one table row per entry. Under the row index, as a string key, it stores either parsed
 * TemplateData, for a directory with a desc file, or the entry's path. Selecting a row shows its
 * description in the embedded browser and re-evaluates completion, and getTemplatePath reads the
 * same key. With the OCF extension present, a checkbox sets useIot, which gates moving on to the
 * device page and how the wizard checks completion.
 */
package org.ixvanix.rt.ide.wizards;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.bridge.OcfBridgePlugin;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.model.TemplateData;
import org.ixvanix.rt.ide.util.SDKUtil;

public class NewRtProjectWizardPage2 extends WizardPage {

	private final Logger logger = LoggerFactory.getLogger(NewRtProjectWizardPage2.class);

	/**
	 * Resolved relative to the SDK path from SDKUtil.
	 */
	private final static String TEMPLATE_HOME_PATH = "platforms/tizen-rt/templates/projects";
	private final static String TEMPLATE_DESC_FILE = "desc.xml";
	/**
	 * Path inside the product plugin bundle, used as the icon for rows without TemplateData.
	 */
	private static final String TEMPLATE_DEFAULT_ICON = "icons/ic.png";
	private static final String FILE_EXTENSION_ZIP = ".zip";
	private static final String ABOUT_BLANK = "about:blank";

	private Table table;
	private Label lblBoardName;
	private Browser browser;
	private ISelection selection;
	private Button useIotCheckButton;

	/**
	 * Mirrors the checkbox; stays false when the OCF extension is absent because the checkbox is
	 * then never created.
	 */
	private boolean useIot = false;

	public NewRtProjectWizardPage2(ISelection selection) {
		super(NewRtProjectWizardPage2.class.getName());
		setTitle(Messages.NewArtikProjectWizardPage2_Title);
		setDescription(Messages.NewArtikProjectWizardPage2_Description);
		this.selection = selection;
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns: the template table on the left, and the title label above the browser
		// preview on the right; the OCF checkbox row spans both below them.
		container.setLayout(new GridLayout(2, false));

		Composite composite_l = new Composite(container, SWT.NONE);
		composite_l.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		composite_l.setLayout(new GridLayout(1, false));

		Label lblNewLabel = new Label(composite_l, SWT.NONE);
		lblNewLabel.setText(Messages.NewArtikProjectWizardPage2_LabelBoard);

		Composite tableComp = new Composite(composite_l, SWT.BORDER);
		tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout tableLayout = new GridLayout();
		tableLayout.marginHeight = 0;
		tableLayout.marginWidth = 0;
		tableComp.setLayout(tableLayout);
		table = new Table(tableComp, SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.heightHint = 250;
		table.setLayoutData(gd);

		TableColumn tblclmnNewColumn = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn.setWidth(160);
		tblclmnNewColumn.setText(Messages.NewArtikProjectWizardPage2_NameColumn);

		Composite composite_r = new Composite(container, SWT.NONE);
		composite_r.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_r.setSize(320, 100);
		composite_r.setLayout(new GridLayout(1, false));

		lblBoardName = new Label(composite_r, SWT.NONE);
		lblBoardName.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		Composite browserComp = new Composite(composite_r, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.widthHint = 400;
		browserComp.setLayoutData(gd);
		FillLayout browserLayout = new FillLayout();
		browserLayout.marginHeight = 0;
		browserLayout.marginWidth = 0;
		browserComp.setLayout(browserLayout);
		browser = new Browser(browserComp, SWT.NONE);

		// The widgets must exist before initialize fills the table and dialogChanged reads the
		// checkbox and selection; with no row selected yet, the page starts incomplete.
		createOcfWidget(container);
		
		initialize();
		dialogChanged();
		setControl(container);
	}

	private void createOcfWidget(Composite container) {
		if (OcfBridgePlugin.isOcfExtensionExist()) {
			Composite c = new Composite(container, SWT.NONE);
			// Spans both grid columns and aligns right, so the checkbox sits beneath the table and
			// the preview.
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			gridData.horizontalSpan = 2;
			c.setLayoutData(gridData);
			GridLayout layout = new GridLayout(1, true);
			layout.marginRight = 10;
			layout.marginBottom = 0;
			layout.verticalSpacing = 0;
			c.setLayout(layout);

			useIotCheckButton = new Button(c, SWT.CHECK);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			useIotCheckButton.setLayoutData(gridData);
			useIotCheckButton.setText(Messages.NewArtikProjectWizardPage2_LabelCheckButton);
			
			useIotCheckButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Toggling re-reads the checkbox so useIot, page completion and the Next
					// button stay current.
					dialogChanged();
				}
			});
		}
	}

	/**
	 * Takes the object stored for a table row: TemplateData shows its title and description, a
	 * String shows only that path as the title, and null clears both.
	 */
	private void dispDesc(Object data) {
		if (data != null) {
			if (data instanceof TemplateData) {
				TemplateData tempData = (TemplateData) data;
				lblBoardName.setText(tempData.title);
				File rootFile = new File(tempData.rootPath);
				// A missing, empty or "text" descType builds an HTML page with the image centred
				// at the top and the text in a pre block. The text comes from the descSrc file
				// under the template root, falling back to descContent when that file is unset,
				// empty or fails to read.
				if (tempData.descType == null || tempData.descType.isEmpty() || tempData.descType.equals("text")) {
					// text
					String textContent = null;
					if (tempData.descSrc != null && !tempData.descSrc.isEmpty()) {
						try {
							InputStream in = new FileInputStream(new File(rootFile, tempData.descSrc));
							int len = in.available();
							byte[] buffer = new byte[len];	
							if (in.read(buffer) > 0) {
								textContent = new String(buffer);
							}
							in.close();
						}catch(IOException e) {
							logger.error(e.getMessage(), e);
						}
					}
					
					if (textContent == null) {
						textContent = tempData.descContent;
					}
					// browser
					String html = "<html><body>";
					if (tempData.image != null && !tempData.image.isEmpty()) {
						html += "<p align=\"center\"><img src=\"";
						// The image is referenced by file URI so the browser loads it from disk.
						html += new File(rootFile, tempData.image).toURI().toString();
						html += "\"></p>";
					}

					if (textContent != null && !textContent.isEmpty()) {
						html += "<pre>";
						html += textContent.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
						html += "</pre>";
					}
					html += "</body></html>";

					browser.setText(html);
				} else if (tempData.descType.equals("html")) {
					File file = new File(rootFile, tempData.descSrc);
					if (file.exists()) {
						browser.setUrl(file.toURI().toString());
					} else {
						browser.setUrl(ABOUT_BLANK);
					}
				}
			} else if (data instanceof String) {
				String name = (String) data;
				lblBoardName.setText(name);
				browser.setUrl(ABOUT_BLANK);
			}
		}else {
			lblBoardName.setText("");
			browser.setUrl(ABOUT_BLANK);
		}
	}


	private void initialize() {

		// Row data is keyed by the selection index as a string, matching the keys stored at the
		// end of this method.
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// With no selection the index is -1, no data exists under "-1", and dispDesc
				// clears the preview.
				int selection = table.getSelectionIndex();
				Object data = table.getData(String.valueOf(selection));
				dispDesc(data);
				dialogChanged();
			}
		});
		// list template folder
		String toolPath = SDKUtil.getSdkPath();
		// If the folder is missing, listFiles returns null and the table stays empty, so the page
		// can never complete.
		File temp = new File(toolPath, TEMPLATE_HOME_PATH);
		File[] files = temp.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				File entry = new File(dir, name);
				if (entry.isDirectory() || (entry.isFile() && name.endsWith(FILE_EXTENSION_ZIP))) {
					return true;
				}
				return false;
			}
		});

		if (files != null && files.length > 0) {
			// idx counts rows in the order they are added, so table row n carries the data stored
			// under key "n".
			int idx=0;
			for (File file : files) {
				String filename = file.getName();
				String baseName ;
				if (filename.endsWith(FILE_EXTENSION_ZIP)) {
					// Strips the four-character ".zip" suffix for display, e.g. "board.zip"
					// becomes "board"; folder names are shown unchanged.
					baseName = filename.substring(0, filename.length() - FILE_EXTENSION_ZIP.length());
				} else {
					baseName = filename;
				}

				TemplateData tempData = null;
				// Only directories holding desc.xml get TemplateData; zip files and other folders
				// fall through to the default icon and path data.
				if (file.isDirectory()) {
					File descFile = new File(file, TEMPLATE_DESC_FILE);
					if (descFile.exists()) {
						tempData = TemplateData.read(file.toString(), descFile);
					}
				}

				TableItem tableItem = new TableItem(table, SWT.NONE);
				tableItem.setText(baseName);

				Image img = null;
				if (tempData != null) {
					String thumb = null;
					// Prefers the thumbnail and falls back to the full image; a path that does not
					// exist gives the row no icon.
					if (tempData.thumbImage != null && !tempData.thumbImage.isEmpty()) {
						thumb = tempData.thumbImage;
					} else {
						thumb = tempData.image;
					}
					if (thumb != null && !thumb.isEmpty()) {
						File thumbFile = new File(file, thumb);
						if (thumbFile.exists()) {
							img = new Image(table.getDisplay(), thumbFile.toString());
						}
					}
				} else {
					Bundle bundle = Platform.getBundle("org.ixvanix.rt.product.plugin");
					URL url = FileLocator.find(bundle, new Path(TEMPLATE_DEFAULT_ICON), null);
					ImageDescriptor imageDesc = ImageDescriptor.createFromURL(url);
					img = imageDesc.createImage();
				}

				if (img != null) {
					tableItem.setImage(0, img);
					Image rowImage = img;
					tableItem.addDisposeListener(e -> rowImage.dispose());
				}
				if (tempData != null) {
					table.setData(String.valueOf(idx++), tempData);
				} else {
					table.setData(String.valueOf(idx++), file.toString());
				}
			}
		}
	}

	/**
	 * The page is complete once a template is selected.
	 */

	protected boolean validatePage() {
		// Completion needs only a selected row; the IoT checkbox does not affect it.
		if (table.getSelectionIndex()>=0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next is allowed only with a row selected, a following page and the IoT option on, so
		// without IoT the user finishes from this page.
		if (table.getSelectionIndex() >= 0 && getNextPage() != null) {
			if (useIot)
				return true;
			else
				return false;
		}
		return false;
	}
	
	/**
	 * Re-reads the checkbox before updating status so that canFlipToNextPage sees the current
	 * state when the buttons refresh.
	 */
	private void dialogChanged() {
		if (OcfBridgePlugin.isOcfExtensionExist()) {
			if (useIotCheckButton != null) {
			useIot = useIotCheckButton.getSelection();
			}
		}
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// setPageComplete makes the container refresh its buttons while this page is showing,
		// which re-queries canFlipToNextPage and the wizard's canFinish.
		setPageComplete(validatePage());
	}


	/**
	 * Returns the template directory for a TemplateData row, the stored path for other rows (zip
	 * files included), and null when nothing is selected.
	 */
	public String getTemplatePath() {
		int selection = table.getSelectionIndex();
		Object data = table.getData(String.valueOf(selection));
		if (data instanceof TemplateData) {
			TemplateData tempData = (TemplateData) data;
			return new File(tempData.rootPath).toString();
		} else if (data instanceof String) {
			return (String) data;
		}
		return null;
	}
	

	/**
	 * Reflects the checkbox as of the last dialogChanged call.
	 */
	public boolean useIotService() {
		return this.useIot;
	}
}
