/*
 * A one-method interface: implementers provide updateDocumentContent, which takes nothing and
 * returns nothing.
 */
package eltarel.gui;

public interface JXEEditable {
	
	public void updateDocumentContent();
}
