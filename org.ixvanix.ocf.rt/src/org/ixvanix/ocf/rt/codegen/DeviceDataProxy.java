/*
 * Converts a parsed device model into the DeviceData that the code-generation templates consume,
 * giving every resource URI and property key a C-safe unique identifier and a constant name. The
 * constructor does all the work once and get only returns the result. Resources from all devices
 * are flattened. Property lists come from the model's resource-type table, plus a built-in
 * collection entry, and descriptions come from Meta through MetaMap. The identifier maps are
 * shared by resources and properties, so a name always gets the same id and two different names
 * never share one.
 */
package org.ixvanix.ocf.rt.codegen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.ixvanix.ocf.core.model.json.Collection;
import org.ixvanix.ocf.core.model.json.Device;
import org.ixvanix.ocf.core.model.json.DeviceModel;
import org.ixvanix.ocf.core.model.json.Meta;
import org.ixvanix.ocf.core.model.json.Property;
import org.ixvanix.ocf.core.model.json.ResourceType;
import org.ixvanix.ocf.core.model.json.Single;
import org.ixvanix.ocf.rt.codegen.template.datamodel.DeviceData;
import org.ixvanix.ocf.rt.codegen.template.datamodel.PropertyData;
import org.ixvanix.ocf.rt.codegen.template.datamodel.PropertyType;
import org.ixvanix.ocf.rt.codegen.template.datamodel.ResourceData;
import org.ixvanix.ocf.rt.exception.UnknownPropertyTypeException;

public class DeviceDataProxy {
	private String filename;
	private DeviceData deviceData;
	
	public DeviceDataProxy(String filename, DeviceModel deviceModel) throws UnknownPropertyTypeException {
		// Must be assigned before convert runs, because convert passes it into the DeviceData it
		// builds.
		this.filename = filename;
		deviceData = convert(deviceModel);
	}
	
	/**
	 * Field initializers run before the constructor body, so these maps already exist when the
	 * constructor calls convert.
	 */
	private HashMap<String,String> name_to_unique_id = new HashMap<String,String>();
	private HashSet<String> used_ids = new HashSet<String>();
	private int counter = 0;
	
	/**
	 * A name that has been seen before returns its cached id. A new name is lowercased and every
	 * non-alphanumeric character becomes an underscore, for example "Color Temp" becomes
	 * "color_temp". If another name already produced that id, numeric suffixes are tried instead.
	 * Resources and properties share this space, so a key "light" that arrives after the URI
	 * "/light" gets "light_0".
	 */
	private String getUniqueIdForName(String name) {
		if(name_to_unique_id.containsKey(name)) {
			return name_to_unique_id.get(name);
		}
		String name_norm = name.toLowerCase().replaceAll("[^A-Za-z0-9]", "_");
		if(!used_ids.contains(name_norm)) {
			used_ids.add(name_norm);
			name_to_unique_id.put(name, name_norm);
			return name_norm;
		}
		// The counter is shared and never reset, and it only advances past suffixes that are
		// already taken. If "x_0" is free, the counter stays at 0.
		while(true) {
			String name_norm_with_suffix = name_norm + "_" + counter;
			if(!used_ids.contains(name_norm_with_suffix)) {
				used_ids.add(name_norm_with_suffix);
				name_to_unique_id.put(name, name_norm_with_suffix);
				return name_norm_with_suffix;
			}
			counter++;
		}
	}

