/*
 * Handle on one file inside a ZIPMultiInput, held as a parent folder path and a name joined by
 * '/'. createNext and createChild build a sibling or child path, return a new handle only when
 * ZIPMultiInput.getEntry finds and caches that entry, and otherwise return null. getPath gives the
 * key getInputStream passes to the ZIPMultiInput.
 */
package ixdefen.file.zip;

import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * ZIPファイルからのファイル読み込み
 */
public class ZIPPath {
	
	public static final char SEPARATOR = '/';
	
	private String parentName;
	private String fileName;
	private ZIPMultiInput zipMultiInput;

	public ZIPPath(String parentName,String fileName,ZIPMultiInput zipMultiInput) {
		this.parentName = parentName;
		this.fileName = fileName;
		this.zipMultiInput = zipMultiInput;
	}

	public ZIPPath createNext(String next) {
		// An empty parent means top level: parent "" with next "b.txt" gives "b.txt", parent "a"
		// gives "a/b.txt".
		String nextTotal = (parentName.length() > 0) ?
			parentName+SEPARATOR+next : next;
		ZipEntry nextZipEntry = zipMultiInput.getEntry(nextTotal);
		if (nextZipEntry == null) {
			return null;
		}
		return new ZIPPath(parentName,next,zipMultiInput);
	}
	
	public ZIPPath createChild(String parent,String name) {
		String newParent = (parentName.length() > 0) ?
			parentName+SEPARATOR+parent : parent;
		
		// Example: parent "a", parent argument "b" and name "c.txt" look up "a/b/c.txt", and the
		// new handle's parent is "a/b".
		String childTotal = newParent+SEPARATOR+name;
		ZipEntry childZipEntry = zipMultiInput.getEntry(childTotal);
		if (childZipEntry == null) {
			return null;
		}
		return new ZIPPath(newParent,name,zipMultiInput);
	}
	
	public final String getPath() {
		return (parentName.length() > 0) ? parentName+SEPARATOR+fileName : fileName;
	}
	
	public InputStream getInputStream() {
		return zipMultiInput.getInputStream(this);
	}
}
