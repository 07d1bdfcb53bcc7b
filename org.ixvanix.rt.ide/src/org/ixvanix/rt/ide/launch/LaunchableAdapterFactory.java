/*
 * Lets a project adapt to ILaunchable, which the platform's Debug As menu asks of the selection
 * before it lists the launch shortcuts, so LaunchShortcut is offered on TizenRT projects without a
 * language plug-in that would declare it.
 */
package org.ixvanix.rt.ide.launch;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

public class LaunchableAdapterFactory implements IAdapterFactory {
	private static final ILaunchable LAUNCHABLE = new ILaunchable() {
	};

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		return ILaunchable.class.equals(adapterType) ? adapterType.cast(LAUNCHABLE) : null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { ILaunchable.class };
	}
}
