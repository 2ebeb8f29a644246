/*
 * Loads translation tables from .lang files in one folder and answers text lookups against
 * whichever language is active. All state is static and shared: start sets the folder and creates
 * the list, reload reads every file, and switchTo picks the active entry. Before start the list is
 * null, and lookups just return their defaults. Component lookups build a key from the enclosing
 * page's class name and the component's name, then fall back to the text the caller supplies. Keys
 * that are not found can be recorded per language in a side file.
 */
package eu.prideno.raspui.components.lang;

import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.raspui.components.ITranslatable;
import eu.prideno.raspui.components.RaspuiPage;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Class represents the language. Includes all the predefined text values for the application, loaded from the
 * language files.<br>
 *
 */
public class Language {
	/**
	 * Languages loaded from the folder (from files).
	 * <p>
	 * Null means that language support was not started so translations are not supported.
	 */
	static ArrayList<Language> languages = null;

	/**
	 * Active language. Null if not set
	 */
	static Language activeLanguage = null;

	/**
	 * Folder holding the .lang files, default.cfg and the language icons; it is set by start and
	 * read by reload and getImage.
	 */
	static File langDir = null;

	/**
	 * When true, every key that is not found is recorded in that language's unsupported list and
	 * its .unsupported file.
	 */
	static boolean logUnsupported = false;

	/**
	 * Code used by switchToDefaultLang; on the first load, reload replaces it with
	 * default.language from default.cfg.
	 */
	static String defaultLanguage = "pl";

