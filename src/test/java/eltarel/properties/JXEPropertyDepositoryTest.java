/*
 * Checks that the language property in configuration.xml picks the message bundle: en gives
 * English labels, while ja or no file gives Japanese, with the default locale forced to US.
 * fileMenu writes or deletes the file, then clears the cached depository by reflection so that
 * getInstance builds a new one that reads the file. The test restores the locale, the file and the
 * cache afterwards.
 */
package eltarel.properties;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** 言語: configuration.xml の language で英語、既定は日本語（実行環境のロケールに関わらず） */
public class JXEPropertyDepositoryTest {

	private static String fileMenu(String language) throws Exception {
		File file = new File("configuration.xml");
		if (language != null) {
			// Writes an XMLDecoder document that sets only the language property of
			// JXEConfiguration.
			Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<java class=\"java.beans.XMLDecoder\">\n"
					+ " <object class=\"eltarel.JXEConfiguration\">\n  <void property=\"language\"><string>" + language
					+ "</string></void>\n </object>\n</java>\n").getBytes(StandardCharsets.UTF_8));
		} else {
			file.delete();
		}
		// Clearing the static field makes the next getInstance rebuild from the current file
		// instead of returning the cached instance.
		Field field = JXEPropertyDepository.class.getDeclaredField("depository");
		field.setAccessible(true);
		field.set(null, null);
		return JXEPropertyDepository.getInstance().getString("menu", "file");
	}

	@Test
	public void languageSettingChoosesTheBundle() throws Exception {
		File file = new File("configuration.xml");
		byte[] saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		Locale locale = Locale.getDefault();
		// With US as the default locale, getting Japanese results shows that the setting decides
		// the language, not the locale.
		Locale.setDefault(Locale.US);
		try {
			assertEquals("File", fileMenu("en"));
			assertEquals("ファイル", fileMenu("ja"));
			assertEquals("ファイル", fileMenu(null));
		} finally {
			Locale.setDefault(locale);
			if (saved != null) Files.write(file.toPath(), saved);
			else file.delete();
			Field field = JXEPropertyDepository.class.getDeclaredField("depository");
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
