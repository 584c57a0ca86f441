/*
 * Converts KML files to KMZ, either one chosen file or every KML file listed from a chosen folder,
 * using settings held by a dialog. processDialog or processDialogForBatch must prepare that dialog
 * before process00 runs, because process03 reads every path and the conversion method from it.
 * process00 passes through process01 and process02 to process03, which checks the inputs and calls
 * process04 for each file. process04 sends each file either to process10, which unmarshals and
 * re-marshals it as KMZ, or to process20, which uses ZIPUtil. When a combined output path is set,
 * the per-file steps also queue a Kml or File that process03 finally bundles into one KMZ.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Feature;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 
 * KMLファイル→KMZファイル
 * 
 */
public class KMLToKmz0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;	

	private static final String MENU_NAME = "KMLからKMZに変換";

	/**
	 * Built on the first dialog call and reused afterwards, so later runs only re-initialize it.
	 */
	private KMLToKmz0Dialog kmlToKmz0Dialog;


	/**
	 * Actionクラスの新規作成
	 * 
	 */
	public KMLToKmz0Action(boolean onCode, AppMediator appMediator)
	{
		super(MENU_NAME, onCode, appMediator);
	}


	/**
	 * ライセンスの確認
	 * 
	 */
	private void processCheckLicense()
	{
		// Only raises the inherited flag; a failed check leaves it as it was.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}


	/**
	 * ダイアログの表示
	 * 
	 */
	@Override public boolean processDialog()
	{
		processCheckLicense();
		// Without a license the user must agree to continue, and declining returns before any
		// dialog is built.
		if (!hasLicense) {
			String msg = "ライセンスが設定されていないので、一部のデータを改変します";
			if (!appMediator.showConfirmDialog(MENU_NAME, msg)) {
				return false;
			}
		}

		String title = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only re-run initialize,
		// so the window keeps its size and place.
		if (kmlToKmz0Dialog == null) {
			kmlToKmz0Dialog = new KMLToKmz0Dialog(MENU_NAME, title, null, appMediator);
			kmlToKmz0Dialog.initialize();
			kmlToKmz0Dialog.pack();
			kmlToKmz0Dialog.setLocationToCenter(landFrame);
		}
		else {
			kmlToKmz0Dialog.initialize();
		}

		// Modalダイアログを表示します。
		kmlToKmz0Dialog.setVisible(true);

		// Returning false when the dialog was not confirmed keeps the action from running.
		if (!kmlToKmz0Dialog.isOK()) {
			return false;
		}

		return true;
	}


	/**
	 * バッチ処理時のダイアログ表示
	 * 
	 */
	public void processDialogForBatch(File batchFile, Reportable report)
	{
		// Unlike processDialog, asks for no confirmation and never shows the dialog; it only
		// prepares it from batchFile so process03 can read the settings. On reuse, updateIni loads
		// batchFile before initialize.
		processCheckLicense();
		String title = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (kmlToKmz0Dialog == null) {
			kmlToKmz0Dialog = new KMLToKmz0Dialog(MENU_NAME, title, batchFile, appMediator);
			kmlToKmz0Dialog.initialize();
			kmlToKmz0Dialog.pack();
			kmlToKmz0Dialog.setLocationToCenter(landFrame);
		}
		else {
			kmlToKmz0Dialog.updateIni(true, batchFile);
			kmlToKmz0Dialog.initialize();
		}
	}


	/**
	 * 処理の開始
	 * 
	 */
	@Override public boolean process00(CheckInfo checkInfoTarget, CheckInfo checkInfoBase, Rect3d rect)
	{
		process01(checkInfoTarget, checkInfoBase, rect);

		return true;
	}


	/**
	 *  ライセンス対応
	 * 
	 */
	public void process01(CheckInfo checkInfoTarget, CheckInfo checkInfoBase, Rect3d rect)
	{
		// An unlicensed run is not stopped; only a warning is reported.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfoTarget, checkInfoBase, rect);
	}


	/**
	 * 実行処理の呼び出し
	 * 
	 */
	public void process02(CheckInfo checkInfoTarget, CheckInfo checkInfoBase, Rect3d rect)
	{
		process03(checkInfoTarget, checkInfoBase, rect);
	}


	/**
	 * 実行
	 * 
	 */
	private void process03(CheckInfo checkInfoTarget, CheckInfo checkInfoBase, Rect3d rect)
	{
		ArrayList<Kml> kmlList = null;
		ArrayList<File> fileList = null;

		// 出力ファイルを解決
		String kmzPath1 = kmlToKmz0Dialog.getSaveKmz1();
		// A non-empty combined path creates both queues; when it is empty they stay null, so
		// nothing is queued and no combined KMZ is written. For example "out/all" becomes
		// "out/all.kmz".
		if (kmzPath1 != null && kmzPath1.length() > 0) {
			if (!StringUtil.isSameExtension(kmzPath1, "kmz")) {
				kmzPath1 += ".kmz";		// 拡張子がなければ追加
			}
			kmlList = new ArrayList<Kml>();
			fileList = new ArrayList<File>();
		}

		// バッチの場合(フォルダを選択)
		if (!kmlToKmz0Dialog.isFileOrFolderFile()) {
			String fileOpenKmlBase = kmlToKmz0Dialog.getOpenKml();
			if (fileOpenKmlBase == null || fileOpenKmlBase.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File fileBase = new File(fileOpenKmlBase);
			if (!fileBase.exists()) {
				landReport.report(Reportable.WARNING, fileOpenKmlBase + " フォルダがありません");
				return;
			}
			if (!fileBase.isDirectory()) {
				landReport.report(Reportable.WARNING, fileOpenKmlBase + " フォルダではありません");
				return;
			}
			File[] fileList0 = KMLFileFilter.listupKmlFiles(fileBase, landReport);	// KMLファイルをリストアップ
			// A null listing is treated as a folder with no KML files.
			if (fileList0 == null) {
				landReport.report(Reportable.WARNING, fileOpenKmlBase + " フォルダにKMLファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "KML入力フォルダ " + fileBase.getAbsolutePath());

			File outputFolder = null;
			String kmzFolder0base = kmlToKmz0Dialog.getSaveKmz0();
			// In folder mode getSaveKmz0 names an output folder; when it is empty no per-file KMZ
			// is written and only the combined output, if set, is produced.
			if (kmzFolder0base != null && kmzFolder0base.length() > 0) {
				outputFolder = new File(kmzFolder0base);
				if (!outputFolder.exists()) {
					landReport.report(Reportable.WARNING, kmzFolder0base + " KML出力フォルダがありません");
					return;
				}
				landReport.report(Reportable.REPORT, "KML出力フォルダ " + outputFolder.getAbsolutePath());
			}

			// Progress fields: the index is zero-based while the label is one-based, e.g. "2 / 5
			// route.kml" for i = 1.
			measureCountAll = fileList0.length;

			for (int i = 0; i < fileList0.length; i++) {
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + fileList0.length + " " + fileList0[i].getName();

				String body = StringUtil.getBodyName(fileList0[i].getName());
				// Each output takes the input's body name, e.g. route.kml becomes
				// outputFolder/route.kmz.
				File fileSave = (outputFolder != null) ? new File(outputFolder, body + ".kmz") : null;
				process04(fileList0[i], fileSave, kmlList, fileList, checkInfoTarget, checkInfoBase);

				// Cancellation is checked after each file, and returning here also skips writing
				// the combined KMZ.
				if (measureCanceled) {
					return;
				}
				appMediator.showReportLastRow();
			}
		}

		// バッチでない場合(ファイルを選択)
		else {
			String kmlPath0 = kmlToKmz0Dialog.getOpenKml();
			if (kmlPath0 == null || kmlPath0.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File kmlFile0 = new File(kmlPath0);
			if (!kmlFile0.exists()) {
				landReport.report(Reportable.WARNING, kmlPath0 + " ファイルがありません");
				return;
			}
			if (!kmlFile0.isFile()) {
				landReport.report(Reportable.WARNING, kmlPath0 + " ファイルではありません");
				return;
			}

			// 出力ファイルの解決
			File kmzFile0 = null;
			// In file mode getSaveKmz0 is an output file path, given a .kmz extension the same way
			// as the combined path.
			String kmzPath0 = kmlToKmz0Dialog.getSaveKmz0();
			if (kmzPath0 != null && kmzPath0.length() > 0) {
				if (!StringUtil.isSameExtension(kmzPath0, "kmz")) {
					kmzPath0 += ".kmz";		// 拡張子がなければ追加
				}
				kmzFile0 = new File(kmzPath0);
			}

			process04(kmlFile0, kmzFile0, kmlList, fileList, checkInfoTarget, checkInfoBase);
		}

		// KMLファイル統合方法＝マーシャル
		if (kmlToKmz0Dialog.isMethodMarshal()) {
			// kmzPath1 is set here, because the queues exist only when it was given.
			if (kmlList != null && kmlList.size() > 0) {
				// KMLをzipファイルに圧縮(マーシャル)
				Object[] dataList = kmlList.toArray();
				Kml[] kmls = new Kml[dataList.length];
				System.arraycopy(dataList, 0, kmls, 0, dataList.length);
				File zipFile = new File(kmzPath1);

				// A single Kml is marshalled on its own with no sub-documents.
				if (kmls.length == 1) {
					try {
						kmls[0].marshalAsKmz(zipFile.getAbsolutePath());
						Chk.wrt("KMLToKmz0Action::process04 save " + zipFile.getAbsolutePath());
						landReport.reportSave(zipFile);
					}
					catch (Exception e) {
						// A failure only prints the stack trace; nothing is sent to landReport.
						e.printStackTrace();
					}
				}

				else {	// 他の場合は、kmlを複数格納するには、フィーチャーに名前を与え、サブキュメントを与えるしか無い
					// Unnamed features get one-based index names; with three unnamed files they
					// become "1", "2" and "3".
					for (int ii = 0; ii < kmls.length; ii++) {
						Feature feature = kmls[ii].getFeature();
						if (feature != null && feature.getName() == null) {
							feature.setName(Integer.toString(ii + 1));
							Chk.wrt("KMLToKmz0Action::process04 ii = " + ii + " set feature name");
						}
					}

					// The first Kml is the main document and the rest are passed as sub-documents,
					// e.g. three files give kmls[0] plus a kmlsSub of length 2.
					Kml[] kmlsSub = new Kml[kmls.length - 1];
					for (int ii = 0; ii < kmlsSub.length; ii++) {
						kmlsSub[ii] = kmls[ii + 1];
					}
					try {
						kmls[0].marshalAsKmz(zipFile.getAbsolutePath(), kmlsSub);
						Chk.wrt("KMLToKmz0Action::process04 save " + zipFile.getAbsolutePath());
						landReport.reportSave(zipFile);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// KMLファイル統合方法＝事前コードをzipヘッダーに追加
		else if (kmlToKmz0Dialog.isMethodCodeToZip()) {
			if (fileList != null && fileList.size() > 0) {
				// KMLをzipファイルに圧縮(事前コード方式)
				Object[] dataList = fileList.toArray();
				File[] files = new File[dataList.length];
				System.arraycopy(dataList, 0, files, 0, dataList.length);
				File zipFile = new File(kmzPath1);

				// Bundles the queued source KML files into zipFile, reporting through landReport.
				ZIPUtil.codeToZipFile1(files, zipFile, landReport);
			}
		}
		else {
			ErrorLog.println("KMLToKmz0Action::process03 unknown method");
		}
	}


	/**
	 * 個々のKMLを処理
	 * 
	 */
	private void process04(File kmlFile0, File kmzFile0, ArrayList<Kml> kmlList, ArrayList<File> fileList, CheckInfo checkInfoTarget, CheckInfo checkInfoBase)
	{
		// Uses the same method checks as process03, so the queue filled here is the one bundled
		// there.
		if (kmlToKmz0Dialog.isMethodMarshal()) {
			process10(kmlFile0, kmzFile0, kmlList, checkInfoTarget, checkInfoBase);
		}
		else if (kmlToKmz0Dialog.isMethodCodeToZip()) {
			process20(kmlFile0, kmzFile0, fileList, checkInfoTarget, checkInfoBase);
		}
		else {
			ErrorLog.println("KMLToKmz0Action::process04 unknown method");
		}
	}


	/**
	 * 個々のKMLを処理(方式＝マーシャル)
	 * 
	 */
	private void process10(File kmlFile0, File kmzFile0, ArrayList<Kml> kmlList, CheckInfo checkInfoTarget, CheckInfo checkInfoBase)
	{
		Kml kml = Kml.unmarshal(kmlFile0);
		Chk.wrt("KMLToKmz0Action::process04 fileOpenKml " + kmlFile0.getAbsolutePath());
		landReport.reportOpen(kmlFile0);

		if (kmzFile0 != null) {	// 個々のファイルを保存
			try {
				kml.marshalAsKmz(kmzFile0.getAbsolutePath());
				Chk.wrt("KMLToKmz0Action::process04 save " + kmzFile0.getAbsolutePath());
				landReport.reportSave(kmzFile0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The Kml is queued whether or not a per-file save was requested or succeeded.
		if (kmlList != null) {
			kmlList.add(kml);			// 統合のキューに追加
		}
	}


	/**
	 * 個々のKMLを処理(方式＝事前コードをzipヘッダーに追加)
	 * 
	 */
	private void process20(File fileOpenKml, File fileSaveKmz, ArrayList<File> fileList, CheckInfo checkInfoTarget, CheckInfo checkInfoBase)
	{
		// kmzFile may be null when no per-file output was given; the file is queued only when
		// codeToZipFile0 returns true.
		if (ZIPUtil.codeToZipFile0(fileOpenKml, fileSaveKmz, landReport) && fileList != null) {
			fileList.add(fileOpenKml);	// 統合のキューに追加
		}
	}
}
