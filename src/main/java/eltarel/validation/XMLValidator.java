/*
 * Checks XML against either a DTD or an XML Schema, and reports the problems through the
 * controller's log. validateContent parses a string into a DOM, picks the schema language from the
 * text and calls validate. validateElementContent first wraps a fragment in a fixed document
 * skeleton. validate removes configured exception elements and serializes the DOM, adding a
 * DOCTYPE in DTD mode or rewriting the schema location in schema mode. It then re-parses the text
 * with a validating SAX parser. The inner error handler increments the outer counters, which each
 * run resets. validate is synchronized because those counters and the parsers are shared.
 */
package eltarel.validation;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import eltarel.JXDocument;
import eltarel.JXEConfiguration;
import eltarel.JXEController;
import eltarel.JXEDOMHandler;
import eltarel.properties.JXEPropertyDepository;
import eltarel.util.FileUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLValidator {
	
	protected JXEController controller;
	protected ValidatorErrorHandler errorHandler;
	private SAXParser dtdParser;
	private SAXParser xsdParser;
	
	private DocumentBuilder documentBuilder;
	private JXEDOMHandler handler;
	
	/**
	 * A minimal jepaxinfo and bookinfo come before body and div, so a fragment appended after this
	 * prefix is validated inside body/div. The schema variant replaces the DOCTYPE with an
	 * xsi:noNamespaceSchemaLocation naming jepax.xsd, which validate later rewrites to the
	 * configured path.
	 */
	private static final String dtdPrefix4ElementValidation = "<?xml version=\"1.0\" encoding=\"UTF-16\"?>"
	                                                     + "<!DOCTYPE jepax PUBLIC \"-//JEPA//DTD JepaX 0.9//JA\" \"jepax09.dtd\">"
	                                                     + "<jepax>"
	                                                     + "<jepaxinfo><char-exp type=\"unicode\"/><pref-layout flow=\"both\"/></jepaxinfo>"
	                                                     + "<bookinfo><book-title reading=\"reading\"/><book-author reading=\"reading\" role=\"role\"/></bookinfo>"
	                                                     + "<body><div>";
	private static final String xsdPrefix4ElementValidation = "<?xml version=\"1.0\" encoding=\"UTF-16\"?>"
	                                                     + "<jepax xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"jepax.xsd\">"
	                                                     + "<jepaxinfo><char-exp type=\"unicode\"/><pref-layout flow=\"both\"/></jepaxinfo>"
	                                                     + "<bookinfo><book-title reading=\"reading\"/><book-author reading=\"reading\" role=\"role\"/></bookinfo>"
	                                                     + "<body><div>";
	
	private static final String suffix4ElementValidation = "</div></body></jepax>";
	
	private int fatalErrorCount = 0;
	private int errorCount = 0;
	private int warningCount = 0;
	
	
	public XMLValidator() {
		controller = JXEController.getInstance();
		errorHandler = new ValidatorErrorHandler();
		try {
			// Both parsers are validating and namespace-aware. Only xsdParser is switched to W3C
			// XML Schema. If configuration fails, the error is only logged and the parser fields
			// stay null, so later validate calls end in the catch and return false.
			SAXParserFactory spFactory = SAXParserFactory.newInstance();
			spFactory.setNamespaceAware( true );
			spFactory.setValidating( true );
			dtdParser = spFactory.newSAXParser();
			xsdParser = spFactory.newSAXParser();
			xsdParser.setProperty( "http://java.sun.com/xml/jaxp/properties/schemaLanguage"
					, "http://www.w3.org/2001/XMLSchema" );
		}
		catch ( ParserConfigurationException pce ) {
			controller.log( pce.toString() );
		}
		catch ( SAXException se ) {
			controller.log( se.toString() );
		}
		handler = new JXEDOMHandler();
		handler.setVerbose( false );
		handler.setController( controller );
		try {
			// The builder uses the controller's factory and reports parse errors to a non-verbose
			// JXEDOMHandler, which also resolves entities.
			documentBuilder = controller.getDocumentBuilderFactory().newDocumentBuilder();
			documentBuilder.setErrorHandler( handler );
			documentBuilder.setEntityResolver( handler );
		}
		catch ( ParserConfigurationException pce ) {
			controller.log( pce.toString() );
		}
	}
	
	private void resetCount() {
		fatalErrorCount = 0;
		errorCount = 0;
		warningCount = 0;
	}
	
	private boolean isXmlSchemaValidationApplicable(final String content) {
		boolean ret = false;
		// Schema mode needs all three conditions: no DOCTYPE, the XML Schema instance namespace,
		// and a schemaLocation or noNamespaceSchemaLocation attribute. Anything else falls back to
		// DTD.
		if ( content.indexOf( "<!DOCTYPE" ) < 0
				&& content.indexOf( "http://www.w3.org/2001/XMLSchema-instance" ) >= 0
				&& ( content.indexOf( ":schemaLocation" ) >= 0 || content.indexOf( ":noNamespaceSchemaLocation" ) >= 0 ) ) {
			ret = true;
		}
		return ret;
	}
	
	// schemaLanguage: 1 = XML Schema, otherwise DTD
	private synchronized boolean validate(final Document document, final int schemaLanguage, final boolean verbose) {
		boolean ret = false;
		// Counts from an earlier run must be cleared, because the result below depends on
		// errorCount alone.
		resetCount();
		errorHandler.setVerbose( verbose );
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			JXEConfiguration configuration = JXEConfiguration.getInstance();
			String userDirPath = FileUtility.toUrlPath( System.getProperty( "user.dir" ) );
			if ( schemaLanguage != JXDocument.XML_SCHEMA ) {
				String dtdFilePath = FileUtility.toUrlPath( configuration.getDtdFilePath() );
				// toUrlPath gives the working directory a trailing slash because it is an existing
				// directory. With user.dir /home/u/app and the DTD at /home/u/app/dtd/x.dtd, the
				// system id becomes "dtd/x.dtd", relative to that directory.
				if ( dtdFilePath.startsWith( userDirPath ) ) {
					dtdFilePath = dtdFilePath.substring( userDirPath.length() );
				}
				transformer.setOutputProperty( "doctype-public", "-//JEPA//DTD JepaX 0.9//JA" );
				transformer.setOutputProperty( "doctype-system", dtdFilePath );
				transformer.setOutputProperty( "omit-xml-declaration", "no" );
			}
			transformer.setOutputProperty( OutputKeys.METHOD, "xml" );
			List validationExceptionElementList = configuration.getValidationExceptionElementList();
			for ( int i = 0; i < validationExceptionElementList.size(); i++ ) {
				String[] value = (String[])validationExceptionElementList.get( i );
				NodeList nodeList = document.getElementsByTagNameNS( value[1], value[0] );
				// getElementsByTagNameNS returns a live list. Walking it backwards keeps the
				// remaining indices valid while nodes are removed. Each entry holds the local name
				// at index 0 and the namespace at index 1.
				for ( int j = nodeList.getLength() - 1; j >= 0; j-- ) {
					Node node = nodeList.item( j );
					node.getParentNode().removeChild( node );
				}
			}
			DOMSource ds = new DOMSource( document );
			StringWriter sw = new StringWriter();
			StreamResult sr = new StreamResult( sw );
			// Serializing to text makes the DTD mode's DOCTYPE part of the parsed input.
			transformer.transform( ds, sr );
			String content = sw.toString();
			if ( schemaLanguage == JXDocument.XML_SCHEMA ) {
				String xsdFilePath = FileUtility.toUrlPath( configuration.getXsdFilePath() );
				String xsdFileName = FileUtility.getName( configuration.getXsdFilePath() );
				if ( xsdFilePath.startsWith( userDirPath ) ) {
					xsdFilePath = xsdFilePath.substring( userDirPath.length() );
				}
				// Only the first quoted occurrence of the schema file name is replaced, for
				// example "jepax.xsd" becomes "xsd/jepax.xsd". Quoting stops regex characters in
				// the name or path from being interpreted.
				content = content.replaceFirst( Pattern.quote( "\"" + xsdFileName + "\"" ), Matcher.quoteReplacement( "\"" + xsdFilePath + "\"" ) );
				xsdParser.parse( new InputSource( new StringReader( content ) ), errorHandler );
			}
			else {
				dtdParser.parse( new InputSource( new StringReader( content ) ), errorHandler );
			}
			// Warnings and fatal-error counts do not change the result. Any exception thrown
			// during serialization or parsing leaves ret false.
			if ( errorCount <= 0 ) {
				ret = true;
			}
		}
		catch ( Exception e ) {
			if ( verbose ) {
				controller.log( e.toString() );
			}
		}
		return ret;
	}
	
	public boolean validateElement(final Document document, final int schemaLanguage, final boolean verbose) {
		// A deep clone is validated, so removing exception elements never alters the caller's
		// document.
		return validate( (Document)document.cloneNode( true ), schemaLanguage, verbose );
	}
	
	public boolean validateContent(final String content, final boolean verbose) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		Document document = null;
		try {
			// A parse failure is logged with an error prefix. The null document that results is
			// then reported as a failed validation.
			document = documentBuilder.parse( new InputSource( new StringReader( content ) ) );
		}
		catch ( Exception e ) {
			controller.log( propertyDepository.getString( "line", "error_prefix" ) + e.toString() );
		}
		if ( document == null ) {
			controller.log( propertyDepository.getString( "label", "validation_failed" ) );
			return false;
		}
		else {
			int schemaLanguage =
				( isXmlSchemaValidationApplicable( content ) ) ? JXDocument.XML_SCHEMA : JXDocument.DTD;
			return validate( document, schemaLanguage, verbose );
		}
	}
	
	public boolean validateElementContent(final String content, final Set idSet, final int schemaLanguage, final boolean verbose) {
		StringBuffer buffer = new StringBuffer();
		if ( schemaLanguage == JXDocument.XML_SCHEMA ) {
			buffer.append( xsdPrefix4ElementValidation );
		}
		else {
			buffer.append( dtdPrefix4ElementValidation );
		}
		// Placeholder divs go before the fragment, so ids the fragment refers to but does not
		// define still have a target.
		addElementsWithIdString( buffer, idSet );
		buffer.append( content );
		buffer.append( suffix4ElementValidation );
		return validateContent( buffer.toString(), verbose );
	}
	
	private void addElementsWithIdString(final StringBuffer buffer, final Set idSet) {
		for ( Iterator iterator = idSet.iterator(); iterator.hasNext(); ) {
			// Each id from the set becomes an empty div carrying that id, in the set's iteration
			// order. Ids are inserted without escaping.
			buffer.append( "<div id=\"" );
			buffer.append( (String)iterator.next() );
			buffer.append( "\" />" );
		}
	}
	
	
	/**
	 * An inner class, so each callback increments the enclosing validator's counters for the
	 * current run.
	 */
	class ValidatorErrorHandler extends DefaultHandler {
		
		private boolean verbose = true;
		private JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		
		public ValidatorErrorHandler() {
			//nothing to do
		}
		
		public boolean isVerbose() {
			return verbose;
		}
		
		public void setVerbose(final boolean verbose) {
			this.verbose = verbose;
		}
		
		public void fatalError(final SAXParseException exception) {
			// This override only counts and optionally logs. Whether parsing stops after a fatal
			// error is left to the parser.
			fatalErrorCount++;
			if ( verbose ) {
				// Each message is built from two localized fragments around the line number,
				// followed by the parser's localized message. Its log calls are suppressed when
				// verbose is false.
				controller.log( propertyDepository.getString( "line", "validation_fatal_error_1" )
						+ exception.getLineNumber()
						+ " "
						+ propertyDepository.getString( "line", "validation_fatal_error_2" )
						+ exception.getLocalizedMessage() );
			}
		}
		
		public void error(final SAXParseException exception) {
			// This is the only counter validate checks, so one recoverable error makes the run
			// fail.
			errorCount++;
			if ( verbose ) {
				controller.log( propertyDepository.getString( "line", "validation_error_1" )
						+ exception.getLineNumber()
						+ " "
						+ propertyDepository.getString( "line", "validation_error_2" )
						+ exception.getLocalizedMessage() );
			}
		}
		
		public void warning(final SAXParseException exception) {
			// Counted and logged like the others, but warnings never make validation fail.
			warningCount++;
			if ( verbose ) {
				controller.log( propertyDepository.getString( "line", "validation_warning_1" )
						+ exception.getLineNumber()
						+ " "
						+ propertyDepository.getString( "line", "validation_warning_2" )
						+ exception.getLocalizedMessage() );
			}
		}
	}
}
