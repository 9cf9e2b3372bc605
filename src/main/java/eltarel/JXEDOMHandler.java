/*
 * Routes SAX parser warnings, recoverable errors and fatal errors to the controller's log, each
 * with a localized prefix, and gives the parser an empty input source for any external entity the
 * default resolution does not supply. setController must be called before parsing, because every
 * callback uses the controller. The verbose flag, on by default, silences only the three error
 * callbacks; a failure inside entity resolution is still logged.
 */
package eltarel;

import java.io.StringReader;

import eltarel.properties.JXEPropertyDepository;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class JXEDOMHandler extends DefaultHandler {
    private JXEController controller;
    private boolean verbose = true;
    
    public void setController(JXEController controller) {
        this.controller = controller;
    }

    public void error (SAXParseException spe) throws SAXException {
        if (verbose) controller.log(JXEPropertyDepository.getInstance().getString("line", "recoverable_error_prefix") + spe.toString());
    }

    /**
     * Only logs and does not rethrow, so this handler never aborts the parse itself.
     */
    public void fatalError (SAXParseException spe) throws SAXException {
        if (verbose) controller.log(JXEPropertyDepository.getInstance().getString("line", "unrecoverable_error_prefix") + spe.toString());
    }

    public void warning(SAXParseException spe) throws SAXException {
        if (verbose) controller.log(JXEPropertyDepository.getInstance().getString("line", "alert_prefix") + spe.toString());
    }
    
    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
    
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        InputSource source = null;
        try {
            source = super.resolveEntity(publicId, systemId);
        } catch (Exception e) {
            controller.log(e.toString());
        }
        // The base DefaultHandler returns null here, so in practice every external entity, such as
        // a DTD reference, is read as an empty document rather than fetched.
        return (source != null) ? source : new InputSource(new StringReader(new String()));
    }
}
