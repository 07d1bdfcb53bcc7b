/*
 * Holds one device's JSON filename and its list of resources. It also supplies the fixed output
 * filenames for the generated C sources and the device definition JSON, plus a lamp-sample flag
 * that callers may set.
 */
package org.ixvanix.ocf.rt.codegen.template.datamodel;

import java.util.ArrayList;

import org.ixvanix.ocf.rt.IOcfRtConstants;

public class DeviceData {
	private String jsonFilename;
	private ArrayList<ResourceData> resourceDatas;
	
	public DeviceData(String jsonFilename, ArrayList<ResourceData> resourceDatas) {
		this.jsonFilename = jsonFilename;
		this.resourceDatas = resourceDatas;
	}
	
	/**
	 * Starts false and changes only through setLampSample, since the constructor does not take it.
	 */
	private boolean isLampSample = false;
	
	public ArrayList<ResourceData> getResourceDatas() {
		return resourceDatas;
	}
	
	public String getJsonFilename() {
		return jsonFilename;
	}
	
	/**
	 * These filename getters return constants, so every DeviceData names its common handlers,
	 * control, main and definition files the same way.
	 */
	public String getCommonHandlersFilename() {
		return IOcfRtConstants.FILE_COMMON_HANDLERS_C;
	}
	
	public String getThingsControlFilename() {
		return IOcfRtConstants.FILE_THINGS_C;
	}
	
	public String getMainFilename() {
		return IOcfRtConstants.FILE_MAIN_C;
	}
	
	public String getDeviceDefJsonFilename() {
		return IOcfRtConstants.FILE_DEVICE_DEF_JSON;
	}
	
	public boolean isLampSample() {
		return isLampSample;
	}
	
	public void setLampSample(boolean value) {
		isLampSample = value;
	}
}
