/*
 * Styled text document that recolours XML-like markup after every insert or removal, with
 * foreground colours for plain text, elements, attribute values, comments, CDATA sections and
 * processing instructions taken from the configuration. Each edit calls changeStyle, which reads
 * the whole text, works out a region around the edit and runs a character-by-character state
 * machine over it, passing each recognised span to setStyle. Offsets inside changeStyle refer to
 * the text wrapped in a three-character "<p>" prefix, and setStyle takes those three characters
 * off when applying attributes.
 */
package eltarel.gui.docpanel;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import eltarel.JXEConfiguration;

import org.w3c.dom.Node;

public class JXDocInferiorElementChildPanelDocument
	extends DefaultStyledDocument {
	private static final long serialVersionUID = 1L;
	MutableAttributeSet attribute_plain;
	MutableAttributeSet attribute_element;
	MutableAttributeSet attribute_attribute;
	MutableAttributeSet attribute_comment;
	MutableAttributeSet attribute_CDATASection;
	MutableAttributeSet attribute_processingInstruction;

	public JXDocInferiorElementChildPanelDocument() {
		super();
		prepareAttributeSet();
	}
	public JXDocInferiorElementChildPanelDocument(StyleContext styles) {
		super(styles);
		prepareAttributeSet();
	}
	public JXDocInferiorElementChildPanelDocument(
		AbstractDocument.Content c,
		StyleContext styles) {
		super(c, styles);
		prepareAttributeSet();
	}

	/**
	 * Called by each constructor; calling it again picks up colours changed in the configuration,
	 * but only text restyled afterwards shows them.
	 */
	public void prepareAttributeSet() {
		JXEConfiguration configuration = JXEConfiguration.getInstance();
		attribute_plain = new SimpleAttributeSet();
		StyleConstants.setForeground(
			attribute_plain,
			configuration.getPlainColor());
		attribute_element = new SimpleAttributeSet();
		StyleConstants.setForeground(
			attribute_element,
			configuration.getElementColor());
		attribute_attribute = new SimpleAttributeSet();
		StyleConstants.setForeground(
			attribute_attribute,
			configuration.getAttributeColor());
		attribute_CDATASection = new SimpleAttributeSet();
		StyleConstants.setForeground(
			attribute_CDATASection,
			configuration.getCDATASectionColor());
		attribute_processingInstruction = new SimpleAttributeSet();
		StyleConstants.setForeground(
			attribute_processingInstruction,
			configuration.getProcessingInstructionColor());
		attribute_comment = new SimpleAttributeSet();
		StyleConstants.setForeground(
			attribute_comment,
			configuration.getCommentColor());
	}

	public void insertString(int offs, String str, AttributeSet a)
		throws BadLocationException {
		super.insertString(offs, str, a);

		// Null text inserts nothing, so there is no range to restyle.
		if (str != null) {
			changeStyle(offs, offs + str.length());
		}
	}

	public void remove(int offs, int len) throws BadLocationException {
		super.remove(offs, len);
		// After a removal the edit has no width, so start and end are the same point and the
		// region search spreads out from there.
		changeStyle(offs, offs);
	}

	private void changeStyle(int start, int end) {
		String content;
		try {
			// The "<p>" and "</p>" wrapping puts a '>' before and a '<' after the real text, so
			// the bracket searches below find a bound even at the document's ends; each index here
			// is three higher than the matching document offset.
			content = new StringBuilder("<p>")
				.append(super.getText(0, super.getLength()))
				.append("</p>")
				.toString();
		} catch (BadLocationException ble) {
			// If the text can't be read, the document keeps its existing colours.
			return;
		}

		//check whether the edit lies inside a comment, CDATA section or processing instruction
		int start_comment_before = content.lastIndexOf("<!--", start);
		int start_comment_after = content.indexOf("<!--", end);
		// Adding 2 turns the start of "-->" into the index of its final '>', or 1 when none is
		// found.
		int end_comment_before = content.lastIndexOf("-->", start) + 2;
		int end_comment_after = content.indexOf("-->", end) + 2;
		// The edit counts as inside a comment when the nearest opener comes after the nearest
		// closer before it and a closer follows; in "<p><!--x-->" with start 5 the opener is at 3,
		// the missing earlier closer gives 1, the next closer gives 10, so 3..10 is coloured as
		// comment.
		if (start_comment_before > end_comment_before - 2
			&& end_comment_after - 2 > start_comment_before) {
			setStyle(
				start_comment_before,
				end_comment_after,
				Node.COMMENT_NODE);
			return;
		}
		// Same kind of test for CDATA sections, with "]]>" plus 2 again pointing at the final '>'.
		int start_cdata_before = content.lastIndexOf("<![CDATA[", start);
		int start_cdata_after = content.indexOf("<![CDATA[", end);
		int end_cdata_before = content.lastIndexOf("]]>", start) + 2;
		int end_cdata_after = content.indexOf("]]>", end) + 2;
		if (start_cdata_before > end_cdata_before - 2
			&& end_cdata_after - 2 > start_cdata_after) {
			setStyle(
				start_cdata_before,
				end_cdata_after,
				Node.CDATA_SECTION_NODE);
			return;
		}
		// Processing instructions use a two-character closer, so 1 is added instead of 2.
		int start_pi_before = content.lastIndexOf("<?", start);
		int start_pi_after = content.indexOf("<?", end);
		int end_pi_before = content.lastIndexOf("?>", start) + 1;
		int end_pi_after = content.indexOf("?>", end) + 1;
		if (start_pi_before > end_pi_before - 1
			&& end_pi_after - 1 > start_pi_after) {
			setStyle(
				start_pi_before,
				end_pi_after,
				Node.PROCESSING_INSTRUCTION_NODE);
			return;
		}

		// Steps back over two '>' characters so the tag or text run just before the edit is
		// restyled too, starting right after the earlier '>'.
		int startPosition =
			content.lastIndexOf(
				'>',
				content.lastIndexOf('>', start) - 1) + 1;
		// Likewise goes forward to the second '<' after end + 1 and stops one character before it.
		int endPosition =
			content.indexOf('<', content.indexOf('<', end + 1) + 1) - 1;

		//decide last enclosing node.
		startPosition =
			(startPosition < end_comment_before - 2) ? end_comment_before + 1
				: startPosition;
		startPosition =
			(startPosition < end_cdata_before - 2) ? end_cdata_before + 1
				: startPosition;
		startPosition =
			(startPosition < end_pi_before - 1) ? end_pi_before + 1
				: startPosition;
		endPosition =
			(start_comment_after > -1 && endPosition > start_comment_after)
				? start_comment_after - 1
				: endPosition;
		endPosition =
			(start_cdata_after > -1 && endPosition > start_cdata_after)
				? start_cdata_after - 1
				: endPosition;
		endPosition =
			(start_pi_after > -1 && endPosition > start_pi_after)
				? start_pi_after - 1
				: endPosition;

		// Inverted or out-of-range bounds fall back to the ends of the content, restyling from 0
		// or up to the last character.
		if (endPosition < startPosition || endPosition > content.length()) {
			endPosition = content.length();
		}
		if (startPosition < 0 || startPosition > content.length()) {
			startPosition = 0;
		}

		// currentPosition marks where the span being built began, and nodeType is the kind of that
		// span, starting as plain text.
		int currentPosition = startPosition;
		int previousNodeType = Node.TEXT_NODE;
		int nodeType = Node.TEXT_NODE;
		char ch;
		for (int i = startPosition; i <= endPosition && i < content.length(); i++) {
			ch = content.charAt(i);
			// A comment opener is checked before the state switch, so a comment can begin from any
			// state; the state in force is saved and restored when "-->" is met.
			if (content.charAt(i) == '<'
				&& i < content.length() - 3
				&& content.charAt(i + 1) == '!'
				&& content.charAt(i + 2) == '-'
				&& content.charAt(i + 3) == '-') {
				//change style
				setStyle(currentPosition, i, nodeType);
				//change type
				previousNodeType = nodeType;
				nodeType = Node.COMMENT_NODE;
				currentPosition = i;
				continue;
			}

			switch (nodeType) {
				// Handles text: '<' starts an element, or a processing instruction after "<?", or
				// a CDATA section after a full "<![CDATA[".
				default :
					if (ch == '<') {
						//change style
						setStyle(currentPosition, i, nodeType);
						//change type
						currentPosition = i;
						//check special case
						nodeType = Node.ELEMENT_NODE;
						if (i < content.length() - 2) { //index is counted from zero
							char ch2 = content.charAt(i + 1);
							if (ch2 == '?') {
								nodeType =
									Node.PROCESSING_INSTRUCTION_NODE;
							} else if (
								ch2 == '!'
									&& i < content.length() - 8
									&& content
										.substring(i, i + 9)
										.equals("<![CDATA[")) {
								nodeType = Node.CDATA_SECTION_NODE;
							}
						}
						continue;
					}
					if (ch == '>') {
						//change style
						setStyle(currentPosition, i, nodeType);
						//change type
						nodeType = Node.TEXT_NODE;
						currentPosition = i + 1;
						continue;
					}
					break;
				case Node.ELEMENT_NODE :
					// Inside a tag, a '"' opens an attribute value that runs until the next '"'.
					if (ch == '"') {
						//change style
						setStyle(currentPosition, i, nodeType);
						//change type
						nodeType = Node.ATTRIBUTE_NODE;
						currentPosition = i;
						continue;
					}
					if (ch == '>') {
						//change style
						setStyle(currentPosition, i, nodeType);
						//change type
						nodeType = Node.TEXT_NODE;
						currentPosition = i + 1;
						continue;
					}
					break;
				case Node.CDATA_SECTION_NODE :
					if (ch == ']'
						&& i < content.length() - 2
						&& content.charAt(i + 1) == ']'
						&& content.charAt(i + 2) == '>') {
						//change position
						i = i + 2;
						//change style
						setStyle(currentPosition, i, nodeType);
						//change type
						nodeType = Node.TEXT_NODE;
						currentPosition = i + 1;
						continue;
					}
					break;
				case Node.ATTRIBUTE_NODE :
					if (ch == '>') {
						//change style
						setStyle(currentPosition, i, Node.ELEMENT_NODE);
						//change type
						nodeType = Node.TEXT_NODE;
						currentPosition = i + 1;
						continue;
					}
					if (ch == '"') {
						//change style
						setStyle(
							currentPosition,
							i,
							Node.ATTRIBUTE_NODE);
						//change type
						nodeType = Node.ELEMENT_NODE;
						currentPosition = i + 1;
						continue;
					}
					break;
				case Node.PROCESSING_INSTRUCTION_NODE :
					if (ch == '?'
						&& i < content.length() - 1
						&& content.charAt(i + 1) == '>') {
						//change position
						i = i + 1;
						//change style
						setStyle(currentPosition, i, nodeType);
						//change type
						nodeType = Node.TEXT_NODE;
						currentPosition = i + 1;
						continue;
					}
					break;
				case Node.COMMENT_NODE :
					if (ch == '-'
						&& i < content.length() - 2
						&& content.charAt(i + 1) == '-'
						&& content.charAt(i + 2) == '>') {
						//change position
						i = i + 2;
						//change style
						setStyle(currentPosition, i, nodeType);
						//change type
						nodeType = previousNodeType;
						currentPosition = i + 1;
						continue;
					}
			}
		}
		// Text left between the last boundary and the end of the region is coloured plain.
		if (currentPosition < endPosition - 1) {
			setStyle(currentPosition, endPosition, Node.TEXT_NODE);
		}
	}

	private void setStyle(int begin, int end, int nodeType) {
		// -3 for the leading <p>
		switch (nodeType) {
			case Node.TEXT_NODE :
				this.setCharacterAttributes(
					begin - 3,
					end - begin + 1,
					attribute_plain,
					false);
				break;
			case Node.ELEMENT_NODE :
				this.setCharacterAttributes(
					begin - 3,
					end - begin + 1,
					attribute_element,
					false);
				break;
			case Node.ATTRIBUTE_NODE :
				this.setCharacterAttributes(
					begin - 3,
					end - begin + 1,
					attribute_attribute,
					false);
				break;
			case Node.CDATA_SECTION_NODE :
				this.setCharacterAttributes(
					begin - 3,
					end - begin + 1,
					attribute_CDATASection,
					false);
				break;
			case Node.PROCESSING_INSTRUCTION_NODE :
				this.setCharacterAttributes(
					begin - 3,
					end - begin + 1,
					attribute_processingInstruction,
					false);
				break;
			case Node.COMMENT_NODE :
				this.setCharacterAttributes(
					begin - 3,
					end - begin + 1,
					attribute_comment,
					false);
				break;
		}
	}
}
