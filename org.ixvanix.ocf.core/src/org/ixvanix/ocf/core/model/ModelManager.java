/*
 * Loads and edits device models: the built-in models shipped in the bundle's
 * resources/devicemodel/ folder, the custom models the user imported (kept as JSON files in the
 * plug-in's state location under custom/), and the model the code generator last wrote into a
 * project. Resources are added and removed by full URI: a single's URI, or a collection URI
 * followed by a link URI. A model holds one ResourceType entry per resource, taken in view order
 * (collection links first, then singles) by the first unused entry of the resource's first type,
 * so adding or removing a resource adds or removes its entry too.
 */
package org.ixvanix.ocf.core.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.ixvanix.ocf.core.OcfCorePlugin;
import org.ixvanix.ocf.core.model.json.Collection;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.model.json.ResourceType;
import org.ixvanix.ocf.core.model.json.Single;
import org.ixvanix.ocf.core.util.ResourceUtil;

public class ModelManager {
    private static final String FOLDER_BUILTIN_MODEL = "resources/devicemodel/";
    private static final String FOLDER_CUSTOM_MODEL = "custom";
    private static final String FILE_GENERATED_MODEL = "tools/fs/contents/device_def.json";
    private static final String JSON_EXTENSION = ".json";
    /**
     * Policy given to an added resource: 3 when secure, otherwise 1 (discoverable).
     */
    private static final int POLICY_SECURE = 3;
    private static final int POLICY_DISCOVERABLE = 1;

    private ModelManager() {
    }

    /**
     * Built-in models keyed by file name without .json. A file that does not parse to a model is
     * skipped.
     */
    public static Map<String, DeviceModel> loadDeviceModels() throws FileNotFoundException {
        File folder = ResourceUtil.getBundleResource(FOLDER_BUILTIN_MODEL);
        if (folder == null || !folder.isDirectory()) {
            throw new FileNotFoundException("Device model folder not found: " + FOLDER_BUILTIN_MODEL);
        }
        return loadModels(folder);
    }

    /**
     * Custom models keyed by the name they were added under; empty when none was added yet.
     */
    public static Map<String, DeviceModel> loadCustomDeviceModels() {
        return loadModels(getCustomFolder());
    }

    /**
     * Stores the model as <name>.json among the custom models. A name already used by a custom
     * model is refused with IllegalArgumentException; a file that cannot be written gives
     * IOException.
     */
    public static void addDeviceModelToCustom(String name, DeviceModel model) throws IOException {
        File folder = getCustomFolder();
        File file = new File(folder, name + JSON_EXTENSION);
        if (file.exists()) {
            throw new IllegalArgumentException("A custom device model named '" + name + "' already exists.");
        }
        folder.mkdirs();
        if (!ResourceUtil.deviceModelToJsonFile(model, file)) {
            throw new IOException("Cannot write " + file.getAbsolutePath());
        }
    }

    /**
     * Adds a single resource of the given type under fullUri to the first device, with the
     * interfaces and the ResourceType entry that the built-in models define for the type. A type
     * no built-in model defines gives FileNotFoundException and leaves the model unchanged.
     */
    public static void addPredefinedResource(DeviceModel model, String type, String fullUri, boolean secure)
            throws FileNotFoundException {
        ResourceType resourceType = null;
        Single definition = null;
        for (DeviceModel builtIn : loadDeviceModels().values()) {
            definition = getResourcesInOrder(builtIn, null).stream()
                    .filter(o -> o.getTypes().get(0).equals(type)).findFirst().orElse(null);
            resourceType = findType(builtIn.getResourceTypes(), type, 0);
            if (definition != null && resourceType != null) {
                break;
            }
        }
        if (definition == null || resourceType == null) {
            throw new FileNotFoundException("No definition found for resource type " + type);
        }
        model.getDevice().get(0).getResources().getSingle().add(new Single(fullUri,
                new ArrayList<String>(Arrays.asList(type)),
                new ArrayList<String>(definition.getInterfaces()),
                secure ? POLICY_SECURE : POLICY_DISCOVERABLE));
        model.getResourceTypes().add(resourceType);
    }

    /**
     * Removes the first resource of the first device whose full URI matches, and the ResourceType
     * entry it takes; does nothing when no resource matches.
     */
    public static void removeResource(DeviceModel model, String fullUri) {
        List<String> fullUris = new ArrayList<String>();
        List<Single> resources = getResourcesInOrder(model, fullUris);
        int index = fullUris.indexOf(fullUri);
        if (index < 0) {
            return;
        }
        Single target = resources.get(index);
        String type = target.getTypes().get(0);
        // The entry a resource takes is the n-th of its type, n counting the resources of that
        // type before it.
        int rank = 0;
        for (int i = 0; i < index; i++) {
            if (resources.get(i).getTypes().get(0).equals(type)) {
                rank++;
            }
        }
        ResourceType entry = findType(model.getResourceTypes(), type, rank);
        if (entry != null) {
            model.getResourceTypes().remove(entry);
        }

        if (!model.getDevice().get(0).getResources().getSingle().remove(target)) {
            for (Collection collection : model.getDevice().get(0).getResources().getCollection()) {
                if (collection.getLinks().remove(target)) {
                    break;
                }
            }
        }
    }

    /**
     * The model written by the last code generation into the project's
     * tools/fs/contents/device_def.json, or null when there is none.
     */
    public static DeviceModel loadGeneratedDeviceModel(IProject project) {
        if (project == null) {
            return null;
        }
        File file = ResourceUtil.iFileToFile(project.getFile(FILE_GENERATED_MODEL));
        if (file == null) {
            return null;
        }
        return ResourceUtil.deviceModelFromJson(file);
    }

    private static File getCustomFolder() {
        return OcfCorePlugin.getDefault().getStateLocation().append(FOLDER_CUSTOM_MODEL).toFile();
    }

    private static Map<String, DeviceModel> loadModels(File folder) {
        Map<String, DeviceModel> models = new LinkedHashMap<String, DeviceModel>();
        File[] jsonFiles = folder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(JSON_EXTENSION);
            }
        });
        if (jsonFiles == null) {
            return models;
        }
        Arrays.sort(jsonFiles);
        for (File jsonFile : jsonFiles) {
            DeviceModel model = ResourceUtil.deviceModelFromJson(jsonFile);
            if (model != null) {
                String name = jsonFile.getName();
                models.put(name.substring(0, name.length() - JSON_EXTENSION.length()), model);
            }
        }
        return models;
    }

    /**
     * The first device's resources in view order: each collection's links, then the singles.
     * When fullUris is given, the full URI of each is added to it at the same index.
     */
    private static List<Single> getResourcesInOrder(DeviceModel model, List<String> fullUris) {
        List<Single> resources = new ArrayList<Single>();
        for (Collection collection : model.getDevice().get(0).getResources().getCollection()) {
            for (Single link : collection.getLinks()) {
                resources.add(link);
                if (fullUris != null) {
                    fullUris.add(collection.getUri() + link.getUri());
                }
            }
        }
        for (Single single : model.getDevice().get(0).getResources().getSingle()) {
            resources.add(single);
            if (fullUris != null) {
                fullUris.add(single.getUri());
            }
        }
        return resources;
    }

    /**
     * The entry at position rank among the entries of the given type, or null.
     */
    private static ResourceType findType(List<ResourceType> types, String type, int rank) {
        Iterator<ResourceType> it = types.stream().filter(o -> o.getType().equals(type)).iterator();
        for (int i = 0; it.hasNext(); i++) {
            ResourceType found = it.next();
            if (i == rank) {
                return found;
            }
        }
        return null;
    }
}
