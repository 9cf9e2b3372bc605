/*
 * Static helpers for file names and paths: reading, appending and removing extensions, and turning
 * a path into its directory or a URL path string. A URL conversion failure is printed, and the
 * method then returns an empty string.
 */
package eltarel.util;

import java.io.File;
import java.net.MalformedURLException;

public class FileUtility {
	
	private FileUtility() {
		//nothing to do
	}
	
	public static String getExtension(final File file) {
		if ( file == null ) {
			return null;
		}
		else {
			return getExtension( file.getName() );
		}
	}
	
	public static String getExtension(final String filename) {
		String ext = null;
		// Takes the text after the last dot and lowercases it. "a.TXT" gives "txt" and "a." gives
		// an empty string. A name with no dot, or one whose only dot leads (".cfg", index 0),
		// gives null.
		int index = filename.lastIndexOf( '.' );
		if ( index == -1 ) {
			ext = null;
		}
		else {
			if ( index > 0 && index < filename.length() ) {
				ext = filename.substring( index + 1 ).toLowerCase();
			}
		}
		return ext;
	}
	
	public static String getDirectoryPath(final String path) {
		File file = new File( path );
		// A directory comes back as given. Anything else, including a path that does not exist,
		// gives its absolute parent.
		return file.isDirectory() ? path : file.getAbsoluteFile().getParent();
	}
	
	public static String getDirectoryUrlPath(final String path) {
		String ret = "";
		File file = new File( path );
		try {
			if ( file.isDirectory() ) {
				ret = file.toURI().toURL().toString();
			}
			else {
				ret = file.getAbsoluteFile().getParentFile().toURI().toURL().toString();
			}
		}
		catch ( MalformedURLException e ) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getName(final String path) {
		File file = new File( path );
		return file.getName();
	}
	
	public static boolean isValidPath(final String path) {
		boolean ret = false;
		// Only strings that contain the platform separator are checked on disk, so a bare name
		// returns false even if the file exists.
		if ( path.indexOf( File.separator ) >= 0 ) {
			ret = new File( path ).exists();
		}
		return ret;
	}
	
	public static String toUrlPath(final File file) {
		String ret = "";
		try {
			ret = file.toURI().toURL().getPath();
		}
		catch ( MalformedURLException e ) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String toUrlPath(final String path) {
		return toUrlPath( new File( path ) );
	}
	
	public static String appendExtension(final String path, final String ext) {
		// The extension is read from the last path segment only. "out" and "out." both become
		// "out.pdf", and "out.txt" is returned unchanged.
		String extOfPath = getExtension( getName( path ) );
		if ( extOfPath == null ) {
			return path + "." + ext;
		}
		else if ( extOfPath.equals( "" ) ) {
			return path + ext;
		}
		else {
			return path;
		}
	}
	
	public static String removeExtension(final String path) {
		// Cuts at the last dot of the whole string: "dir/b.txt" gives "dir/b". No dot, or only a
		// leading dot, leaves the path unchanged.
		int index = path.lastIndexOf( '.' );
		if ( index > 0 && index < path.length() ) {
			return path.substring( 0, index );
		}
		return path;
	}
	
}
