/*
 * Generates the C sources and build files of an st_things application inside an Eclipse project
 * from a DeviceModel. generateCode first backs up the files made by an earlier run, which it
 * learns from the device_def.json that run left behind. It then makes sure the app folder exists,
 * rewrites device_def.json from the model, and renders FreeMarker templates: one per resource,
 * then the shared main, header, control and handler files, then the Makefile pair. Each written
 * file goes into an insertion-ordered map whose value is true for handler sources and false for
 * other outputs. Last, certificate and private key files are copied into tools/fs/contents, with
 * bundled defaults used when the app folder lacks them.
 */
package org.ixvanix.ocf.rt.codegen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModelUtil;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.ui.CodeGeneration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.codegen.ICodeGenerator;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.util.ResourceUtil;
import org.ixvanix.ocf.rt.IOcfRtConstants;
import org.ixvanix.ocf.rt.OcfRtPlugin;
import org.ixvanix.ocf.rt.codegen.template.datamodel.CFileData;
import org.ixvanix.ocf.rt.codegen.template.datamodel.DeviceData;
import org.ixvanix.ocf.rt.codegen.template.datamodel.ResourceData;
import org.ixvanix.ocf.rt.exception.UnknownPropertyTypeException;

public class RtCodeGenerator implements ICodeGenerator {

	private static final Logger logger = LoggerFactory.getLogger(RtCodeGenerator.class);

