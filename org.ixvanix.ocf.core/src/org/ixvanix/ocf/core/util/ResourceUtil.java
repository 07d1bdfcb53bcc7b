/*
 * Static helpers for the plug-in's files. They locate bundle entries on disk, read and write
 * DeviceModel and DeviceRef as JSON with Gson, parse RAML 0.8 API files, and convert workspace
 * files to java.io files. Errors are logged and reported as null or false rather than thrown.
 */
package org.ixvanix.ocf.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.URIUtil;
import org.osgi.framework.Bundle;
import org.raml.v2.api.RamlModelBuilder;
import org.raml.v2.api.RamlModelResult;
import org.raml.v2.api.model.common.ValidationResult;
import org.raml.v2.api.model.v08.api.Api;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.ocf.core.OcfCorePlugin;
import org.ixvanix.ocf.core.model.deviceref.DeviceRef;
import org.ixvanix.ocf.core.model.json.DeviceModel;

/**
 * <p>
 * OCF Plug-in's resource utility.
 * </p>
 *
 */
public class ResourceUtil {
  private static final Logger logger = LoggerFactory
      .getLogger(ResourceUtil.class);

  /**
   * Private constructor, since the class only holds static helpers.
   */
  private ResourceUtil() {
  }

  /**
   * Resolves the bundle entry URL to a local file URL with FileLocator, extracting it from a
   * packed jar, so it can be turned into a file URI. Returns null if the plug-in has no bundle,
   * the entry is missing or resolution fails.
   */
  public static File getBundleResource(String pathFromPluginRoot) {
    File file = null;
    Bundle bundle = OcfCorePlugin.getDefault().getBundle();
    if (bundle != null) {
      URL fileUrl = bundle.getEntry(pathFromPluginRoot);
      try {
        file = fileUrl == null ? null : new File(URIUtil.toURI(FileLocator.toFileURL(fileUrl)));
      } catch (URISyntaxException e) {
        logger.error(e.getMessage());
      } catch (IOException e) {
        logger.error(e.getMessage());
      }
    }
    return file;
  }

  public static DeviceModel deviceModelFromJson(File jsonFile) {
    DeviceModel model = modelFromJsonFile(DeviceModel.class, jsonFile);
    return model;
  }

  public static String deviceModelToJsonString(DeviceModel model) {
    // Pretty printing gives multi-line, indented JSON, the same format deviceModelToJsonFile
    // writes.
    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    String jsonString = gson.toJson(model);
    return jsonString;
  }

  /**
   * Returns false for a null file or a write failure, and true once serialization finishes. An
   * error while closing the writer is ignored and does not change the result.
   */
  public static boolean deviceModelToJsonFile(DeviceModel model, File file) {
    if (file == null) {
      return false;
    }
    FileWriter writer = null;
    try {
      writer = new FileWriter(file);
      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      gson.toJson(model, writer);
    } catch (IOException e) {
      logger.error(e.getLocalizedMessage(), e);
      return false;
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException ex) {
          // ignore
        }
      }
    }
    return true;
  }

  public static DeviceRef deviceRefFromJson(File jsonFile) {
    DeviceRef model = modelFromJsonFile(DeviceRef.class, jsonFile);
    return model;
  }

  /**
   * On validation errors it logs the file path, then each message, and returns null. Otherwise it
   * returns the RAML 0.8 model from the result.
   */
  public static Api resourceModelFromRaml(File ramlFile) {
    RamlModelBuilder builder = new RamlModelBuilder();

    RamlModelResult result = builder.buildApi(ramlFile);

    Api api = null;
    if (result.hasErrors()) {
      logger.error(ramlFile.getAbsolutePath());
      List<ValidationResult> validations = result.getValidationResults();
      for (ValidationResult validationResult : validations) {
        logger.error(validationResult.getMessage());
      }
      return api;
    }
    api = result.getApiV08();
    return api;
  }

  /**
   * Uses the raw location to get a file system path. Returns null when the file is null or does
   * not exist in the workspace.
   */
  public static File iFileToFile(IFile iFile) {
    if (iFile != null && iFile.exists()) {
      File file = iFile.getRawLocation().makeAbsolute().toFile();
      return file;
    } else {
      return null;
    }
  }

  /**
   * Only a missing file is caught, giving null. Parse errors from Gson are unchecked and reach the
   * caller. The reader is always closed in the finally block.
   */
  private static <T> T modelFromJsonFile(Class<T> clazz, File jsonFile) {
    T model = null;
    FileReader reader = null;
    try {
      reader = new FileReader(jsonFile);
      Gson gson = new Gson();
      model = gson.fromJson(reader, clazz);
    } catch (FileNotFoundException e) {
      logger.error(e.getMessage());
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {
          // ignore
        }
      }
    }
    return model;
  }

  /**
   * For example, null becomes "", and "abc" is returned unchanged.
   */
  public static String nullToEmptyString(String str) {
    if (str == null) {
      str = "";
    }
    return str;
  }
}
