/*
 * Exports the metadata of JPEG files: it writes an XML dump of every javax.imageio metadata tree
 * and/or a CSV list of EXIF fields read with Apache Commons Imaging. processDialog (interactive)
 * or processDialogForBatch must run before process00, because they create the dialog that
 * process03 reads every setting from. process00 passes through process01 and process02 to
 * process03, which validates the output folders and the input path. process03 then exports either
 * one file or every JPEG listed in a folder. The license flag, report object and progress fields
 * it uses are inherited from WelraTroAction.
 */
package ixdefen.main.jpg;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.ImagingException;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * JPEGファイルよりタグ情報を抜き出しXMLファイルをつくる機能
 *
 * 
 */
public class JPGToTagXml0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー表示名：JPEGのタグ情報をXMLへ */
	private static final String MENU_NAME = "JPEGのタグ情報をXMLへ";

	/** タグ情報XMLファイルの最上位のタグの名称 */
	private static final String XML_ROOT_STRING = "JPEG_TAG_INFORMATION";

	/**
	 * Created lazily on the first processDialog or processDialogForBatch call and reused
	 * afterwards. process03 dereferences it without a null check, so one of those methods must
	 * have run first.
	 */
	private JPGToTagXml0Dialog jpgToTagXml0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param isBatch バッチからの呼び出しの場合は真
	 * @param appMediator アプリケーション基本クラス
	 */
	public JPGToTagXml0Action(boolean isBatch, AppMediator appMediator) {
		super(JPGToTagXml0Action.MENU_NAME, isBatch, appMediator);
	}

	/**
	 * ライセンス処理
	 */
	private void processCheckLicense() {
		// 03
		if (AppOpt.isLicenseOK()) {
			// ライセンスOK
			this.hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		// hasLicense is only ever set to true here, never back to false, so once granted it stays
		// true for this action instance.
		this.processCheckLicense();

		// If the user declines the unlicensed-use confirmation, the method returns false before
		// any dialog is built or shown.
		if (!this.hasLicense) {
			// ライセンスが設定されていない場合は、無視して処理を続けるか質問する
			if (!this.appMediator.showConfirmDialog(JPGToTagXml0Action.MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}

		// 02
		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();

		// 03
		if (this.jpgToTagXml0Dialog == null) {
			// The interactive path passes null as the folder argument, whereas the batch path
			// passes the current folder.
			this.jpgToTagXml0Dialog = new JPGToTagXml0Dialog(
					JPGToTagXml0Action.MENU_NAME, className, null,
					this.appMediator);
			// initialize runs before pack, so pack sizes the window from the initialized content;
			// centering then uses that packed size.
			this.jpgToTagXml0Dialog.initialize();
			this.jpgToTagXml0Dialog.pack();
			// 画面中央に配置
			this.jpgToTagXml0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog is re-initialized but not re-packed or re-centered, so it keeps its
			// earlier size and position.
			this.jpgToTagXml0Dialog.initialize();
		}

		// 04 ダイアログの表示
		this.jpgToTagXml0Dialog.setVisible(true);

		// 05
		if (!this.jpgToTagXml0Dialog.isOK()) {
			// 取消の場合は処理終了
			return false;
		}

		// 07
		return true;
	}

	/**
	 * Batch counterpart of processDialog. It asks no license question and never shows the dialog;
	 * it only makes sure the dialog exists and is initialized for currentFolderFile. The
	 * reportable argument is not used here.
	 */
	public void processDialogForBatch(File currentFolderFile, Reportable reportable) {
		// 01
		this.processCheckLicense();

		// 02
		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();

		// 03
		if (this.jpgToTagXml0Dialog == null) {
			// 03-01
			this.jpgToTagXml0Dialog = new JPGToTagXml0Dialog(
					JPGToTagXml0Action.MENU_NAME, className, currentFolderFile,
					this.appMediator);
			// 03-02
			this.jpgToTagXml0Dialog.initialize();
			this.jpgToTagXml0Dialog.pack();
			// 画面中央に配置
			this.jpgToTagXml0Dialog.setLocationToCenter(landFrame);
		} else {
			// 03-03
			this.jpgToTagXml0Dialog.updateIni(true, currentFolderFile);
			// 03-04
			this.jpgToTagXml0Dialog.initialize();
		}
	}

	/**
	 * Returns true even when process03 stops early with a warning; such problems reach the user
	 * only through landReport.
	 */
	@Override
	public boolean process00(CheckInfo checkInfoMain, CheckInfo checkInfoSub,
			Rect3d areaRect3d) {
		this.process01(checkInfoMain, checkInfoSub, areaRect3d);
		return true;
	}

	/**
	 * @param checkInfoMain 第１地図情報
	 * @param checkInfoSub 第２地図情報
	 * @param areaRect3d 処理領域
	 */
	private void process01(CheckInfo checkInfoMain, CheckInfo checkInfoSub,
			Rect3d areaRect3d) {
		// 01 ライセンスが設定されているかチェック
		if (!this.hasLicense) {
			// Missing license only produces a warning here; the export still runs.
			this.landReport.report(Reportable.WARNING, this.menuName
					+ " - ライセンスが設定されていません");
		}

		// 02-01
		this.process02(checkInfoMain, checkInfoSub, areaRect3d);
	}

	/**
	 * @param checkInfoMain 第１地図情報
	 * @param checkInfoSub 第２地図情報
	 * @param areaRect3d 処理領域
	 */
	private void process02(CheckInfo checkInfoMain, CheckInfo checkInfoSub,
			Rect3d areaRect3d) {
		// 02-01
		this.process03(checkInfoMain, checkInfoSub, areaRect3d);

		// 03
		return;
	}

	/**
	 * @param checkInfoMain 第１地図情報
	 * @param checkInfoSub 第２地図情報
	 * @param areaRect3d 処理領域
	 */
	private void process03(CheckInfo checkInfoMain, CheckInfo checkInfoSub,
			Rect3d areaRect3d) {
		// 01-01
		// XML出力フォルダ(初期値はnull)
		File folderSaveXml = null;

		// 01-02
		if (this.jpgToTagXml0Dialog.isSaveXml()) {
			// 01-02-01
			// XML出力フォルダ
			String pathSaveXml = this.jpgToTagXml0Dialog.getSaveXml();

			// A missing XML folder aborts the whole run, including CSV output and input
			// processing, not just the XML part.
			if (pathSaveXml == null || pathSaveXml.length() == 0) {
				// 異常終了
				this.landReport.report(Reportable.WARNING,
						"XML出力フォルダが指定されていません");
				return;
			}

			// Only existence is checked, so a path naming an ordinary file passes this validation.
			folderSaveXml = new File(pathSaveXml);

			// 01-02-02
			if (!folderSaveXml.exists()) {
				// 異常終了
				this.landReport.report(Reportable.WARNING, pathSaveXml
						+ " XML出力フォルダがありません");
				return;
			}

			// 正常終了
			this.landReport.report(Reportable.REPORT, "XML出力フォルダ "
					+ folderSaveXml.getAbsolutePath());
		}

		// 02-01
		// CSV出力フォルダ(初期値はnull)
		File folderSaveCsv = null;

		// 02-02
		if (this.jpgToTagXml0Dialog.isSaveCsv()) {
			// 02-02-01
			// CSV出力フォルダ
			String pathSaveCsv = this.jpgToTagXml0Dialog.getSaveCsv();

			// Same rule as the XML folder: an empty path stops everything.
			if (pathSaveCsv == null || pathSaveCsv.length() == 0) {
				// 異常終了
				this.landReport.report(Reportable.WARNING,
						"CSV出力フォルダが指定されていません");
				return;
			}

			folderSaveCsv = new File(pathSaveCsv);

			// 02-02-02
			if (!folderSaveCsv.exists()) {
				// 異常終了
				this.landReport.report(Reportable.WARNING, pathSaveCsv
						+ " CSV出力フォルダがありません");
				return;
			}

			// 正常終了
			this.landReport.report(Reportable.REPORT, "CSV出力フォルダ "
					+ folderSaveCsv.getAbsolutePath());
		}

		// 03-01
		if (this.jpgToTagXml0Dialog.isFileOrFolderFile()) {
			// 03-01-01
			String pathOpenJpg = this.jpgToTagXml0Dialog.getOpenJpg();

			// getOpenJpg serves both modes; here it must name a single existing regular file.
			if (pathOpenJpg == null || pathOpenJpg.length() == 0) {
				// 異常終了
				this.landReport.report(Reportable.WARNING,
						"入力ファイルが指定されていません");
				return;
			}

			// 03-01-02
			File fileOpenJpg = new File(pathOpenJpg);

			if (!fileOpenJpg.exists()) {
				// 異常終了
				this.landReport.report(Reportable.WARNING, pathOpenJpg
						+ " ファイルがありません");
				return;
			}

			if (!fileOpenJpg.isFile()) {
				// 異常終了
				this.landReport.report(Reportable.WARNING, pathOpenJpg
						+ " ファイルではありません");
				return;
			}

			// 03-01-03
			if (folderSaveXml != null) {
				// In single-file mode the XML is written before the CSV, for the same file.
				this.processSaveXml0(fileOpenJpg, folderSaveXml);
			}

			// 03-01-04
			if (folderSaveCsv != null) {
				this.processSaveCsv0(fileOpenJpg, folderSaveCsv);
			}
		}
		// 03-02
		else {
			// 03-02-01
			String pathOpenJpg = this.jpgToTagXml0Dialog.getOpenJpg();

			// In folder mode the same dialog value must name an existing directory.
			if (pathOpenJpg == null || pathOpenJpg.length() == 0) {
				// 異常終了
				this.landReport.report(Reportable.WARNING,
						"入力フォルダが指定されていません");
				return;
			}

			// 03-02-02
			File folderOpenJpg = new File(pathOpenJpg);

			if (!folderOpenJpg.exists()) {
				// 異常終了
				this.landReport.report(Reportable.WARNING, pathOpenJpg
						+ " フォルダがありません");
				return;
			}

			if (!folderOpenJpg.isDirectory()) {
				// 異常終了
				this.landReport.report(Reportable.WARNING, pathOpenJpg
						+ " フォルダではありません");
				return;
			}

			// 03-04
			// 入力folderに対して、指定された拡張子を持つファイルのリストを作る
			File[] fileOpenJpgs = JPGFileUtil.listupJpgFiles(folderOpenJpg,
					this.landReport);

			// Only null counts as "no JPG files"; a non-null empty array passes this check and
			// both loops below simply do nothing.
			if (fileOpenJpgs == null) {
				// 異常終了
				this.landReport.report(Reportable.WARNING, pathOpenJpg
						+ " フォルダにJPGファイルがありません");
				return;
			}

			// 03-05
			this.landReport.report(Reportable.REPORT, "JPG入力フォルダ "
					+ folderOpenJpg.getAbsolutePath());

			// 03-06
			if (folderSaveXml != null) {
				// 進捗計数設定
				this.measureCountAll = fileOpenJpgs.length;

				// measureCountCurrent is 0-based while the label is 1-based. For example, the
				// third of 10 files gives measureCountCurrent=2 and the label "3 / 10 name.jpg".
				for (int ii = 0; ii < fileOpenJpgs.length; ii++) {
					// 進捗計数表示
					this.measureCountCurrent = ii;
					this.measureString0 = String.valueOf(ii + 1) + " / "
							+ String.valueOf(fileOpenJpgs.length) + " "
							+ fileOpenJpgs[ii].getName();
					this.processSaveXml0(fileOpenJpgs[ii], folderSaveXml);
				}
			}

			// 03-07
			if (folderSaveCsv != null) {
				// 進捗計数設定
				this.measureCountAll = fileOpenJpgs.length;

				// The counters restart here, so when both outputs are selected the progress runs
				// from 1 to N twice: first all XML files, then all CSV files.
				for (int ii = 0; ii < fileOpenJpgs.length; ii++) {
					// 進捗計数表示
					this.measureCountCurrent = ii;
					this.measureString0 = String.valueOf(ii + 1) + " / "
							+ String.valueOf(fileOpenJpgs.length) + " "
							+ fileOpenJpgs[ii].getName();
					this.processSaveCsv0(fileOpenJpgs[ii], folderSaveCsv);
				}
			}
		}

		// 04
		return;
	}

	/**
	 * @param fileOpenJpg 入力JPEGファイル
	 * @param folderToSave 出力フォルダ
	 */
	private void processSaveXml0(File fileOpenJpg, File folderToSave) {
		Chk.wrt("JPGToTagXml0Action::processSaveXml0 fileOpenJpg "
				+ fileOpenJpg.getAbsolutePath());

		// 01
		// 指定されたフォーマットタイプ(拡張子)を処理することができるイメージリーダーのリスト
		Iterator<?> iterator = ImageIO.getImageReadersByFormatName(StringUtil
				.getFileExtension(fileOpenJpg.getName()));

		// 02
		if (iterator == null || !iterator.hasNext()) {
			Chk.wrt("JPGToTagXml0Action::processSaveXml0 null iterator");
			return;
		}

		// 03
		ImageReader imageReader = (ImageReader) iterator.next();

		// 04
		if (imageReader == null) {
			Chk.wrt("JPGToTagXml0Action::processSaveXml0 null imageReader");
			return;
		}

		// 05
		ImageInputStream imageInputStream;
		// If opening the stream fails, the reader is disposed right here, because the finally
		// block below only guards the metadata read.
		try {
			// 画像ストリームを取得する
			imageInputStream = ImageIO.createImageInputStream(fileOpenJpg);
		} catch (IOException e) {
			e.printStackTrace();
			Chk.wrt("JPGToTagXml0Action::processSaveXml0 IOException for createImageInputStream");
			imageReader.dispose();
			return;
		}

		// 06 引数で指定された入力をこのImageReaderに接続する
		imageReader.setInput(imageInputStream, true, false);

		// 07 イメージフォーマット関連のメタデータを取得する
		IIOMetadata iioMetadata;
		try {
			// Index 0 reads the metadata of the first image in the file.
			iioMetadata = imageReader.getImageMetadata(0);
		} catch (IOException e) {
			String msgErr = e.getMessage();
			this.landReport.report(Reportable.ATTENTION, fileOpenJpg.getAbsolutePath()
					+ " エラー が発生しました " + msgErr);

			Chk.wrt("JPGToTagXml0Action::processSaveXml0 IOException for getImageMetadata");

			e.printStackTrace();
			return;
		} finally {
			// The finally block runs on success and on failure, so the reader is disposed and the
			// stream closed before processSaveXml1 writes anything. The close is guarded because
			// createImageInputStream can return null.
			imageReader.dispose();
			try {
				if (imageInputStream != null) {
					imageInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 08 タグ情報をXMLファイルに保存する
		this.processSaveXml1(fileOpenJpg, iioMetadata, folderToSave);

		// 09
		return;
	}

	/**
	 * タグ情報をXMLファイルに保存する
	 * 
	 * @param fileOpenJpg 入力JPEGファイル
	 * @param iioMetadata タグ情報
	 * @param folderToSave 出力フォルダ
	 */
	private void processSaveXml1(File fileOpenJpg, IIOMetadata iioMetadata,
			File folderToSave) {
		// 01 ベース名
		String baseName = StringUtil.getBodyName(fileOpenJpg.getName());

		// 02 出力ファイル
		File fileToSave = new File(folderToSave, baseName + ".xml");

		// 03 JPEGファイルからタグ情報をXMLファイルに保存する
		this.processSaveXml2(iioMetadata, fileToSave, this.landReport);

		// 04
		return;
	}

	/**
	 * JPEGファイルからタグ情報をXMLファイルに保存する
	 * 
	 * @param target IIOMetadata
	 * @param fileToSave 出力ファイル
	 * @param reportable 報告オブジェクト
	 */
	private void processSaveXml2(IIOMetadata target, File fileToSave,
			Reportable reportable) {
		// The output file is named from the input's body name plus ".xml"; for example IMG_01.jpg
		// becomes IMG_01.xml in the chosen folder. FileOutputStream overwrites an existing file.
		// PrintStream does not throw on write errors, so only a failure to open the file reaches
		// the catch.
		try {
			// 01 ファイル出力ストリーム
			FileOutputStream fos = new FileOutputStream(fileToSave);

			// 02 バッファ付き出力ストリーム
			BufferedOutputStream bufos = new BufferedOutputStream(fos);

			// 03 印字出力ストリーム
			PrintStream printStream = new PrintStream(bufos);

			// 04
			this.processSaveXml3(target, printStream);

			// 05
			printStream.close();

			// Closing the PrintStream also closes the buffered and file streams beneath it,
			// flushing the buffer before the save is reported.
			this.landReport.reportSave(fileToSave);
		} catch (FileNotFoundException e) {
			// When the file cannot be opened, nothing is written, and the failure goes to the
			// reportable argument.
			reportable.report(Reportable.WARNING,
					fileToSave.getAbsolutePath() + "を保存のために開くことができません");
		}
	}

	/**
	 * 
	 * JPEGの中のタグ情報をXMLファイルに保存する
	 * 
	 * @param iioMetadata IIOMetadata
	 * @param printStream 印字出力ストリーム
	 */
	private void processSaveXml3(IIOMetadata iioMetadata, PrintStream printStream) {
		// 01
		printStream.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");

		// 02
		printStream.println("<" + JPGToTagXml0Action.XML_ROOT_STRING + ">");

		// 03
		String nativeMetadataFormatName = iioMetadata
				.getNativeMetadataFormatName();

		// Trace only; the native format name is not used otherwise.
		Chk.wrt("JPGToTagXml0Action::processSaveXml3 getNativeMetadataFormatName = ["
				+ nativeMetadataFormatName + "]");

		// 04
		String[] formatName = iioMetadata.getMetadataFormatNames();

		// Each format name yields its own tree, and every tree is written at depth 1 inside the
		// single root element. A null array is skipped.
		if (formatName != null) {
			for (int ii = 0; ii < formatName.length; ii++) {
				Chk.wrt("JPGToTagXml0Action::processSaveXml3 ii=" + ii
						+ " formatName=[" + formatName[ii] + "]");

				// 05 documentElementへの取得要求
				Node node = iioMetadata.getAsTree(formatName[ii]);

				// 06
				this.processSaveXml4(node, 1, printStream);
			}
		}

		// 07
		formatName = iioMetadata.getExtraMetadataFormatNames();

		// getExtraMetadataFormatNames returns null when there are no extra formats, which leads to
		// the else branch.
		if (formatName != null) {
			Chk.wrt("JPGToTagXml0Action::processSaveXml3 iioMetadata.getExtraMetadataFormatNames formatName.length = "
					+ formatName.length);

			// Extra formats are dumped the same way, appended after the trees from the loop above,
			// still inside the same root.
			for (int ii = 0; ii < formatName.length; ii++) {
				Chk.wrt("JPGToTagXml0Action::processSaveXml3 ii=" + ii
						+ " formatName=[" + formatName[ii] + "]");

				// 08 documentElementへの取得要求
				Node node = iioMetadata.getAsTree(formatName[ii]);

				// 09
				this.processSaveXml4(node, 1, printStream);
			}
		} else {
			Chk.wrt("JPGToTagXml0Action::processSaveXml3 iioMetadata.getExtraMetadataFormatNames is zero");
		}

		// 10
		printStream.println("</" + JPGToTagXml0Action.XML_ROOT_STRING + ">");

		// 11
		return;
	}

	/**
	 * 再帰を使って、ノードとその子ノードをXMLファイルに保存する
	 * 
	 * @param node 現在対象にしているノード
	 * @param nTab nTabの数だけtabを印字する
	 * @param printStream 印字出力ストリーム
	 */
	private void processSaveXml4(Node node, int nTab, PrintStream printStream) {
		// 01 nTabの数だけtabを印字する
		this.indent(nTab, printStream);

		// 02 nodeName
		String nodeName = node.getNodeName();

		// The start tag is left open so attributes can be appended on the same line before it is
		// closed.
		printStream.print("<" + nodeName);

		// 03 属性リスト
		if (node.hasAttributes()) {
			// For example, an element a with attribute x="1&2" and one childless child b, at
			// nTab=1, prints a tab then <a x="1&amp;2">, then two tabs then <b/>, then a tab then
			// </a>.
			NamedNodeMap attributes = node.getAttributes();
			int nLength = attributes.getLength();

			for (int ii = 0; ii < nLength; ii++) {
				Node attribute = attributes.item(ii);
				// A null attribute value comes back from escapeXml as null, and string
				// concatenation writes it as the text null.
				printStream.print(" " + attribute.getNodeName() + "=\""
						+ escapeXml(attribute.getNodeValue()) + "\"");
			}
		}

		// 04 子ノード
		// getChildNodes():NodeList 現在のノードの子ノードのリストを取得します
		if (node.hasChildNodes()) {
			// The start tag is closed with a newline, so each child starts on its own line,
			// indented one tab deeper.
			printStream.println(">");

			NodeList children = node.getChildNodes();
			int nChildren = children.getLength();

			for (int jj = 0; jj < nChildren; jj++) {
				Node child = children.item(jj);

				// 再帰処理
				this.processSaveXml4(child, nTab + 1, printStream);
			}

			// 04-01 nTabの数だけtabを印字する
			this.indent(nTab, printStream);

			// The closing tag uses the same indentation as its start tag.
			printStream.println("</" + nodeName + ">");
		} else {
			// A node without children becomes a self-closing element, even if it has attributes.
			printStream.println("/>");
		}

		// 05
		return;
	}

	/**
	 * XMLの属性値として使えない文字を実体参照に置き換える
	 * 
	 * @param value 属性値
	 * @return 置き換え後の文字列(nullの場合はnull)
	 */
	private static String escapeXml(String value) {
		// Apostrophes are not replaced because every attribute value is written inside double
		// quotes.
		if (value == null) {
			return null;
		}
		// & must be replaced first; otherwise the & in entities added later would be escaped
		// again. For example, a<b&c becomes a&lt;b&amp;c, not a&amp;lt;b&amp;amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * このメソッドは、nTabの数だけtabを印字する
	 * 
	 * @param nTab 数値
	 * @param printStream 印字出力ストリーム
	 */
	private void indent(int nTab, PrintStream printStream) {
		// nTab of zero or less prints nothing.
		for (int ii = 0; ii < nTab; ii++) {
			printStream.print('\t');
		}
	}

	/**
	 * @param fileOpenJpg 入力JPEGファイル
	 * @param folderToSave 出力フォルダ
	 */
	private void processSaveCsv0(File fileOpenJpg, File folderToSave) {
		// 01
		if (folderToSave == null) {
			// Returns silently; process03 already checks the folder, so this only matters for
			// other callers.
			return;
		}

		// 02 ImageMetadata（画像メタデータ）
		ImageMetadata imageMetadata = null;

		// Parse failures are printed as a stack trace only and are not sent to landReport, unlike
		// metadata failures on the XML path.
		try {
			// 02-01 ファイルを解析してメタデータを抽出する
			imageMetadata = Imaging.getMetadata(fileOpenJpg);
		} catch (ImagingException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// 02-02
		if (imageMetadata == null) {
			// A null result is reported to the user as ATTENTION, and no CSV file is created.
			this.landReport.report(Reportable.ATTENTION, fileOpenJpg.getAbsolutePath()
					+ " ImageMetadata が取得できません");

			Chk.wrt("JPGToTagXml0Action::processSaveCsv0 imageMetadata is null");
			return;
		}

		// 02-03
		if (!(imageMetadata instanceof JpegImageMetadata)) {
			// Metadata of any other type is skipped with only a trace line.
			Chk.wrt("JPGToTagXml0Action::processSaveCsv0 imageMetadata is not JpegImageMetadata");
			return;
		}

		// 03 JpegImageMetadata
		JpegImageMetadata jpegImageMetadata = (JpegImageMetadata) imageMetadata;

		// 04 EXIF情報(EXIFが無い場合はnull)
		TiffImageMetadata exifMetadata = jpegImageMetadata.getExif();

		// A JPEG without EXIF produces no CSV file at all, not even the header row.
		if (exifMetadata == null) {
			Chk.wrt("JPGToTagXml0Action::processSaveCsv0 list is null");
			return;
		}

		// 05 TiffTag と TiffField
		List<?> tiffFields = exifMetadata.getAllFields();

		// An empty field list also produces no file.
		if (tiffFields == null || tiffFields.isEmpty()) {
			Chk.wrt("JPGToTagXml0Action::processSaveCsv0 list is null");
			return;
		}

		// 06 ベース名
		String baseName = StringUtil.getBodyName(fileOpenJpg.getName());

		// 07 出力ファイル
		File fileToSave = new File(folderToSave, baseName + ".csv");

		// 08
		this.processSaveCsv1(tiffFields, fileToSave);

		// 09
		return;
	}

	/**
	 * @param list リスト
	 * @param fileToSave 出力ファイル
	 */
	private void processSaveCsv1(List<?> list, File fileToSave) {
		// Reused for each element; every element of list is expected to be a TiffField.
		TiffField tiffField;

		// 01
		int listSize = list.size();

		// 02
		try {
			// 02-01 ファイル出力ストリーム
			FileOutputStream fos = new FileOutputStream(fileToSave);

			// 02-02 バッファ付き出力ストリーム
			BufferedOutputStream bufos = new BufferedOutputStream(fos);

			// 02-03 印字出力ストリーム
			PrintStream printStream = new PrintStream(bufos);

			// 02-04 ヘッダ行の印字
			printStream.println("Tag,TagName,ValueDescription");

			// 02-05 出力行の計数
			int countRow = 0;

			// 02-06 TiffFieldをcsvファイルへ
			for (int ii = 0; ii < listSize; ii++) {
				// The cast to TiffField is unchecked, because the list type is a wildcard.
				tiffField = (TiffField) list.get(ii);

				String inBuffer;

				// The tag number is written unquoted as an integer; for example, tag 271 with name
				// N and description D gives the row 271,"N","D".
				inBuffer = tiffField.getTag() + ",";
				// The name and description are wrapped in double quotes so that commas inside them
				// stay in one column.
				inBuffer = inBuffer + "\"" + tiffField.getTagName() + "\"" + ",";
				inBuffer = inBuffer + "\"" + tiffField.getValueDescription()
						+ "\"";

				printStream.println(inBuffer);

				// Every field writes one row, so countRow ends equal to listSize; the header row
				// is not counted.
				countRow++;
			}

			// 02-07
			printStream.close();

			// 02-08
			this.landReport.reportSave(fileToSave, "データ行=" + Fmt.insertComma(countRow));
		} catch (FileNotFoundException e) {
			// An open failure is reported as WARNING, and no CSV content is written for this file.
			this.landReport.report(Reportable.WARNING, fileToSave.getAbsolutePath()
					+ "を保存のために開くことができません");
		}

		// 03
		return;
	}
}
