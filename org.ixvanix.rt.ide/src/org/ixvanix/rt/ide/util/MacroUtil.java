/*
 * Replaces macros written as ${NAME} with their values from a map keyed by NAME, e.g.
 * "${PROJECT_PATH}/os" with PROJECT_PATH=/ws/p gives "/ws/p/os". Names look like PROJECT_PATH or,
 * with a namespace, TIZEN.app_name. The namespace forms replace only names that start with the
 * namespace and a dot. A name missing from the map, or outside the namespace, stays as written.
 */
package org.ixvanix.rt.ide.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroUtil {
	private static final Pattern MACRO_PATTERN = Pattern.compile("\\$\\{([^{}]+)\\}");

	/**
	 * @return str with every macro of the map replaced, or null for a null str
	 */
	public static String processMacro(String str, Map<String, String> macros) {
		return processMacro(str, null, macros);
	}

	/**
	 * @param namespace only macros named namespace + "." + key are replaced; null for all
	 */
	public static String processMacro(String str, String namespace, Map<String, String> macros) {
		if (str == null || macros == null) {
			return str;
		}
		Matcher m = MACRO_PATTERN.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String value = macros.get(name);
			if (value == null || (namespace != null && !name.startsWith(namespace + "."))) {
				value = m.group();
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Copies the UTF-8 text of in to out with the namespace's macros replaced. Neither stream is
	 * closed.
	 * @return 1 on success, 0 when reading or writing failed
	 */
	public static int processMacro(InputStream in, OutputStream out, String namespace, Map<String, String> macros) {
		try {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			out.write(processMacro(text, namespace, macros).getBytes(StandardCharsets.UTF_8));
			out.flush();
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}
}
