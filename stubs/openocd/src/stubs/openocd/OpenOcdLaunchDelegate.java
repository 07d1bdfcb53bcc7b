/*
 * Stand-in for the launch delegate of the GNU MCU Eclipse OpenOCD debugging plug-in. It starts the
 * configuration's gdbServerExecutable with the gdbServerOther arguments as a process of the launch,
 * so the server's output shows in the Console; no GDB client is started and nothing is built first.
 */
package stubs.openocd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class OpenOcdLaunchDelegate extends LaunchConfigurationDelegate {
	private static final String ATTR_PREFIX = "ilg.gnuarmeclipse.debug.gdbjtag.openocd.";

	@Override
	public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) {
		return false;
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		String server = configuration.getAttribute(ATTR_PREFIX + "gdbServerExecutable", "");
		String other = configuration.getAttribute(ATTR_PREFIX + "gdbServerOther", "");
		List<String> cmd = new ArrayList<>();
		cmd.add(server);
		cmd.addAll(Arrays.asList(DebugPlugin.parseArguments(other)));
		Process process = DebugPlugin.exec(cmd.toArray(new String[0]), null);
		DebugPlugin.newProcess(launch, process, server);
	}
}
