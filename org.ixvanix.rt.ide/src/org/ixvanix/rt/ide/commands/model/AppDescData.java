/*
 * Reads and writes an app description text file made of key="value" lines, kept in properties, and
 * brace blocks of six comma-separated fields, kept as AppItem objects in scripts. parse sends each
 * line to parseOne, which splits it with Token.token on '=', ',', '{' and '}' outside double
 * quotes and cleans each piece with Token.trim. The order of the tokens decides the line's type.
 * write emits the same layout, and load and store return 0 on success and 1 otherwise.
 */
package org.ixvanix.rt.ide.commands.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.IOUtil;

public class AppDescData {

	/**
	 * Holds the result for one line: its type, plus the non-separator texts in the order they
	 * appeared.
	 */
	private static class ParsedItem {
		public enum Type {
			DUMMY,
			KEYVALUE,
			BLOCK,
		}

		/**
		 * An inclusive index range into the line's char array; isSeperator is true when the token
		 * is a single separator character.
		 */
		public static class Token {
			public int startIdx;
			public int endIdx;
			public boolean isSeperator;

			/**
			 * Skips leading spaces, then scans to the next unquoted separator. For `name = "a,b"`
			 * the first token is "name " (0..4), the next is the lone '=' at index 5, and the
			 * third starts at the quote and runs to the end because the comma is quoted.
			 */
			public static Token token(char[] arr, int startIdx, int endIdx, char[] sep) {
				int idx = startIdx;
				while (idx <= endIdx && arr[idx] == ' ') {
					idx++;
				}
				if (idx > endIdx) {
					return null;
				}

				Token tok = new Token();
				tok.endIdx = tok.startIdx = idx;

				boolean qt = false;
				boolean match = false;
				while (idx <= endIdx) {
					char ch = arr[idx];

					if (ch == '"') {
						qt = !qt;
					} else if (qt == false) {
						match = false;
						for (char sepCh: sep) {
							if (ch == sepCh) {
								match = true;
								break;
							}
						}
						if (match == true) {
							if (idx == tok.startIdx) {
								tok.isSeperator = true;
							} else {
								tok.isSeperator = false;
								// Stepping back leaves the separator out of this token, so the
								// next call starts on it and returns it as its own separator
								// token.
								idx--;
							}
							break;
						}
					} else {
						// Inside quotes, a backslash skips the following character, so an escaped
						// quote does not end the quoted text.
						if (ch == '\\') {
							idx++;
						}
					}

					idx++;
				}

				// The min clamps the end when the scan ran past the last character.
				tok.endIdx = Math.min(idx, endIdx);

				return tok;
			}

			/**
			 * Copies the token while dropping leading spaces, one opening quote, backslash
			 * escapes, trailing spaces and one closing quote. For example, "a\"b" followed by a
			 * space becomes a"b. It returns null when nothing is left.
			 */
			public static String trim(char[] arr, Token token) {
				if (token.startIdx == -1 || token.startIdx > token.endIdx) {
					return null;
				}

				char ch;
				int idx = token.startIdx;
				int idx2 = 0;

				char[] arr2 = new char[token.endIdx - token.startIdx + 1 + 1];

				while ((ch = arr[idx]) == ' ' && idx <= token.endIdx) {
					idx++;
				}
				if (ch == '"') {
					idx++;
				}

				while (idx <= token.endIdx) {
					ch = arr[idx];
					if (ch == '\\') {
						idx++;
						ch = arr[idx];
						arr2[idx2++] = ch;
					} else {
						arr2[idx2++] = ch;
					}
					idx++;
				}
				if (idx2 <= 0) {
					return null;
				}
				idx2--;

				while ((ch = arr2[idx2]) == ' ' && --idx2 >= 0) {
				}
				if (ch == '"') {
					--idx2;
				}

				return String.copyValueOf(arr2, 0, idx2 + 1);
			}
		}

		public Type type = Type.DUMMY;
		public List<String> items = null;

		public void addItem(String item) {
			if (items == null) {
				items = new ArrayList<>();
			}
			items.add(item);
		}
	}

	public static class AppItem {
		public String appName;
		public String funcName;
		public String configDefine;
		public boolean enable;
		public boolean selectable;
		public String desc;

		/**
		 * Reverses trim's unescaping: backslashes are doubled before quotes are escaped, so a"b is
		 * written as a\"b and the added backslash is not doubled again.
		 */
		public String getEscapedDesc() {
			return escape(this.desc);
		}
	}

	/**
	 * Doubles each backslash and puts one before each double quote, as a quoted text is written.
	 */
	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * parse resets properties and scripts to null, and creates each one only when a line of that
	 * kind appears.
	 */
	public Properties properties = new Properties();
	public List<AppItem> scripts;
	private ConsoleManager consoleManager;

	public AppDescData(ConsoleManager consoleManager) {
		this.consoleManager = consoleManager;
	}

	public void consolePrintln(String str) {
		if (consoleManager != null) {
			consoleManager.println(str);
		}
	}

	public String getProperty(String key) {
		if (this.properties == null) {
			return null;
		}
		return this.properties.getProperty(key);
	}

	public void setProperty(String key, String value) {
		if (this.properties == null) {
			this.properties = new Properties();
		}
		this.properties.put(key, value);
	}