	@Override
	public Map<IFile, Boolean> generateCode(IProject project, DeviceModel deviceModel, IProgressMonitor monitor)
			throws CoreException {
		// LinkedHashMap keeps files in the order they were written. A failure while writing is
		// thrown as a CoreException, so callers do not take a partial result for success.
		Map<IFile, Boolean> generatedFileMap = new LinkedHashMap<IFile, Boolean>();

		// A null or missing project yields an empty map and nothing is written.
		if (project == null || project.exists() == false) {
			return generatedFileMap;
		}

		try {
			// Backup must run before any output is written, because it reads the previous
			// device_def.json and moves or copies the old sources to .bak; its failures are only
			// logged and generation goes on.
			processBackup(project, monitor);
		} catch (Exception e1) {
			logger.error(e1.getLocalizedMessage());
		}

		IFolder appFolder = project.getFolder(IOcfRtConstants.DEFAULT_ST_FILE_LOCATION);

		if (appFolder.exists() == false) {
			try {
				// If the folder cannot be created, generation stops with its CoreException.
				appFolder.create(true, true, monitor);
				monitor.worked(1);
			} catch (CoreException e) {
				throw e;
			}
		}

		// Generate template data
		ByteArrayInputStream is = null;
		try {
			Configuration conf = new Configuration(Configuration.VERSION_2_3_26);
			conf.setClassForTemplateLoading(RtCodeGenerator.class, IOcfRtConstants.FOLDER_CODEGEN_TEMPLATES);
			conf.setDefaultEncoding("UTF-8");
			// Template errors propagate as TemplateException and reach the outer catch, which
			// throws them on as CoreException; FreeMarker itself does not log them.
			conf.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
			conf.setLogTemplateExceptions(false);

			// Null is only returned for a null project, which was already excluded above.
			IFile deviceDefJsonFile = getGeneratedDeviceDefJsonFile(project);
			if (deviceDefJsonFile == null) {
				logger.error("Device definition json file does not exist.");
				return generatedFileMap;
			}

			DeviceDataProxy templateDataProxy = new DeviceDataProxy(IOcfRtConstants.FILE_DEVICE_DEF_JSON, deviceModel);
			DeviceData deviceData = templateDataProxy.get();

			// Fields chosen by LeaveDeviceDefinition are left out of the JSON; getBytes uses the
			// platform default charset.
			Gson gson = new GsonBuilder().setExclusionStrategies(new LeaveDeviceDefinition())
											  .setPrettyPrinting().create();
			is = new ByteArrayInputStream(gson.toJson(deviceModel).getBytes());
			if (deviceDefJsonFile.exists()) {
				deviceDefJsonFile.setContents(is, true, true, monitor);
			} else {
				deviceDefJsonFile.create(is, true, monitor);
			}
			generatedFileMap.put(deviceDefJsonFile, false);

			Template resourceTpl = conf.getTemplate(IOcfRtConstants.FILE_RESOURCE_HANDLERS_C_TPL);
			// Only the first device entry's name is checked; an exact match switches three lamp
			// resources to dedicated sample templates.
			String deviceName = deviceModel.getDevice().get(0).getSpecification().getDevice().getDeviceName();
			if (deviceName.compareTo(IOcfRtConstants.DEVICE_NAME_LAMP_SAMPLE) == 0) {
				deviceData.setLampSample(true);
			}
			/**
			 *  resource handler .c files
			 */
			for (ResourceData resourceData : deviceData.getResourceDatas()) {
				if (resourceData.needHandlers()) {
					String filename = resourceData.getResourceHandlerFilename();
					IFile out_file = appFolder.getFile(filename);

					// The file exists in the workspace before getFilecomment looks up its
					// translation unit.
					ensureEmptyFile(out_file, monitor);

					String filecomment = getFilecomment(out_file);
					CFileData cFileData = new CFileData(resourceData, filecomment);

					// Lamp sample
					if (deviceData.isLampSample()) {
						// Matching is by exact unique name, e.g. "switch_main_0"; any other
						// resource of the sample falls back to the generic resource template.
						if (resourceData.getUniqueName().compareTo(IOcfRtConstants.RESOURCE_LAMP_SWITCH) == 0) {
							processTemplate(conf.getTemplate(IOcfRtConstants.FOLDER_SAMPLE + IOcfRtConstants.FILE_RESOURCE_LAMP_SWITCH_TPL),
									cFileData, out_file, monitor);
						} else if (resourceData.getUniqueName().compareTo(IOcfRtConstants.RESOURCE_LAMP_DIMMING) == 0) {
							processTemplate(conf.getTemplate(IOcfRtConstants.FOLDER_SAMPLE + IOcfRtConstants.FILE_RESOURCE_LAMP_DIMMING_TPL),
									cFileData, out_file, monitor);
						} else if (resourceData.getUniqueName().compareTo(IOcfRtConstants.RESOURCE_LAMP_CT) == 0) {
							processTemplate(conf.getTemplate(IOcfRtConstants.FOLDER_SAMPLE + IOcfRtConstants.FILE_RESOURCE_LAMP_CT_TPL),
									cFileData, out_file, monitor);
						} else {
							processTemplate(resourceTpl, cFileData, out_file, monitor);
						}
					} else {
						processTemplate(resourceTpl, cFileData, out_file, monitor);
					}

					generatedFileMap.put(out_file, true);
				}
			}

			/**
			 * st_things_main.c, things.h, things.c, common_handlers.c files
			 */
			String[] filenames = {
					IOcfRtConstants.FILE_MAIN_C,
					IOcfRtConstants.FILE_THINGS_H,
					IOcfRtConstants.FILE_THINGS_C,
					IOcfRtConstants.FILE_COMMON_HANDLERS_C
			};
			// Each file is rendered from the template of the same name plus ".tpl", e.g. things.h
			// from things.h.tpl, with the whole device data and the file comment as model.
			for (String filename : filenames) {
				IFile out_file = appFolder.getFile(filename);

				ensureEmptyFile(out_file, monitor);

				Template tpl = conf.getTemplate(filename + ".tpl");

				String filecomment = getFilecomment(out_file);
				CFileData cFileData = new CFileData(deviceData, filecomment);

				processTemplate(tpl, cFileData, out_file, monitor);

				// Of these four files only common_handlers.c is flagged true.
				generatedFileMap.put(out_file, IOcfRtConstants.FILE_COMMON_HANDLERS_C.equals(filename));
			}

			/**
			 * Makefile, Make.defs files
			 */
			IFile out_file = appFolder.getFile(IOcfRtConstants.FILE_MAKEFILE);
			Template tpl = conf.getTemplate("Makefile.tpl");
			// Makefile and Make.defs get the bare DeviceData without a file comment;
			// processTemplate creates or overwrites them, so no emptying step is needed.
			processTemplate(tpl, deviceData, out_file, monitor);
			generatedFileMap.put(out_file, false);

			out_file = appFolder.getFile(IOcfRtConstants.FILE_MAKE_DEFS);
			tpl = conf.getTemplate("Make.defs.tpl");
			processTemplate(tpl, deviceData, out_file, monitor);
			generatedFileMap.put(out_file, false);

			// Certificates are copied only after every source has rendered; an exception earlier
			// skips this step.
			copyCertificates(project, monitor);

		} catch (CoreException ce) {
			throw ce;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, OcfRtPlugin.PLUGIN_ID, e.getLocalizedMessage(), e));
		} finally {
			// Closes the stream that held the serialized device_def.json.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) { // NOSONAR catch empty
				}
			}
		}

		// done is reported only on the path that reached the end without an exception.
		monitor.done();

		return generatedFileMap;
	}

	/**
	 * Copies "certificate" and "privatekey" from the app's contents folder; nothing happens when
	 * that folder is missing, and the destination folder is created on demand.
	 */
	private void copyCertificates(IProject project, IProgressMonitor monitor) throws CoreException {
		IFolder srcFolder = project.getFolder(IOcfRtConstants.DEFAULT_ST_APP_CONTENTS_LOCATION);
		if (null == srcFolder || !srcFolder.exists()) {
			return;
		}
		IFolder destFolder = project.getFolder(IOcfRtConstants.DEFAULT_FS_CONTENTS_LOCATION);
		if (!destFolder.exists()) {
			destFolder.create(true, true, monitor);
		}

		IFile certFile = srcFolder.getFile(IOcfRtConstants.FILE_CERTIFICATE);
		copyCertificates(project, certFile, destFolder, monitor);

		IFile keyFile = srcFolder.getFile(IOcfRtConstants.FILE_PRIVATEKEY);
		copyCertificates(project, keyFile, destFolder, monitor);
	}

	private void copyCertificates(IProject project, IFile srcFile, IFolder destFolder, IProgressMonitor monitor)
			throws CoreException {

		if (null == srcFile) {
			logger.error("Source cert file is null");
			return;
		}

		// Set when a bundled default was placed into the app folder only for this copy, so it is
		// deleted afterwards and the app folder stays as it was.
		boolean needRemove = false;
		if (!srcFile.exists()) {
			srcFile = copyDefaultCertToAppFolder(project, srcFile, monitor);
			if (srcFile != null && srcFile.exists()) {
				needRemove = true;
			}
		}

		if (srcFile != null && srcFile.exists()) {
			long srcStamp = srcFile.getLocalTimeStamp();
			String fileName = srcFile.getName();
			IFile existFile = destFolder.getFile(fileName);
			IPath destPath = destFolder.getFullPath().append(fileName);

			if (existFile != null && existFile.exists()) {
				long destStamp = existFile.getLocalTimeStamp();
				// The destination is overwritten only when the source is newer, and then takes the
				// source's timestamp. Example: source 2000, destination 1500 gives a copy and a
				// destination of 2000; on the next run 2000 > 2000 is false, so no copy happens.
				if (srcStamp > destStamp) {
					InputStream is = null;
					try {
						is = srcFile.getContents();
						existFile.setContents(is, true, true, monitor);
						existFile.setLocalTimeStamp(srcStamp);
					} catch (CoreException e) {
						throw e;
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
				}
			} else {
				// No destination file yet, so a plain workspace copy is made.
				srcFile.copy(destPath, true, monitor);
			}
		}
		if (srcFile != null && needRemove) {
			srcFile.delete(true, false, monitor);
		}
	}

	/**
	 * Looks up resources/cert/<name> in the plugin bundle and writes it with java.nio to the
	 * source file's disk location. It then refreshes the parent so the workspace sees the file and
	 * returns the workspace file for that location. If the bundle file is missing or the copy
	 * fails, the original handle is returned, still nonexistent, so the caller skips it.
	 */
	private IFile copyDefaultCertToAppFolder(IProject project, IFile srcFile, IProgressMonitor monitor)
			throws CoreException {
		File certFile = ResourceUtil
				.getBundleResource("resources/cert" + File.separator + srcFile.getName());
		if (certFile != null && certFile.exists()) {
			Path sourcePath = Paths.get(certFile.getAbsolutePath());
			String tempPathString = srcFile.getRawLocation().toOSString();
			Path tempPath = Paths.get(tempPathString);
			try {
				Files.copy(sourcePath, tempPath, StandardCopyOption.REPLACE_EXISTING);
				srcFile.getParent().refreshLocal(IResource.DEPTH_ONE, monitor);
				IPath tempFile = org.eclipse.core.runtime.Path.fromOSString(tempPathString);
				IFile file = project.getWorkspace().getRoot().getFileForLocation(tempFile);
				if (file != null) {
					srcFile = file;
				}
			} catch (IOException e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
		return srcFile;
	}

	/**
	 * Rebuilds DeviceData from the previous device_def.json to learn which file names the last run
	 * produced, and keeps each existing one as <name>.bak; returns true when that JSON existed,
	 * false otherwise.
	 */
	private boolean processBackup(IProject project, IProgressMonitor monitor)
			throws UnknownPropertyTypeException, CoreException {
		IFile deviceDefJsonFile = getGeneratedDeviceDefJsonFile(project);
		if (deviceDefJsonFile != null && deviceDefJsonFile.exists()) {
			File jsonFile = ResourceUtil.iFileToFile(deviceDefJsonFile);
			if (jsonFile != null) {
				DeviceModel oldModel = ResourceUtil.deviceModelFromJson(jsonFile);
				if (oldModel != null) {
					DeviceDataProxy templateDataProxy = new DeviceDataProxy(IOcfRtConstants.FILE_DEVICE_DEF_JSON, oldModel);
					DeviceData deviceData = templateDataProxy.get();

					if (deviceData != null) {
						IFolder appFolder = project.getFolder(IOcfRtConstants.DEFAULT_ST_FILE_LOCATION);

						if (appFolder != null && appFolder.exists()) {
							// Main, common handlers, things control, then one handler file per
							// resource; the Makefile pair is not backed up.
							List<String> buf = new ArrayList<String>();

							String main = deviceData.getMainFilename();
							buf.add(main);

							String commonHandler = deviceData.getCommonHandlersFilename();
							buf.add(commonHandler);

							String things = deviceData.getThingsControlFilename();
							buf.add(things);

							ArrayList<ResourceData> resourceDatas = deviceData.getResourceDatas();
							for (ResourceData resourceData : resourceDatas) {
								String resource = resourceData.getResourceHandlerFilename();
								buf.add(resource);
							}

							for (String fileName : buf) {
								IFile file = appFolder.getFile(fileName);
								if (file != null && file.exists()) {
									IPath path = file.getFullPath();
									// e.g. things.c becomes things.c.bak in the same folder.
									path = path.addFileExtension(IOcfRtConstants.FILE_EXTENSION_BACKUP);
									IFile bakFile = project.getWorkspace().getRoot().getFile(path);
									InputStream is = null;
									try {
										// When a .bak already exists, its contents are replaced
										// and the original stays; otherwise the original is moved,
										// so it is absent until regenerated.
										if (bakFile != null && bakFile.exists()) {
											is = file.getContents();
											bakFile.setContents(is, true, true, monitor);
										} else {
											file.move(path, true, true, monitor);
										}
									} catch (CoreException e) {
										// A failure on one file is logged and the loop goes on
										// with the rest.
										logger.error(e.getLocalizedMessage());
									} finally {
										if (is != null) {
											try {
												is.close();
											} catch (IOException ioe) { // NOSONAR
											}
										}
									}
								}
							}
							return true;
						}
					}
				}
			}

			return true;
		} else {
			// With no previous JSON, every plain file directly in the app folder is deleted;
			// subfolders such as contents and their files are kept.
			IFolder appFolder = project.getFolder(IOcfRtConstants.DEFAULT_ST_FILE_LOCATION);
			if (appFolder.exists()) {
				for (IResource iResource : appFolder.members()) {
					if (iResource instanceof IFile) {
						IFile file = (IFile)iResource;
						file.delete(true, monitor);
					}
				}
				return false;
			} else {
				return false;
			}
		}
	}

	private void ensureEmptyFile(IFile file, IProgressMonitor monitor) throws CoreException {
		ByteArrayInputStream is = new ByteArrayInputStream("".getBytes());
		if (file.exists()) {
			file.setContents(is, true, true, monitor);
		} else {
			file.create(is, true, monitor);
		}
	}

	private String getFilecomment(IFile file) throws CoreException {
		ITranslationUnit tu = CoreModelUtil.findTranslationUnit(file);
		// The comment comes from the CDT code templates for the file's translation unit, using
		// "\n" as line delimiter.
		return CodeGeneration.getFileComment(tu, IOcfRtConstants.LINE_DELIMITER_FOR_CODE_GEN);
	}

	private void processTemplate(Template tpl, Object data, IFile file,
			IProgressMonitor monitor) throws TemplateException, IOException, CoreException {
		Writer out = new StringWriter();

		// The whole template is rendered in memory before the file is touched, so a render error
		// leaves the file unchanged (C sources were already emptied by ensureEmptyFile).
		tpl.process(data, out);
		ByteArrayInputStream is = new ByteArrayInputStream(out.toString().getBytes());
		if (file.exists()) {
			file.setContents(is, true, true, monitor);
		} else {
			file.create(is, true, monitor);
		}
	}

	/**
	 * Returns a handle to tools/fs/contents/device_def.json that may point to a missing file; null
	 * only for a null project.
	 */
	public IFile getGeneratedDeviceDefJsonFile(IProject project) {
		if (project == null) {
			return null;
		}
		return project.getFile(IOcfRtConstants.DEFAULT_FS_CONTENTS_LOCATION + File.separator + IOcfRtConstants.FILE_DEVICE_DEF_JSON);
	}
}
