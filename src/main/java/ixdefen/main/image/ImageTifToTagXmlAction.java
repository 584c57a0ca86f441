package ixdefen.main.image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.imageio.metadata.IIOMetadata;

import ixdefen.file.tif.GeoTiffUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * [TIF階調データ] TIFのタグ情報をXMLへ出力する
 */
public class ImageTifToTagXmlAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIFFのタグ情報をXMLへ";

	/** XMLのルートタグ名 */
	private static final String XML_ROOT_STRING = "TIFF_TAG_INFORMATION";

	private ImageTifToTagXmlDialog imageTifToTagXmlDialog;

	/**
	 * [TIF階調データ]TIFFのタグ情報をXMLへを開始する。
	 * @param hasLicense ライセンスがあるか。
	 * @param appMediator 運用時パラメータ等を統括する
	 */
	public ImageTifToTagXmlAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログを表示する。
	 * @return [処理可能]一括計測可能
	 */
	public boolean processDialog() {

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを表示する
		if (imageTifToTagXmlDialog == null) {

			// 、[ダイアログ生成時]ダミーのデータが生成されるので、もう一度初期化する
			imageTifToTagXmlDialog = new ImageTifToTagXmlDialog(MENU_NAME, appMediator);
			imageTifToTagXmlDialog.initialize(); // Reset Dialog
			imageTifToTagXmlDialog.pack();
			imageTifToTagXmlDialog.setLocationToCenter(landFrame);

		} else {

			// [ダイアログ表示時]ダイアログの内容を表示しなおすため、dialogを初期化
			imageTifToTagXmlDialog.initialize(); // Reset Dialog
		}

		// ダイアログ表示(表示中は制御が返らない)
		imageTifToTagXmlDialog.setVisible(true);

		// ダイアログでOK以外の処理が選択されたときには何もしない。
		if (!imageTifToTagXmlDialog.isOK()) {

			return false; // 処理不可
		}

		// --------------------------------------------------------------------
		// ダイアログでOKのときの処理
		// --------------------------------------------------------------------

		// 画像ファイルを選択
		String openTif = imageTifToTagXmlDialog.getOpenTif();
		if ((openTif == null) || (openTif.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		// 処理対象「フォルダが指定されたとき」チェック
		File file = new File(openTif);
		if (!file.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
			return false;
		}
		if (!file.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openTif + "]はフォルダではありません");
			return false;
		}

		// This only checks that the folder has some entry. The TIF list is built again in
		// processFiles, which may still find none.
		File[] files = file.listFiles();
		if ((files == null) || (files.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + openTif + "]にTIFファイルがありません");

			return false;
		}

		// 出力フォルダが選択されていない場合
		String openTxt = imageTifToTagXmlDialog.getSaveXml();
		if ((openTxt == null) || (openTxt.length() == 0)) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}

		// 出力フォルダがないとき
		File file2 = new File(openTxt);
		if (!file2.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return false;
		}

		// 全てのチェックが正常の場合の戻り値
		return true;
	}

	/**
	 * 処理00を行う
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo dataSetInfo, Rect3d rect3d) {

		// ファイル毎に処理する
		processFiles(checkInfo, dataSetInfo, rect3d);

		return true;
	}

	/**
	 * TIF入力フォルダとXML出力フォルダを設定し、変換メイン処理を行う。
	 * @param checkInfo 表示用情報
	 * @param dataSetInfo データセット情報
	 * @param rect3d 入力範囲
	 */
	private void processFiles(CheckInfo checkInfo, CheckInfo dataSetInfo, Rect3d rect3d) {

		// 入力範囲
		rect3d.minZ = 0;
		rect3d.maxZ = 0;

		// 入力フォルダの設定
		String openTif = imageTifToTagXmlDialog.getOpenTif();
		// The paths are read again from the dialog, so processDialog must have returned true
		// before this runs.
		File fileOpenTifFolder = new File(openTif);

		// TIFファイルのリストアップ
		File[] files = TIFFileUtil.listupTifFiles(fileOpenTifFolder, landReport);
		if (files == null) {
			return;
		}

		// 出力フォルダの設定
		String saveXml = imageTifToTagXmlDialog.getSaveXml();
		File fileSaveOpenTifFolder = new File(saveXml);

		landReport.report(Reportable.REPORT, "TIF入力フォルダ " + fileOpenTifFolder.getAbsolutePath()); //$NON-NLS-1$
		landReport.report(Reportable.REPORT, "XML出力フォルダ " + fileSaveOpenTifFolder.getAbsolutePath()); //$NON-NLS-1$

		// 処理数
		measureCountAll = files.length;

		// 指定フォルダ内の全ファイルに対して処理する
		for (int i = 0; i < files.length; i++) {

			// The counter is zero-based while the label is one-based: for i = 2 of 10 files the
			// label reads "3 / 10 " plus the file name.
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName(); //$NON-NLS-1$

			// ファイルごとに処理を行う
			processFile(files[i], fileSaveOpenTifFolder);
		}
	}

	/**
	 * ファイルごとに処理を行う
	 * @param fileOpenTif 入力するTIFファイル
	 * @param fileSaveOpenTifFolder 出力フォルダ
	 */
	private void processFile(File fileOpenTif, File fileSaveOpenTifFolder) {

		Chk.wrt("ImageTifToTagXmlAction::process02 fileOpenTif " + fileOpenTif.getAbsolutePath());

		// 0番目のIIOMetaDataを取得する
		// The reader is chosen from the extension and set with ignoreMetadata false. Only image
		// index 0 is read, so a multi-page TIFF yields the tags of its first image only. A file with
		// no matching reader or a read error is skipped and no XML is written for it.
		IIOMetadata iioMetadata = GeoTiffUtil.createIioMetadataFromFile(fileOpenTif);
		if (iioMetadata == null) {
			return;
		}

		// XMLファイルに書き込む
		writeMetadataFile(fileOpenTif, iioMetadata, fileSaveOpenTifFolder);
	}

	/**
	 * XMLファイルに書き込む
	 * @param fileTiff 入力するTIFファイル
	 * @param md IIOMetadataクラス
	 * @param fileToFolder 出力先フォルダ
	 */
	private void writeMetadataFile(File fileTiff, IIOMetadata md, File fileToFolder) {

		// 保存先フォルダからファイル名の決定
		// ～.tifの本体名を出力ファイル名にする
		String bodyName = StringUtil.getBodyName(fileTiff.getName());
		String suffix = ".xml";
		// An existing file with this name is overwritten. Two inputs with the same body name write
		// to the same XML file, and the one processed later wins.
		File fileToXml = new File(fileToFolder, bodyName + suffix);

		// xmlファイルに保存する
		process04(md, fileToXml, landReport);
	}

	/**
	 * IIOMetadataクラスからXMLを保存する
	 * @param md IIOMetadataクラス
	 * @param fileToXml 出力先ファイル
	 * @param reportable 報告先
	 */
	static void process04(IIOMetadata md, File fileToXml, Reportable reportable) {

		// TODO ここで生成されるXMLファイルは、本当に読み込める構造になっているのかどうか。
		try {

			// 出力先へのストリーム定義
			FileOutputStream fileOutputStream = new FileOutputStream(fileToXml);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);

			// XML文書を出力する
			writeXmlDocument(md, printStream);

			// Closing the PrintStream flushes the buffer and closes the file beneath it; without
			// this the end of the XML can stay unwritten. PrintStream does not throw IOException
			// on writes, so only a failure to open the file reaches the catch.
			printStream.close();

			reportable.report(Reportable.GOODNEWS, fileToXml.getAbsolutePath() + "を保存しました"); //$NON-NLS-1$

		} catch (FileNotFoundException fne) {

			reportable.report(Reportable.WARNING, fileToXml.getAbsolutePath() + "を保存のために開くことができません"); //$NON-NLS-1$
		}
	}

	/**
	 * XML文書を出力する
	 * @param md IIOMetadataクラス
	 * @param printStream 出力先へのストリーム
	 */
	private static void writeXmlDocument(IIOMetadata md, PrintStream printStream) {

		// XML出力前文定義
		printStream.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>"); //$NON-NLS-1$
		// One fixed root element wraps the trees of all metadata formats, since an XML document
		// has a single root. Each tree starts at level 1, one tab inside it.
		printStream.println("<" + XML_ROOT_STRING + ">"); //$NON-NLS-1$ //$NON-NLS-2$

		String names[] = md.getMetadataFormatNames();
		for (int i = 0; i < names.length; i++) {

			// XML出力メイン定義
			writeNode(md.getAsTree(names[i]), 1, printStream);
		}

		// XML出力後文定義
		printStream.println("</" + XML_ROOT_STRING + ">"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * ノードを再帰的に出力する
	 * @param node 出力を行うノード
	 * @param level 再帰レベル
	 * @param printStream 出力ストリーム
	 */
	private static void writeNode(Node node, int level, PrintStream printStream) {

		indent(level, printStream);

		// ノードの要素名の出力
		String nodeName = node.getNodeName();
		printStream.print("<" + nodeName); //$NON-NLS-1$

		// ノードの引数の出力
		if (node.hasAttributes()) {
			NamedNodeMap nameNodeMap = node.getAttributes();
			int count = nameNodeMap.getLength();
			for (int i = 0; i < count; i++) {
				Node attribute = nameNodeMap.item(i);

				// ノードの引数の名前と値を出力
				printStream.print(" " + attribute.getNodeName() + "=\"" + escapeXml(attribute.getNodeValue()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Only attributes and child nodes are written and a node's value is never printed, so a
		// node with no children always becomes a self-closing tag.
		if (node.hasChildNodes()) {

			// ノードの子を保有している場合、一旦nameタグを閉じる
			printStream.println(">"); //$NON-NLS-1$

			// 再帰
			NodeList childList = node.getChildNodes();
			int count = childList.getLength();

			for (int i = 0; i < count; i++) {
				writeNode(childList.item(i), level + 1, printStream); // 再帰の起動
			}

			// The closing tag gets the same indent as its opening tag.
			indent(level, printStream); // インデントの出力
			printStream.println("</" + nodeName + ">"); //$NON-NLS-1$ //$NON-NLS-2$

		} else {

			// 子を保有していない場合、"/>"でタグを閉じる
			printStream.println("/>"); //$NON-NLS-1$
		}
	}

	/**
	 * 属性値をXMLの特殊文字をエスケープして返す
	 * @param value 属性値
	 * @return エスケープ後の属性値
	 */
	private static String escapeXml(String value) {
		// A null value is passed through, and the caller's string concatenation then writes it as
		// the text null.
		if (value == null) {
			return null;
		}
		// & must be replaced first, otherwise the ampersands added by the later replacements would
		// be escaped again, e.g. "<" would end up as "&amp;lt;". Single quotes are left as is
		// because every value is written inside double quotes.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * インデントを出力する
	 * @param level インデントのレベル
	 * @param printStream 出力ストリーム
	 */
	private static void indent(int level, PrintStream printStream) {

		// 引数levelだけタブを出力する
		for (int i = 0; i < level; i++) {
			// One tab per level, e.g. level 3 gives three tabs.
			printStream.print('\t');
		}
	}

}
