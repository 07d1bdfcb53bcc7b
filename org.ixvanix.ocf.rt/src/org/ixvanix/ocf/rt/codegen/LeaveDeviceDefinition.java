package org.ixvanix.ocf.rt.codegen;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import org.ixvanix.ocf.core.model.json.Meta;

class LeaveDeviceDefinition implements ExclusionStrategy {
	@Override
	public boolean shouldSkipClass(Class clazz) {
		return clazz.equals(Meta.class);
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return false;
	}
}
