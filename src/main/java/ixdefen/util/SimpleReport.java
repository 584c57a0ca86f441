package ixdefen.util;

import java.io.File;
import java.net.URL;

/**
 * コンソール画面へのシンプルな報告
 */
public class SimpleReport implements ixdefen.util.Reportable {
	/**
	 * SimpleReport コンストラクタ
	 */
	public SimpleReport() {
		// The constructor holds no state; all output goes straight to standard output.
		super();
	}
	
	/* (非 Javadoc)
	 * @see ixdefen.util.Reportable#report(java.lang.String)
	 */
	@Override
	public void report(final String string) {
		System.out.println(string);
	}
	
	/* (非 Javadoc)
	 * @see ixdefen.util.Reportable#report(int, java.lang.String)
	 */
	@Override
	public void report(int iii, String string) {
		System.out.println(string);
	}

	/* (非 Javadoc)
	 * @see ixdefen.util.Reportable#report(int, int, java.lang.String)
	 */
	@Override
	public void report(int iii, int jjj, String string) {
		// Prints jjj tabs before the text, so zero or a negative jjj gives no indent.
		for (int lll=0; lll<jjj; lll++){
			System.out.print("\t");
		}
		System.out.println(string);
	}
	
	/* (非 Javadoc)
	 * @see ixdefen.util.Reportable#reportOpen(java.io.File, java.lang.String)
	 */
	@Override
	public void reportOpen(File file, String message) {
		String string_message = "リード " + file.getAbsolutePath();
		// A null message is left out, so only the label and path are printed.
		if (null != message){
			string_message += " " + message;
		}
		System.out.println(string_message);
	}

	/* (非 Javadoc)
	 * @see ixdefen.util.Reportable#reportOpen(java.net.URL, java.lang.String)
	 */
	@Override
	public void reportOpen(URL url, String message) {
		String string_message = "リード " + url.getProtocol() + "://" + url.getHost() + "/" + url.getFile();
		if (null != message){
			string_message += " " + message;
		}
		System.out.println(string_message);
	}
	
	/* (非 Javadoc)
	 * @see ixdefen.util.Reportable#reportSave(java.io.File, java.lang.String)
	 */
	@Override
	public void reportSave(File file, String message) {
		String string_message = "保存 " + file.getAbsolutePath();
		if (null != message){
			string_message += " " + message;
		}
		System.out.println(string_message);
	}
	
	/* (非 Javadoc)
	 * @see ixdefen.util.Reportable#showLastRow()
	 */
	@Override
	public void showLastRow() {}
}
