/*
 * Second wizard page, listing application templates in a table and previewing the selected one.
 * initialize gathers directories and .zip files from three template roots: one under the SDK, one
 * under the project chosen on the first page, and one under the project's board configuration.
 * Each file becomes one table row. A directory with a descriptor becomes a row backed by
 * TemplateData; any other file becomes a row backed by its path string. Selecting a row shows its
 * description in the embedded browser and completes the page. getTemplateHome hands the selected
 * root back to the wizard.
 */
package org.ixvanix.rt.ide.wizards;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.model.BuildOption;
import org.ixvanix.rt.ide.commands.model.BuildSettingData;
import org.ixvanix.rt.ide.commands.model.TemplateData;
import org.ixvanix.rt.ide.util.IOUtil;
import org.ixvanix.rt.ide.util.SDKUtil;

public class NewRtAppWizardPage2 extends WizardPage {

	/**
	 * create logger
	 */
	private final Logger logger = LoggerFactory.getLogger(NewRtAppWizardPage2.class);
	
    private static final String FILE_EXTENSION_ZIP = ".zip";

    /**
     * The roots are scanned in this order (SDK, then project, then board), so their rows appear in
     * the table in the same order.
     */
    private static final String TEMPLATE_HOME_PATH = "platforms/tizen-rt/templates/apps";
    private static final String TEMPLATE2_HOME_PATH = "apps/tools/templates";
    private static final String TEMPLATE3_HOME_PATH = "resources/templates/apps";
    
    private static final String TEMPLATE_DESC_FILE = "desc.xml";
	private static final String TEMPLATE_DEFAULT_ICON = "icons/ic.png";
	
	private static final String ABOUT_BLANK = "about:blank";
	private Table table;
	private Label lblTemplateName2;
	private Browser browser;
	private ISelection selection;
	/**
	 * page1 is read once, in initialize, so its project must already be set when this page's
	 * controls are created.
	 */
	private NewRtAppWizardPage page1;

	public NewRtAppWizardPage2(ISelection selection, NewRtAppWizardPage page, String boardHomePath) {
		super(NewRtAppWizardPage2.class.getName());
		setTitle(Messages.NewRtAppWizard_Page2_Title);
		setDescription(Messages.NewRtAppWizard_Page2_Description);
		this.selection = selection;
		this.page1 = page;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(2, false));
		
		Composite composite_l = new Composite(container, SWT.NONE);
		composite_l.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		composite_l.setLayout(new GridLayout(1,false));
		
		Label lblTemplate = new Label(composite_l, SWT.NONE);
		lblTemplate.setText(Messages.NewRtAppWizard_Page2_LabelTemplate);
		
		Composite tableComp = new Composite(composite_l, SWT.BORDER);
		tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout tableLayout = new GridLayout();
		tableLayout.marginHeight = 0;
		tableLayout.marginWidth = 0;
		tableComp.setLayout(tableLayout);
		
