/*
 * SAX handler that looks, in a parsed XML document, for the first element with an attribute whose
 * value mentions a .xsd file, and reports whether each schema it names can be reached. Remote http
 * locations are opened as a stream; if that fails, a file of the same name beside the opened XML
 * file is checked instead. Other locations are resolved against that file's directory. Once
 * anything is reported, doneReport makes every later element be ignored.
 */
package ixdefen.file.xsd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 位置情報xsdチェック用パーサ
 */
public class XSDLocation extends DefaultHandler {

    /**
     * Only the directory of this file is used, as the base for local and fallback lookups.
     */
    private File fileOpenXml;
	private Reportable reportable;

	/**
	 * Set after the first report of either outcome, so at most one element's attributes are
	 * checked.
	 */
	private boolean doneReport = false;

	XSDLocation(File file1, Reportable reportable) {
		this.fileOpenXml = file1;
		this.reportable = reportable;
	}




	/**
	 * 開始要素処理。
	 */
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
        throws SAXException
    {
		// xsdをさがす
		if( doneReport ) {
			return;
		}

		// SAX normally supplies an empty list instead of null, so this is only a guard.
		if( attributes == null ) {
			return;
		}

		int length1 = attributes.getLength();

		String string1;
		for( int ii=0 ; ii < length1 ; ++ii ) {
			attributes.getLocalName(ii);
			string1 = attributes.getValue(ii);

			if( string1 == null || string1.length() == 0 ) {
				continue;
			}

			// A value without ".xsd" is skipped, and so is one that starts with it, because the
			// index must be above 0.
			if( string1.indexOf(".xsd") <= 0 ) {
				continue;
			}

			// The loop does not check doneReport, so every matching attribute of this first
			// element is reported.
			reportXsdFile(string1);
		}
	}




	private void reportXsdFile(String string1) {
		// file location
		String[] strings1 = StringUtil.parseSpaceToStrinng(string1);

		int ii;
		URL url1;

		for( ii=0 ; ii < strings1.length ; ++ii ) {
			string1 = strings1[ii];
			if( string1.indexOf(".xsd") < 0 ) {
				continue;
			}

			// Any token that starts with "http", including https, takes the URL path.
			if( string1.indexOf("http") == 0 ) {
				url1 = null;
				try {
					url1 = new URL(string1);
				}
				catch(MalformedURLException e) {
					Chk.wrt("XSDLocation::reportXsdFile ii="+ii
							+" string1="+strings1[ii]+" new url fail");
					continue;
				}	

				File file1;
				InputStream ins;
				BufferedReader br;
				// Fallback candidate: the last segment of the URL path, placed in the opened XML
				// file's directory.
				String string2 = new File(url1.getFile()).getName();
				file1 = new File(this.fileOpenXml.getParent(), string2);

				try {
					// Opening and then closing the stream is the whole existence test; nothing is
					// read.
					ins = url1.openStream();
					InputStreamReader isr = new InputStreamReader(ins);
					br = new BufferedReader(isr);
					br.close();
					this.reportable.report(Reportable.GOODNEWS
							, " "+string1+" 存在します");
					this.doneReport = true;
				}
				catch(IOException e) {
					// Reached when the URL cannot be opened; the local file of the same name
					// decides between found and not found.
					if( file1 != null ) {
						if( file1.exists() ) {
							this.reportable.report(Reportable.GOODNEWS
									, " "+file1.getAbsolutePath()+" 存在します");
							this.doneReport = true;
						} else {
							this.reportable.report(Reportable.ATTENTION
									, " "+string1+" , "+file1+" 存在しません");
							this.doneReport = true;
						}
					}
					
				}
			} else {
Chk.wrt("XSDLocation::reportXsdFile ii="+ii+" string1="+strings1[ii]);
				// A relative token is resolved against the XML file's directory; an absolute path
				// stays as it is.
				File file1 = new File(this.fileOpenXml.getParentFile(), strings1[ii]);
				if( file1.exists() ) {
					this.reportable.report(Reportable.GOODNEWS
							, " "+file1.getAbsolutePath()+" 存在します");
					this.doneReport = true;
				} else {
					this.reportable.report(Reportable.ATTENTION
							, " "+file1.getAbsolutePath()+" 存在しません");
					this.doneReport = true;
				}
			}
		}
	}
}
