/*
 * The macro rules that spec commands, template names and template contents rest on: ${NAME}
 * replaced from the map, names outside the namespace and unknown names kept, the stream form
 * returning non-zero on success.
 */
package org.ixvanix.tests.commands;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.ixvanix.rt.ide.util.MacroUtil;
import org.junit.jupiter.api.Test;

public class MacroUtilTest {
	private static final Map<String, String> MACROS = Map.of("TIZEN.app_name", "hello",
			"PROJECT_PATH", "/ws/p$1", "BOARD", "artik");

	@Test
	public void replacesKnownNamesOnly() {
		assertEquals("/ws/p$1/build/configs/artik/${OPTION}",
				MacroUtil.processMacro("${PROJECT_PATH}/build/configs/${BOARD}/${OPTION}", MACROS));
		assertEquals("hello_main.c ${BOARD} $HOME",
				MacroUtil.processMacro("${TIZEN.app_name}_main.c ${BOARD} $HOME", "TIZEN", MACROS));
		assertNull(MacroUtil.processMacro(null, MACROS));
	}

	@Test
	public void streamFormCopiesReplacedText() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int result = MacroUtil.processMacro(
				new ByteArrayInputStream("int ${TIZEN.app_name}_main(void); /* é */".getBytes(StandardCharsets.UTF_8)),
				out, "TIZEN", MACROS);
		assertNotEquals(0, result);
		assertEquals("int hello_main(void); /* é */", out.toString(StandardCharsets.UTF_8));
	}
}