		this.table = new Table(tableComp, SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.heightHint = 250;
		table.setLayoutData(gd);
		
		TableColumn tblclmnNewColumn = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn.setWidth(160);
		tblclmnNewColumn.setText(Messages.NewArtikProjectWizardPage2_NameColumn);

		Composite composite_r = new Composite(container, SWT.NONE);
		composite_r.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_r.setSize(320, 100);
		composite_r.setLayout(new GridLayout(1,false));

		lblTemplateName2 = new Label(composite_r, SWT.NONE);
		lblTemplateName2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		lblTemplateName2.setText("");

		Composite browserComp = new Composite(composite_r, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.widthHint = 400;
		browserComp.setLayoutData(gd);
		FillLayout browserLayout = new FillLayout();
		browserLayout.marginHeight = 0;
		browserLayout.marginWidth = 0;
		browserComp.setLayout(browserLayout);
		
		browser = new Browser(browserComp, SWT.NONE);

		// A new table has no selection, so this call leaves the page incomplete until the user
		// picks a row.
		initialize();
		dialogChanged();
		setControl(container);
	}

	/**
	 * Shows the row's data in the label and browser. TemplateData renders its description, a
	 * String shows only the path as the title, and null clears both.
	 */
	private void dispDesc(Object data) {
		if (data != null) {
			if (data instanceof TemplateData) {
				TemplateData tempData = (TemplateData)data;
				lblTemplateName2.setText(tempData.title);
				File rootFile = new File(tempData.rootPath);
				// A missing or empty descType is treated as "text". Its content is read from
				// descSrc, relative to the template root, and falls back to descContent when no
				// file was read; the content is wrapped into generated HTML.
				if (tempData.descType == null || tempData.descType.isEmpty() || tempData.descType.equals("text")) {
					String textContent = null;
					if (tempData.descSrc != null && !tempData.descSrc.isEmpty()) {
						InputStream in = null;
						try {
							in = new FileInputStream(new File(rootFile, tempData.descSrc));
							int len = in.available();
							byte[] bytes = new byte[len];
							if (in.read(bytes) > 0) {
								textContent = new String(bytes);
							}
							in.close();
						} catch (IOException e) {
							logger.error(e.getMessage(), e);
						} finally {
							IOUtil.tryClose(in);
						}
					}
					if (textContent == null) textContent = tempData.descContent;
					
					String html = "<html><body>";
					if (tempData.image != null && !tempData.image.isEmpty()) {
						// The optional image is embedded as a file URI so the browser can load it
						// from the template directory.
						html += "<p align=\"center\"><img src=\""
								+ new File(rootFile, tempData.image).toURI().toString() + "\"></p>";
					}
					if (textContent != null && !textContent.isEmpty()) {
						html += "<pre>" + textContent.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</pre>";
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
				lblTemplateName2.setText((String)data);
				browser.setUrl(ABOUT_BLANK);
			}
		} else {
			lblTemplateName2.setText("");
			browser.setUrl(ABOUT_BLANK);
		}
	}
	
	private void initialize() {
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Row data is stored under the row index as a string key, so the selected index
				// alone finds it.
				int selection = table.getSelectionIndex();
				Object data = table.getData(String.valueOf(selection));
				dispDesc(data);
				
				dialogChanged();
			}
		});

		List<File> fileList = new ArrayList<File>();

		String toolPath = SDKUtil.getSdkPath();
		File tempFile = new File(toolPath, TEMPLATE_HOME_PATH);
		// Only subdirectories and .zip files count as templates. listFiles returns null when the
		// root does not exist, which the null check below absorbs.
		File[] files = tempFile.listFiles(new FilenameFilter() {
			public boolean accept(final File dir, final String name) {
				File entry = new File(dir, name);
				return (entry.isDirectory()
						|| (entry.isFile() && name
								.endsWith(NewRtAppWizardPage2.FILE_EXTENSION_ZIP)));
			}
		});
		if (files != null) {
			if (files.length > 0) {
				for (File file : files) {
					fileList.add(file);
				}
			}
		}

		IProject project = this.page1.getProject();
		if (project != null) {
			String projectPath = project.getLocation().toString();
			
			tempFile = new File(projectPath, TEMPLATE2_HOME_PATH);
			files = tempFile.listFiles(new FilenameFilter() {
				public boolean accept(final File dir, final String name) {
					File entry = new File(dir, name);
					return (entry.isDirectory()
							|| (entry.isFile() && name
									.endsWith(NewRtAppWizardPage2.FILE_EXTENSION_ZIP)));
				}
			});
			if (files != null) {
				if (files.length > 0) {
					for (File file : files) {
						fileList.add(file);
					}
				}
			}

			// The board name comes from os/.buildSetting; its templates live under
			// build/configs/<board>/resources/templates/apps.
			File buildSettingFile = new File(projectPath, "os" + File.separator + ".buildSetting");
			if (buildSettingFile.exists()) {
				BuildSettingData setting = new BuildSettingData();
				if (setting.load(buildSettingFile)) {
					BuildOption buildOption = setting.getBuildOption();
					File boardHomePath = new File(projectPath, "build" + File.separator + "configs"+ File.separator + buildOption.getBoard());
					if (boardHomePath.exists()) {
						tempFile = new File(boardHomePath, TEMPLATE3_HOME_PATH);
						files = tempFile.listFiles(new FilenameFilter() {
							public boolean accept(final File dir, final String name) {
								File entry = new File(dir, name);
								return (entry.isDirectory()
										|| (entry.isFile() && name
												.endsWith(NewRtAppWizardPage2.FILE_EXTENSION_ZIP)));
							}
						});
						if (files != null) {
							if (files.length > 0) {
								for (File file : files) {
									fileList.add(file);
								}
							}
						}
					}
				}
			}
		}

		if (!fileList.isEmpty()) {
			int idx = 0;
			// Exactly one TableItem and one setData call happen per file, which keeps idx equal to
			// the row index used by the selection listener and getTemplateHome.
			for (File file : fileList) {
				String filename = file.getName();
				if (filename.endsWith(FILE_EXTENSION_ZIP)) {
					// For example, "sensor.zip" is listed as "sensor".
					filename = filename.substring(0, filename.length() - FILE_EXTENSION_ZIP.length());
				}
				TemplateData tempData = null;
				// Only a directory containing desc.xml yields TemplateData. Zip files and
				// directories without the descriptor keep the file name as the title and get the
				// default icon.
				if (file.isDirectory()) {
					File descFile = new File(file, TEMPLATE_DESC_FILE);
					if (descFile.exists()) {
						tempData = TemplateData.read(file.toString(), descFile);
					}
				}
				
				TableItem tableItem = new TableItem(table, SWT.NONE);
				String title = null;
				if (tempData != null) {
					title = tempData.title;
				} else {
					title = filename;
				}
				tableItem.setText(title);

				Image img = null;
				if (tempData != null) {
					String thumb = null;
					// thumbImage is preferred over image; the path is relative to the template
					// directory, and the file is loaded only if it exists.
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
					ImageDescriptor imageDesc = ImageDescriptor
							.createFromURL(url);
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
					// Rows without a descriptor store the full file path, which getTemplateHome
					// returns unchanged.
					table.setData(String.valueOf(idx++), file.toString());
				}
			}
		}
	}

	protected boolean validatePage() {
		
		// getSelectionIndex is -1 when no row is selected, so the page is complete only once a
		// template is chosen.
		if (table.getSelectionIndex() >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	private void dialogChanged() {
		
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(validatePage());
	}
	
	/**
	 * Returns the TemplateData rootPath or the stored path string for the selected row. With no
	 * selection the key "-1" finds nothing, so the result is null.
	 */
	public String getTemplateHome() {
		int selection = table.getSelectionIndex();
		Object data = table.getData(String.valueOf(selection));
		
		if (data instanceof TemplateData) {
			TemplateData tempData = (TemplateData)data;
			return tempData.rootPath;
		} else if (data instanceof String) {
			return (String)data;
		}
		return null;
	}
}
