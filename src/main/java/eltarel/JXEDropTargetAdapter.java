/*
 * Handles files dropped onto the window by logging each file's canonical path and passing the file
 * to the controller's XML loader. Drops that carry no file list are rejected, as are all drops
 * when no controller instance existed at construction. If the transfer data cannot be read, a
 * localized error is logged and the drop is reported as failed.
 */
package eltarel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import eltarel.properties.JXEPropertyDepository;

public class JXEDropTargetAdapter extends DropTargetAdapter {
    /**
     * Taken once in the constructor; if it is null then, later drops are rejected even after a
     * controller exists.
     */
    JXEController controller;
    
    public JXEDropTargetAdapter() {
        controller = JXEController.getInstance();
    }
    
    public void drop(DropTargetDropEvent dtde) {
        boolean isFile = dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
        if (isFile && controller != null) {
            // The drop must be accepted before the transferable's data is read; COPY leaves the
            // dragged files in place at their source.
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            Transferable transferable = dtde.getTransferable();
            try {
                List list = (List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Object fileCandidate = it.next();
                    // Entries that are not File objects are skipped without any log line.
                    if (fileCandidate instanceof File) {
                        controller.log(JXEPropertyDepository.getInstance().getString("line", "dnd_path_prefix") + ((File)fileCandidate).getCanonicalPath());
                        controller.loadXmlFile((File)fileCandidate);
                    }
                }
                // Success is reported even when some entries were skipped; the return keeps the
                // failure path below from running.
                dtde.dropComplete(true);
                return;
            } catch (UnsupportedFlavorException ioe) {
                controller.log(
                        JXEPropertyDepository.getInstance().getString("line", "error_prefix") +
                        JXEPropertyDepository.getInstance().getString("line", "dnd_failed"));
            } catch (IOException ioe) {
                controller.log(
                        JXEPropertyDepository.getInstance().getString("line", "error_prefix") +
                        JXEPropertyDepository.getInstance().getString("line", "dnd_failed"));
            }
            // An IOException from getCanonicalPath also lands here, which stops the loop midway:
            // files earlier in the list stay loaded and the rest are never processed.
            dtde.dropComplete(false);
            return;
        }
        dtde.rejectDrop();
    }
}
