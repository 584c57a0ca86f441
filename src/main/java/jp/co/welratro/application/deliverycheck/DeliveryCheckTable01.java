/*
 * Holds the expected file count and optional file name for one extension in one folder, with
 * lastTime starting at Long.MIN_VALUE and isOk at true; the constructor only warns when the folder
 * does not exist.
 */
package jp.co.welratro.application.deliverycheck;

import java.io.File;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 * 点検対象の拡張子毎の設定情報を保持する。
 *
 */
class DeliveryCheckTable01 {
	protected File folder;
	protected String extension;
	protected int count;
	protected String fileName;
	/**
	 * MIN_VALUE means no time has been recorded, which getLastModifytime turns into "".
	 */
	protected long lastTime = Long.MIN_VALUE;
	protected boolean isOk;

	/**
	 * コンストラクタ
	 * @param folder フォルダ
	 * @param extension 拡張子
	 * @param count ファイル数
	 * @param fileName ファイル名
	 * @param reportable Reportable
	 */
	DeliveryCheckTable01(File folder, String extension, int count,
			String fileName, Reportable reportable) {
		this.folder = folder;
		this.extension = extension;
		this.count = count;
		this.fileName = fileName;
		isOk = true;
		Chk.wrt("DeliveryCheckTable01::DelivertyCheckTable01 folder "
				+ folder.getAbsolutePath());
		Chk.wrt("DeliveryCheckTable01::DelivertyCheckTable01 fileName "
				+ fileName);
		// The entry is still built when the folder is missing; only a warning is issued.
		if (!folder.exists()) {
			reportable.report(Reportable.WARNING,
					"フォルダ「" + folder.getAbsolutePath() + "」がありません");
		}
	}

}
