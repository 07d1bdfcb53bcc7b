/*
 * Holds build settings as flat key/value pairs in one Properties object and reads or writes them
 * as a properties file. Board, build option, toolchain path and extra environment variables all
 * share that object. Environment variables are stored under an "env." prefix so they can be
 * listed, added and cleared apart from the other keys. load merges the file into the current
 * values rather than replacing them, so keys absent from the file keep their old values.
 */
package org.ixvanix.rt.ide.commands.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.ixvanix.rt.ide.util.IOUtil;

/**
 * {@link BuildSettingData} keeps build setting information.
 * Especially, it has method to set and save build path setting.
 */
public class BuildSettingData {
	private Properties prop = new Properties();

	/**
	 * Sets the Build Option
	 * @param buildOption Build Option
	 */
	public void setBuildOption(BuildOption buildOption) {
		// Properties is a Hashtable, so a null board or build option makes put throw
		// NullPointerException.
		prop.put("buildOption.board", buildOption.getBoard());
		prop.put("buildOption.buildOption", buildOption.getBuildOption());
	}

	/**
	 * Returns the saved build option
	 * @return Build option
	 */
	public BuildOption getBuildOption() {
		// Keys that were never set or loaded give null arguments; the first constructor argument
		// is always null here.
		return new BuildOption(null, prop.getProperty("buildOption.board"), prop.getProperty("buildOption.buildOption"));
	}

	/**
	 * Sets the toolchain path
	 * @param toolchain Toolchain path
	 */
	public void setToolchainPath(String toolchain) {
		prop.put("toolchain.path", toolchain);
	}

	/**
	 * Returns the toolchain path
	 * @return Toolchain path
	 */
	public String getToolchainPath() {
		return prop.getProperty("toolchain.path");
	}

	/**
	 * Returns the additional environment variables
	 * @return Environment variables
	 */
	public Map<String, String> getEnvVariables() {
		Map<String, String> env = new HashMap<>();
		Set<Map.Entry<Object, Object>> entrys = prop.entrySet();
		for (Map.Entry<Object, Object> entry : entrys) {
			// The cast holds for keys set through this class or read from a file, which are all
			// Strings.
			String key = (String)entry.getKey();
			if (key.startsWith("env.")) {
				String value = (String)entry.getValue();
				// Strips the four-character "env." prefix, e.g. key "env.PATH" becomes "PATH".
				env.put(key.substring(4), value);
			}
		}
		return env;
	}

	/**
	 * Sets the additional environment variables
	 * @param env Environment variables
	 */
	public void setEnvVariables(Map<String, String> env) {
		// Adds to the existing variables; entries not named in env stay, so call clearEnvVariables
		// first to replace the whole set.
		Set<Map.Entry<String, String>> entrys = env.entrySet();
		for (Map.Entry<String, String> entry : entrys) {
			prop.put("env." + entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Clears the additional environment variables
	 */
	public void clearEnvVariables() {
		Set<Object> keys = prop.keySet();
		// Keys are collected first and removed afterwards, because removing from the Hashtable
		// while iterating its key set would break the iteration.
		List<String> removeKeys = new ArrayList<String>();
		if (keys != null) {
			for (Object key : keys) {
				if (key instanceof String) {
					if (((String)key).startsWith("env.")) {
						removeKeys.add((String)key);
					}
				}
			}
		}
		for (String key : removeKeys) {
			prop.remove(key);
		}
	}

	/**
	 * Sets an additional environment variable
	 * @param name Environment variable name
	 * @param value Environment variable value
	 */
	public void addEnvVariables(String name, String value) {
		prop.put("env." + name, value);
	}

	/**
	 * Returns the value of the environment variable
	 * @param name Environment variable name
	 * @return Environment variable value
	 */
	public String getEnvVariable(String name) {
		return prop.getProperty("env." + name);
	}

	/**
	 * Loads the build setting
	 * @param file Build setting file
	 * @return true if success, otherwise false
	 */
	public boolean load(File file) {
		// A missing file returns false and leaves the current settings untouched.
		if (!file.exists()) {
			return false;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// Properties.load adds to and overwrites existing keys; it does not clear earlier
			// ones.
			prop.load(is);
		} catch (IOException e) {
			return false;
		} finally {
			// Closing runs in finally, so the stream is released on both success and IOException.
			IOUtil.tryClose(is);
		}
		return true;
	}

	/**
	 * Loads the build setting
	 * @param path Build setting file path
	 * @return true if success, otherwise false
	 */
	public boolean load(String path) {
		return load(new File(path));
	}

	/**
	 * Writes the build setting
	 * @param file Build setting file which is to be written
	 * @return true if success, otherwise false
	 */
	public boolean write(File file) {
        OutputStream os = null;
        try {
        	// FileOutputStream truncates an existing file, so the previous contents are fully
        	// replaced.
        	os = new FileOutputStream(file);
            // Writes every key, including the env.* entries; passing null means no user comment,
            // only the standard date header line.
            prop.store(os, null);
        } catch (IOException e) {
            return false;
        } finally {
        	IOUtil.tryClose(os);
        }
		return true;
	}

	/**
	 * Writes the build setting
	 * @param path Build setting file path which is to be written
	 * @return true if success, otherwise false
	 */
	public boolean write(String path) {
		return write(new File(path));
	}
}
