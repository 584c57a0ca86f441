/*
 * Creates an empty shapefile whose only field is a numeric ID; it uses a fixed file name in the
 * last-used folder and the shape type chosen in SHPNewFile1Dialog. processDialog shows the dialog
 * and reports whether OK was pressed. process00 then passes through process01 and process02 to
 * process10, which builds the SHPData, hands it to SHPReadAction.process5, and refreshes the
 * mediator's table and edit status. process10 reads the dialog, so processDialog must have run
 * first.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.LastFolder;
import ixdefen.util.Util;

public class SHPNewFile1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private final static String MENU_NAME = "新規 シェープファイル1";
	private final static String FILE_NAME = "新規.shp";
	private final static String FIELD_NAME_ID = "ID";

	/**
	 * Created on the first processDialog call and reused afterwards, so its selections carry over
	 * between runs.
	 */
	private SHPNewFile1Dialog shpNewFile1Dialog;

	/**
	 * コンストラクタ
	 */
	public SHPNewFile1Action(final AppMediator mediator) {
		super(MENU_NAME, mediator);
	}

	/**
	 * ダイアログ処理
	 */
	@Override
	public boolean processDialog() {
		final LandFrame mainFrame = this.appMediator.getLandFrame();
		// Only the first run packs and centers the dialog; later runs just reset the OK flag,
		// keeping the dialog's size and position.
		if (shpNewFile1Dialog == null) {
			shpNewFile1Dialog = new SHPNewFile1Dialog(MENU_NAME, this.appMediator);
			shpNewFile1Dialog.initialize();
			shpNewFile1Dialog.pack();
			shpNewFile1Dialog.setLocationToCenter(mainFrame);
		} else {
			shpNewFile1Dialog.initialize();
		}
		// Blocks until the modal dialog is closed.
		shpNewFile1Dialog.setVisible(true);

		if (!shpNewFile1Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 第1処理
	 */
	@Override
	public boolean process00(final CheckInfo leftCheckInfo, final CheckInfo rightCheckInfo, final GeoStateEdit geoStateEdit) {
		this.process01(leftCheckInfo, rightCheckInfo, geoStateEdit);
		return true;
	}

	/**
	 * 第1処理
	 */
	public void process01(final CheckInfo leftCheckInfo, final CheckInfo rightCheckInfo, final GeoStateEdit geoStateEdit) {
		process02();
		return;
	}

	/**
	 * 第2処理
	 */
	private void process02() {
		process10();
		return;
	}

	/**
	 * 第10処理
	 */
	private void process10() {

		// Parallel one-element arrays in which index 0 describes the ID field; decimals, flags and
		// options keep Java's default of zero.
		String[] fieldNames = new String[1]; // フィールド名
		char[] fieldTypes = new char[1]; // フィールドタイプ
		int[] fieldLengths = new int[1]; // フィールド長さ
		int[] fieldDecimals = new int[1]; // フィールド小数桁数
		int[] fieldFlags = new int[1]; // フラグ
		int[] fieldOptions = new int[1]; // 表示選択
		int index = 0;
		fieldNames[index] = FIELD_NAME_ID; // フィールド名
		fieldTypes[index] = 'N'; // フィールドタイプ
		// Type 'N' with length 9 makes the ID a numeric field nine characters wide.
		fieldLengths[index] = 9; // フィールド長さ

		// シェープファイルの名前を決定
		File defaultFolder = new LastFolder(230).getFolderFile();
		// Falls back to the current directory when no folder is remembered.
		if (defaultFolder == null) {
			defaultFolder = Util.getCurrentDirector();
		}
		final File shpFile = new File(defaultFolder, FILE_NAME);

		int shapeType = shpNewFile1Dialog.getShapeType();
		final SHPData shpData = new SHPData(shapeType, shpFile.getName(), shpFile.getAbsolutePath(), fieldNames,
				fieldTypes, fieldLengths, fieldDecimals, fieldFlags, fieldOptions, this.landReport);
		shpData.incrementEditCount();

		SHPReadAction.process5(shpData, 8, shpData.getFileName(), MENU_NAME, 0, null, true,
				null, null, this.appMediator, false);

		// Refreshes the views only after the new data has been handed over.
		this.appMediator.updateShpFileTablePanel();
		this.appMediator.updateEditStatus();

	}
}
