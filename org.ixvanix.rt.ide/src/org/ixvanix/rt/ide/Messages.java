/*
 * Loads localized UI strings through NLS from the messages bundle into the public static fields of
 * the same name.
 */
package org.ixvanix.rt.ide;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static String field below is filled by the static initializer from the property key
 * of the same name, so renaming a field means renaming its key in the properties file too.
 */
public class Messages extends NLS {
	/**
	 * NLS treats this as the base name of messages.properties in this package and picks a locale
	 * variant such as messages_de.properties when one exists.
	 */
	private static final String BUNDLE_NAME = "org.ixvanix.rt.ide.messages";

	/**
	 * AppManagerCommand passes this text to NLS.bind with FILE_APP_DESC as the first argument, so
	 * a {0} in the text shows the apps/app.desc path.
	 */
	public static String AppManagerCommand_NotFoundAppDesc;
	public static String AppManagerDialog_Title;
	public static String AppManagerDialog_btnCheckButton_1_text;
	public static String AppManagerDialog_btnCheckButton_text;
	public static String AppManagerDialog_btnNewButton_text;
	public static String AppManagerDialog_lblNewLabel_1_text;
	public static String AppManagerDialog_lblNewLabel_2_text;
	public static String AppManagerDialog_lblNewLabel_3_text;
	public static String AppManagerDialog_lblNewLabel_text;
	public static String BuildConfigureDialog_BoardNameColumn;
	public static String BuildConfigureDialog_OptionNameColumn;
	public static String BuildConfigureDialog_Title;
	public static String BuildEnvSettingCommand_Message;
	/**
	 * BuildEnvSettingCommand's input validator returns this text whenever the entered path is not
	 * an existing directory; JFace's InputDialog then shows it and keeps OK disabled.
	 */
	public static String BuildEnvSettingCommand_NotAFolder;
	public static String BuildEnvSettingCommand_Title;
	public static String CleanHandler_ConfirmMessage;
	public static String CleanHandler_ConfirmTitle;
	public static String CleanHandler_UseDistClean;
	public static String CommandMessage_BuildInfoIsNotNormal;
	public static String CommandMessage_KconfigError;
	public static String CommandMessage_NotFoundBuildInfo;
	public static String FlashOptionDialog_LabelOption;
	public static String FlashOptionDialog_Title;
	public static String LaunchShortcut_NotFoundBuildInfo;
	public static String NewArtikProjectWizardPage2_Description;
	public static String NewArtikProjectWizardPage2_LabelBoard;
	public static String NewArtikProjectWizardPage2_LabelCheckButton;
	public static String NewArtikProjectWizardPage2_NameColumn;
	public static String NewArtikProjectWizardPage2_Title;
	public static String NewArtikProjectWizardPage_Description;
	public static String NewArtikProjectWizardPage_Title;
	public static String NewArtikProjectWizard_CreateOperationLabel;
	public static String NewArtikProjectWizard_WindowTitle;
	public static String NewRtAppWizard_ERROR_APPNAME_INVALID;
	public static String NewRtAppWizard_ERROR_DESCRIPTION_IS_EMPTY;
	public static String NewRtAppWizard_ERROR_LOCATION_ALREADY_EXIST;
	public static String NewRtAppWizard_ERROR_LOCATION_INVALID;
	public static String NewRtAppWizard_ERROR_PROJECT_NOT_EXIST;
	public static String NewRtAppWizard_ERROR_PROJECT_NOT_WRITABLE;
	public static String NewRtAppWizard_Page2_Description;
	public static String NewRtAppWizard_Page2_LabelTemplate;
	public static String NewRtAppWizard_Page2_Title;
	public static String NewRtAppWizard_Page_Description;
	public static String NewRtAppWizard_Page_Title;
	public static String NewRtAppWizard_Page_lblDescription_text;
	public static String NewRtAppWizard_Page_lblLocation_text;
	public static String NewRtAppWizard_Page_lblName_text;
	public static String NewRtAppWizard_Page_lblProject_text;
	public static String NewRtAppWizard_WindowTitle;
	public static String RtosDebug_ERROR_DEBUGSCRIPT_NOT_EXIST;
	public static String RtosDebug_ERROR_OPENOCD_NOT_EXIST;

	static {
		// Runs once, on first use of the class. A field whose key is absent from the bundle gets
		// an NLS "missing message" text instead of null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, because the class only holds static message fields.
	 */
	private Messages() {
	}
}
