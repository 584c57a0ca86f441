package ixdefen.file.dlg;

import java.awt.Graphics2D;

import ixdefen.util.ErrorLog;

/**
 * ボタン枠です。
 */
public class DLGButtonButton extends DLGComponent {
	/** 処理コード・OKボタンを示します。 */
	public static final int PROCESS_CODE_OK = 0;
	/** 処理コード・キャンセルボタンを示します。 */
	public static final int PROCESS_CODE_CANCEL = 1;
	/** 処理コード・経度緯度読込ボタンを示します。 */
	public static final int PROCESS_CODE_BL = 2;
	/** 処理コード・ヘルプボタンを示します。 */
	public static final int PROCESS_CODE_HELP = 3;
	/** 処理コードです。 */
	private int processCode;
	/** フォルダー名の配列0です。 */
	private String folderName0;
	/** フォルダー名の配列1です。 */
	private String folderName1;

	/**
	 * ボタン枠を作成します。
	 * @param coordX	ビットマップ内のX座標。
	 * @param coordY	ビットマップ内のY座標。
	 * @param sizeX		ビットマップ内のXサイズ。
	 * @param sizeY		ビットマップ内のYサイズ。
	 * @param text		文字列。
	 * @param processCode		処理コード。
	 */
	DLGButtonButton(int coordX, int coordY, int sizeX, int sizeY, String text, int processCode) {
		// The button has no title, so the label is stored as the text string.
		super(coordX, coordY, sizeX, sizeY, null, null);
		super.setTextString(text);
		this.processCode = processCode;
	}

	/**
	 * 処理コードを返却します。
	 * @return 処理コード。
	 */
	public int getProcessCode() {
		return processCode;
	}


	@Override
	public void draw2D(double[][] mat2d, Graphics2D g) {
		super.draw2D(mat2d, g);
	}

	@Override
	boolean isRectanglePicked(double px, double py) {
		return super.isRectanglePicked(px, py);
	}

	/**
	 *  フォルダー名を設定します。
	 * @param index	インデックス。
	 * @param folderName	フォルダー名。
	 */
	void setFolderName(int index, String folderName) {
		// Only indexes 0 and 1 are stored. Any other index is logged and ignored, and both names
		// stay as they were.
		switch (index) {
		case 0 :
			folderName0 = folderName;
			break;
		case 1 :
			folderName1 = folderName;
			break;
		default :
			ErrorLog.println("DLGButtonButton::setFolderName index=" + index + " string=[" + folderName + "]");
			break;
		}
	}

	/**
	 * フォルダー名を返却します。
	 * @param index	インデックス。
	 * @return	フォルダー名。
	 */
	public String getFolderName(int index) {
		// Indexes other than 0 and 1 are logged and give null. A name that was never set is also
		// null.
		switch (index) {
		case 0 :
			return folderName0;
		case 1 :
			return folderName1;
		default :
			ErrorLog.println("DLGButtonButton::getFolderName index=" + index);
			return null;
		}
	}
}