	/**
	 * Start language support. Provide language asset folder properly configured.
	 * 
	 * @param langDir        - path where language files are
	 * @param logUnsupported - also log unsupported keys
	 */
	public static void start(File langDir, boolean logUnsupported) {
		try {
			Language.langDir = langDir;
			languages = new ArrayList<>();
			Language.logUnsupported = logUnsupported;
			// An IOException from reading a file is rethrown unchecked, so start declares no
			// checked exception.
			reload();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static boolean isLanguageSupported() {
		return languages != null;
	}

	public static void switchToDefaultLang() {
		switchTo(defaultLanguage);
	}

	public static void switchTo(String languageCode) {
		if (languages == null) {
			Log.warning("Languages not defined");
			return;
		}
		// Codes are compared ignoring case, and the loop does not stop on a match, so the last
		// matching language wins. An unknown code leaves the active language unchanged.
		for (Language lang : languages) {
			if (lang.code.equalsIgnoreCase(languageCode)) {
				activeLanguage = lang;
			}
		}
	}

	/**
	 * Get all possible languages, sorted by code
	 * 
	 * @return list of languages or empty
	 */
	public static Iterable<Language> getLanguages() {
		// Sorts a new list and leaves the loaded order alone. start must have run first, since
		// before that languages is null.
		return languages.stream().sorted((o1, o2) -> o1.code.compareToIgnoreCase(o2.code)).collect(Collectors.toList());
	}

	/**
	 * Reloads all the files
	 * 
	 * @throws IOException
	 */
	public static void reload() throws IOException {
		languages.clear();
		// The active code is saved before the list is cleared, so the same language can be picked
		// again from the freshly loaded objects.
		String active = "";
		if (activeLanguage != null)
			active = activeLanguage.code;
		activeLanguage = null;
		if (langDir == null)
			return;
		if (!langDir.exists())
			return;
		for (File langFile : langDir.listFiles(f -> f.getName().endsWith(".lang"))) {
			// The code is the file name with .lang removed, so pl.lang gives pl.
			Language language = new Language(langFile.getName().replace(".lang", ""), langFile);
			language.load();
			languages.add(language);
		}
		// A non-empty saved code means this is a reload, which keeps the current language.
		// Otherwise default.cfg chooses one; without that file no language is active and get
		// returns the defaults.
		if (!active.isEmpty()) {
			switchTo(active);
		} else {
			// first load.. Try config file
			File defFile = new File(langDir, "default.cfg");
			if (defFile.exists()) {
				StringList sl = new StringList();
				sl.loadFromFile(defFile);
				defaultLanguage = sl.getValue("default.language");
				if (!defaultLanguage.isEmpty()) {
					switchTo(defaultLanguage);
				}
			}
		}
	}

	/**
	 * Get directly the translated text from provided id
	 * 
	 * @param id           - translation key requested
	 * @param defaultValue - if none is found
	 * @return translated value
	 */
	public static String get(String id, String defaultValue) {
		if (activeLanguage == null)
			return defaultValue;
		return activeLanguage.getValue(id, defaultValue);
	}

	/**
	 * Use to get the text for the component.
	 * 
	 * @param component - component which text we request.
	 * @return text or empty string
	 */
	public static String get(Component component) {
		Component c = component;
		// Walks up the parent chain to the nearest RaspuiPage. If there is none, c ends as null
		// and the key falls under root.
		while (c != null && !(c instanceof RaspuiPage)) {
			c = c.getParent();
		}
		String value = "";
		if (component instanceof ITranslatable) {
			value = ((ITranslatable) component).getText();
		}
		// For example, a component named okButton with no page ancestor is looked up as
		// root:okButton, falling back to its own text or the empty string.
		return internalGet(c, component.getName(), value);
	}

	/**
	 * Get the translation of a text in the context of a page, or of the root when no page is given
	 * 
	 * @param page         - selected page context
	 * @param text         - text to translate
	 * @param defaultValue - if not found
	 * @return translated value or the default value when the text is not found
	 */
	public static String get(Component page, String text, String defaultValue) {
		String parentClass = "";
		if (page != null)
			parentClass = page.getClass().getCanonicalName();
		else
			parentClass = "root";

		// For example, the text Save with no page becomes the key root:text[Save].
		return get(parentClass + ":text[" + text + "]", defaultValue);
	}

	/**
	 * Gets the component translation with provided id
	 * 
	 * @param page         - usually parent component
	 * @param id           - id of the component. Usually defined analogically via {@link Component#setName(String)}
	 * @param defaultValue - set this value in case nothing is found
	 * @return translated value or default value
	 */
	private static String internalGet(Component page, String id, String defaultValue) {
		String parentClass = "";
		if (page != null)
			parentClass = page.getClass().getCanonicalName();
		else
			parentClass = "root";
		return get(parentClass + ":" + id, defaultValue);
	}

	HashMap<String, String> map = new HashMap<>();
	StringList unsupported = new StringList();

	String code;
	String name;
	String keyboardImpl;
	String imagePath;

	ImageIcon loadedImage;

	File file;

	private Language(String code, File file) {
		this.code = code;
		this.file = file;
	}

	private String getValue(String key, String currentValue) {
		String r = map.get(key);
		if (r == null) {
			if (logUnsupported) {
				// The file is rewritten only when the stored fallback differs from the current
				// one, so repeated misses with the same text do not write again.
				if (!unsupported.getValue(key).equals(currentValue)) {
					unsupported.setValue(key, currentValue);
					try {
						unsupported.saveToFile(file.getAbsolutePath() + ".unsupported");
					} catch (IOException e) {
					}
				}
			}
			return currentValue;
		}
		return r;
	}

	Charset charset = Charset.forName("utf-8");

	private void load() throws IOException {
		StringList txt = new StringList();
		txt.setCharset(charset);
		txt.loadFromFile(file);
		for (int i = 0; i < txt.count(); i++) {
			String s = txt.get(i);
			// Only lines that contain = and are not ; comments become entries, so blank and other
			// lines are skipped.
			if (s.contains("=") && !s.trim().startsWith(";")) {
				String key = txt.getName(i);
				try {
					// Java escapes in values are decoded, so \n becomes a newline. If decoding
					// throws, the raw text is kept and a warning is logged.
					map.put(key, StringEscapeUtils.unescapeJava(txt.getValueFromIndex(i)));
				} catch (Exception ex) {
					Log.warning("Error while parsing language key in file: " + file.getAbsolutePath() + ". Key: "
							+ ex.getMessage());
					map.put(key, txt.getValueFromIndex(i));
				}
			}
		}
		// These settings come from the same map, so when logUnsupported is on, any of them missing
		// from the file is recorded as unsupported too.
		keyboardImpl = getValue("keyboard-implementation", "eu.prideno.raspui.components.keyboards.QwertyKeyboard");
		imagePath = getValue("image-path", code + ".png");
		name = getValue("language-name", "unknown");
	}

	public ImageIcon getImage() {
		// The image is loaded once and cached. A failed read logs an error and returns null, and
		// the load is tried again on the next call.
		if (loadedImage == null) {
			File imageFile = new File(langDir, imagePath);
			try {
				loadedImage = new ImageIcon(ImageIO.read(imageFile));
			} catch (IOException ex) {
				Log.error("Language icon file " + imageFile.getAbsolutePath() + " could not be loaded...");
			}
		}
		return loadedImage;
	}

	public static Language getActiveLanguage() {
		return activeLanguage;
	}

	public static File getLangDir() {
		return langDir;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getKeyboardImpl() {
		return keyboardImpl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public StringList getUnsupported() {
		return unsupported;
	}
}
