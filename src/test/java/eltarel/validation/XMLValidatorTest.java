/*
 * Tests XMLValidator against the templates, using both validateContent and validateElementContent.
 * Both templates must pass, while inserting p elements directly into body fails unless the saved
 * configuration lists p as an exception element. Every test calls start() first. The configuration
 * test rewrites configuration.xml, then restores or deletes it.
 */
package eltarel.validation;

import static eltarel.JXETestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import eltarel.JXEConfiguration;

import org.junit.jupiter.api.Test;

/** DTD と XML Schema: テンプレートは妥当、body 直下の p は妥当でない */
public class XMLValidatorTest {

	/**
	 * Reads relative to the working directory, as UTF-8.
	 */
	private static String template(String name) throws Exception {
		return new String(Files.readAllBytes(new File("template/" + name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void templatesValidateAndParagraphInBodyFailsUnderEachSchema() throws Exception {
		start();
		XMLValidator validator = new XMLValidator();
		for (String name : new String[] {"jepax_dtd.xml", "jepax_xsd.xml"}) {
			String content = template(name);
			assertTrue(validator.validateContent(content, false), name);
			// String.replace changes every "<body>" occurrence, not just the first.
			String invalid = content.replace("<body>", "<body><p>本文</p>");
			assertFalse(validator.validateContent(invalid, false), name);
		}
	}

	@Test
	public void everyExceptionElementOfTheConfigurationIsLeftOut() throws Exception {
		start();
		File file = new File("configuration.xml");
		// Null records that no file existed, so finally deletes the one saveConfiguration creates.
		byte[] saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		try {
			JXEConfiguration configuration = JXEConfiguration.getInstance();
			// The pair is saved before the validator is constructed, which the assertion relies
			// on.
			configuration.getValidationExceptionElementList().add(new String[] {"p", "*"});
			configuration.saveConfiguration();
			String invalid = template("jepax_dtd.xml").replace("<body>", "<body><p>1</p><p>2</p><p>3</p>");
			assertTrue(new XMLValidator().validateContent(invalid, false));
		} finally {
			if (saved != null) Files.write(file.toPath(), saved);
			else file.delete();
		}
	}

	@Test
	public void elementContentWrapperAcceptsIdrefsToTheGivenIds() throws Exception {
		start();
		XMLValidator validator = new XMLValidator();
		// Runs once for schemaLanguage 0 and once for 1.
		for (int schemaLanguage = 0; schemaLanguage < 2; schemaLanguage++) {
			String content = "<p>see <ref idref=\"a1\">x</ref></p>";
			// The same content passes with id "a1" and fails with "b1", so the idref must match a
			// supplied id.
			assertTrue(validator.validateElementContent(content, java.util.Set.of("a1"), schemaLanguage, false));
			assertFalse(validator.validateElementContent(content, java.util.Set.of("b1"), schemaLanguage, false));
		}
	}
}
