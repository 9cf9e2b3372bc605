/*
 * Sends XSLT transformer warnings and errors to the controller's log with the same localized
 * prefixes the SAX handler uses, gated by a verbose flag that is on by default. No callback
 * rethrows, so whether a transformation continues is left to the transformer. setController must
 * be called before any transformation reports an error.
 */
package eltarel;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import eltarel.properties.JXEPropertyDepository;

public class JXEErrorListener implements ErrorListener {
    private JXEController controller;
    private boolean verbose = true;
    
    public void setController(JXEController controller) {
        this.controller = controller;
    }
    
    public void error(TransformerException tfe) throws TransformerException {
        if (verbose) controller.log(JXEPropertyDepository.getInstance().getString("line", "recoverable_error_prefix") + tfe.toString());
    }
    
    public void fatalError(TransformerException tfe) throws TransformerException {
        if (verbose) controller.log(JXEPropertyDepository.getInstance().getString("line", "unrecoverable_error_prefix") + tfe.toString());
    }
    
    public void warning(TransformerException tfe) throws TransformerException {
        if (verbose) controller.log(JXEPropertyDepository.getInstance().getString("line", "alert_prefix") + tfe.toString());
    }
    
    public boolean isVerbose() {
        return verbose;
    }
    
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
}