	/**
	 * A first text of "{" makes the line a BLOCK, and a second text of "=" makes it a KEYVALUE;
	 * anything else stays DUMMY. `{app, main, CFG, y, n, "d"}` yields the items app, main, CFG, y,
	 * n, d.
	 */
	private ParsedItem parseOne(String str) {
		if (str == null || str.isEmpty()) {
			return null;
		}

		// The trailing 0 char keeps arr[idx] in bounds where trim reads the character after a
		// final backslash.
		char[] arr = new char[str.length() + 1];
		str.getChars(0, str.length(), arr, 0);
		arr[str.length()] = 0;

		ParsedItem item = new ParsedItem();

		int idx = 0;
		int endIdx = str.length() - 1;
		ParsedItem.Token token = null;
		String text = null;
		int order = 0;

		item.type = ParsedItem.Type.DUMMY;

		while (idx <= endIdx) {
			token = ParsedItem.Token.token(arr, idx, endIdx, new char[] {'=', ',', '{', '}'});
			if (token == null || token.startIdx == -1) {
				break;
			}

			text = ParsedItem.Token.trim(arr, token);

			if (text == null) {
				break;
			}

			if (order == 0) {
				if (text.equals("{")) {
					item.type = ParsedItem.Type.BLOCK;
				}
			} else if (order == 1) {
				if (text.equals("=")) {
					item.type = ParsedItem.Type.KEYVALUE;
				}
			}

			if (!token.isSeperator) {
				item.addItem(text);
			}

			idx = token.endIdx + 1;
			order++;
		}

		return item;
	}

	private boolean parse(Reader reader) {
		this.scripts = null;
		this.properties = null;

		BufferedReader rd = new BufferedReader(reader);

		String str = null;
		ParsedItem itm = null;

		try {
			// A do-while is used so the null from the last readLine still passes through parseOne;
			// continue jumps to the `str != null` test, which ends the loop.
			do {
				str = rd.readLine();
				itm = this.parseOne(str);

				if (itm == null) {
					continue;
				}

				if (itm.type == ParsedItem.Type.KEYVALUE) {
					// A key/value line needs exactly two texts, so `a = b = c`, which yields a, b
					// and c, is skipped.
					if (itm.items.size() != 2) {
						continue;
					}

					if (this.properties == null) {
						this.properties = new Properties();
					}
					this.properties.put(itm.items.get(0), itm.items.get(1));
				} else if (itm.type == ParsedItem.Type.BLOCK) {
					// A block with fewer than six texts, such as `{app, main}`, is skipped.
					if (itm.items == null || itm.items.size() < 6) {
						continue;
					}

					AppItem appItem = new AppItem();
					appItem.appName = itm.items.get(0);
					appItem.funcName = itm.items.get(1);
					appItem.configDefine = itm.items.get(2);
					// A block must supply at least six texts, and only the exact text "y" counts
					// as true.
					appItem.enable = itm.items.get(3).equals("y");
					appItem.selectable = itm.items.get(4).equals("y");
					appItem.desc = itm.items.get(5);

					if (this.scripts == null) {
						this.scripts = new ArrayList<>();
					}
					this.scripts.add(appItem);
				}
			} while (str != null);
		} catch (IOException e) {
			return false;
		} finally {
			IOUtil.tryClose(rd);
		}

		return true;
	}

	/**
	 * Writes each String property as key="value" with CRLF line endings, then a blank line, then
	 * one brace line per AppItem. Property values and desc are quoted and escaped with escape; key
	 * order follows the Properties key set.
	 */
	private boolean write(Writer writer) {
		try {
			Set<Object> keys = this.properties != null ? this.properties.keySet() : null;
			String key;

			if (keys != null) {
				for (Object keyObj: keys) {
					if (keyObj instanceof String) {
						key = (String) keyObj;
						writer.write(key + "=\"" + escape(this.properties.getProperty(key)) + "\"\r\n");
					}
				}
			}

			writer.write("\r\n");

			for (AppItem item: this.scripts != null ? this.scripts : new ArrayList<AppItem>()) {
				writer.write("{");
				writer.write(item.appName + ", ");
				writer.write(item.funcName + ", ");
				writer.write(item.configDefine + ", ");
				writer.write((item.enable ? "y" : "n") + ", ");
				writer.write((item.selectable ? "y" : "n") + ", ");
				writer.write("\"" + item.getEscapedDesc() + "\"");
				writer.write("}\r\n");
			}

			writer.flush();

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns 0 only when the file was read and at least one block was parsed, so a file holding
	 * only properties yields 1.
	 */
	public int load(File appDescFile) {
		if (appDescFile.exists() == false) {
			return 1;
		}

		Reader reader = null;

		try {
			reader = new FileReader(appDescFile);
			if (this.parse(reader) == false) {
				return 1;
			}
		} catch (IOException e) {
			return 1;
		} finally {
			IOUtil.tryClose(reader);
		}

		return this.scripts != null ? 0 : 1;
	}

	public int load(String appDescFilename) {
		return this.load(new File(appDescFilename));
	}

	/**
	 * Writes only to a file that already exists, and returns 1 otherwise or when write fails.
	 */
	public int store(File appDescFile) {
		if (appDescFile.exists() == false) {
			return 1;
		}

		Writer writer = null;

		try {
			writer = new FileWriter(appDescFile);
			if (this.write(writer) == false) {
				return 1;
			}
		} catch (IOException e) {
			return 1;
		} finally {
			IOUtil.tryClose(writer);
		}

		return 0;
	}

	public int store(String appDescFilename) {
		return this.store(new File(appDescFilename));
	}
}