	private DeviceData convert(DeviceModel deviceModel) throws UnknownPropertyTypeException {
		ArrayList<Single> resources = new ArrayList<Single>();
		// Singles of each device come first, then each collection followed by its links. A URI
		// that appears twice keeps a single id because ids are cached per name.
		for(Device device : deviceModel.getDevice()) {
			for(Single single : device.getResources().getSingle()) {
				resources.add(single);
			}
			for(Collection collection : device.getResources().getCollection()) {
				resources.add(collection);
				for(Single single : collection.getLinks()) {
					resources.add(single);
				}
			}
		}

		// Without Meta, descriptions become empty strings. With Meta, MetaMap returns null for
		// entries it does not have.
		MetaMap metaMap = null;
		Meta meta = deviceModel.getMeta();
		if(meta != null) {
			metaMap = new MetaMap(deviceModel.getMeta());
		}

		HashMap<String,List<Property>> resourceTypeToProperties = new HashMap<String,List<Property>>();
		// A later resource type with the same name replaces an earlier one in this table.
		for(ResourceType resourceType : deviceModel.getResourceTypes()) {
			resourceTypeToProperties.put(resourceType.getType(), resourceType.getProperties());
		}
		// collections expose a single read-only "links" object array property
		Property linksProperty = new Property("links", 9, true, 1);
		ArrayList<Property> collectionProperties = new ArrayList<Property>();
		collectionProperties.add(linksProperty);
		// Put after the model's types, so it overrides any model entry for oic.wk.col.
		resourceTypeToProperties.put("oic.wk.col", collectionProperties);

		ArrayList<ResourceData> resourceDatas = new ArrayList<ResourceData>();
		for(Single resource : resources) {
			String uri = resource.getUri();
			// Drops the first character (the leading slash) before normalizing, so
			// "/capability/switch/main/0" yields "capability_switch_main_0" and
			// RES_CAPABILITY_SWITCH_MAIN_0.
			String uniqueNameForResource = getUniqueIdForName(uri.substring(1));
			String globalConstVarForResource = "RES_" + uniqueNameForResource.toUpperCase();
			ArrayList<PropertyData> propertyDatas = new ArrayList<PropertyData>();
			for(String resourceType : resource.getTypes()) {
				HashSet<String> processedKeys = new HashSet<String>();
				for(Property property : resourceTypeToProperties.get(resourceType)) {
					//check for duplicated keys
					if(processedKeys.contains(property.getKey())) {
						continue;
					}
					String key = property.getKey();
					processedKeys.add(key);
					// Keys share the id cache, so the same key on different resources always
					// yields the same PROP_ constant.
					String uniqueNameForProp = getUniqueIdForName(key);
					String globalConstVarForProp = "PROP_" + uniqueNameForProp.toUpperCase();
					PropertyType propertyType;
					// Codes 0 to 9 map in order to the PropertyType values. Any other code throws,
					// which aborts the constructor.
					switch (property.getType()) {
					case 0:
						propertyType = PropertyType.BOOLEAN;
						break;
					case 1:
						propertyType = PropertyType.INTEGER;
						break;
					case 2:
						propertyType = PropertyType.DOUBLE;
						break;
					case 3:
						propertyType = PropertyType.STRING;
						break;
					case 4:
						propertyType = PropertyType.OBJECT;
						break;
					case 5:
						propertyType = PropertyType.BYTES;
						break;
					case 6:
						propertyType = PropertyType.INTEGER_ARRAY;
						break;
					case 7:
						propertyType = PropertyType.DOUBLE_ARRAY;
						break;
					case 8:
						propertyType = PropertyType.STRING_ARRAY;
						break;
					case 9:
						propertyType = PropertyType.OBJECT_ARRAY;
						break;
					default:
						throw new UnknownPropertyTypeException("Unknown type : " + property.getType());
					}
					
					// rw bit 1 = readable, bit 2 = writable
					boolean isReadable = (property.getRw() & 1) != 0;
					// For example, rw 3 gives a property that is both readable and writable, and
					// rw 1, as used for links, gives a read-only one.
					boolean isWritable = (property.getRw() & 2) != 0;
					
					// MetaMap is keyed by the full URI, leading slash included, not by the trimmed
					// unique name.
					String propDesc = metaMap == null ? "" : metaMap.getPropDesc(uri, key);

					PropertyData propertyData = new PropertyData(key, uniqueNameForProp, globalConstVarForProp, propertyType, isReadable, isWritable, propDesc);
					propertyDatas.add(propertyData);
				}
			}
			String resourceDesc = metaMap == null ? "" : metaMap.getResDesc(uri);
			resourceDatas.add(new ResourceData(uri, uniqueNameForResource, globalConstVarForResource, propertyDatas, resourceDesc));
		}
		return new DeviceData(filename, resourceDatas);
	}
	
	public DeviceData get() {
		return deviceData;
	}
}
