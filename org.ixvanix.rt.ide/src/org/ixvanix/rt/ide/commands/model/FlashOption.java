/*
 * Immutable pairing of a display title with the flash option string it stands for; both fields are
 * final and set only by the constructor.
 */
package org.ixvanix.rt.ide.commands.model;

/**
 * {@link FlashOption} contains the title and flash option
 */
public class FlashOption {
	/** Flash Option Title */
	private final String title;
	/** Flash Option */
	private final String flashOption;

	/**
	 * Constructor
	 * @param title
	 * @param flashOption
	 */
	public FlashOption(String title, String flashOption) {
		this.title = title;
		this.flashOption = flashOption;
	}

	/**
	 * Returns the title
	 * @return Title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the flash option
	 * @return Flash option
	 */
	public String getFlashOption() {
		return flashOption;
	}
}
