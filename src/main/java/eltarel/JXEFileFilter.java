package eltarel;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Swing file-chooser filter that lists every directory, so the user can still navigate, plus files
 * whose names end in a dot and the given extension.
 */
class JXEFileFilter extends FileFilter {
    private String extension;
    private String msg;
    
    public JXEFileFilter(String extension, String msg) {
        this.extension = extension;
        this.msg = msg;
    }

    public boolean accept(File file) {
        // The match is case-sensitive, so "a.XML" is hidden when the extension is "xml".
        return (file.isDirectory()) ? true : file.getName().endsWith("." + extension);
    }

    public String getDescription() {
        return msg;
    }
}
