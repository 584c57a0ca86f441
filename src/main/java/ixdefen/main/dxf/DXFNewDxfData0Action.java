/*
 * Menu action that turns the selected figures into a new DXF file, saves it and opens it for
 * display. processDialog must run first: it stores the selection in figures and the chosen path in
 * fileSave, and process00 then reads both. createDxfData places every figure on layer 0 with
 * BYLAYER colour; process00 writes the result and hands it to DXFReadAction.process5.
 */
package ixdefen.main.dxf;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.StringUtil;

/**
 * 新規 DXF
 * <p>
 * 選択されている図形（点、線）からDXFデータを作ってファイルに保存し、表示する。
 * 1点の図形はポイント、2点以上の図形はポリラインとして、レイヤ「0」に置く。
 */
public class DXFNewDxfData0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "新規 DXF";

	/** 図形を置くレイヤ */
	static final String LAYER_NAME = "0";

	/** 色番号 BYLAYER */
	private static final int COLOR_BYLAYER = 256;

	/** 最後に選んだフォルダの種類（開く DXF と同じ） */
	private static final int CHOOSER_TYPE = 190;

	/**
	 * Created on first use and kept, so later runs reuse it together with its last directory.
	 */
	private JFileChooser jFileChooser;

	/** 保存するファイル */
	private File fileSave;

	/** 選択されている図形 */
	private Polyline3d[] figures;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DXFNewDxfData0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * 選択されている図形を調べ、保存するファイルを選ぶ
	 * @return OKの場合true
	 */
	public boolean processDialog() {
		figures = appMediator.getSelectManager().getSelectedPolylineAll();
		// An empty or null selection shows a message and cancels before any file is chosen.
		if (figures == null || figures.length == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DXFにする図形が選択されていません", "DXFNewDxfData0Action",
					appMediator.getLandFrame());
			return false;
		}
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(MENU_NAME);
			jFileChooser.setFileFilter(new DXFFileFilter());
			appMediator.updateCurrentDirectory(jFileChooser, CHOOSER_TYPE);
		}
		if (jFileChooser.showSaveDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return false;
		}
		// The save path after StringUtil.appendExtension applies the dxf extension. If that file
		// already exists, the user must confirm overwriting it.
		fileSave = new File(StringUtil.appendExtension(file.getAbsolutePath(), "dxf", true));
		if (fileSave.exists() && !appMediator.showConfirmDialog(MENU_NAME, fileSave.getAbsolutePath() + "を上書きしますか？")) {
			return false;
		}
		appMediator.setDirectory(fileSave, CHOOSER_TYPE, "dxf");
		return true;
	}

	/**
	 * DXFデータを作って保存し、表示する
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		DXFData dxfData = createDxfData(figures, fileSave);
		// Grows the caller's rect3d by the new data's extent. This happens before the write, so it
		// takes effect even if the write fails.
		rect3d.expand(dxfData.getBoundingBox());
		// ライセンスが無い場合は一部のデータだけ保存される
		if (!dxfData.writeToFile(fileSave.getAbsolutePath(), null, !AppOpt.isLicenseOK(), landReport)) {
			// When the write fails, this returns true without reporting the save or displaying the
			// data.
			return true;
		}
		landReport.reportSave(fileSave);
		DXFReadAction.process5(dxfData, dxfData.getFileName(), true, false, false, 0.0, null, true, appMediator);
		return true;
	}

	/**
	 * 図形からDXFデータを作る
	 * @param figures 図形
	 * @param file DXFファイル
	 * @return DXFデータ
	 */
	static DXFData createDxfData(Polyline3d[] figures, File file) {
		DXFData dxfData = new DXFData(new Rect3d(), file.getName(), file.getAbsolutePath());
		dxfData.addLayer(LAYER_NAME, 7, 0);
		for (int i = 0; i < figures.length; i++) {
			// One-point figures become points and longer ones become polylines. A figure with zero
			// points is skipped.
			if (figures[i].size() == 1) {
				dxfData.addPoint(figures[i].getX()[0], figures[i].getY()[0], figures[i].getZ()[0], LAYER_NAME,
						COLOR_BYLAYER);
			} else if (figures[i].size() > 1) {
				// Adds a clone rather than the selected figure itself.
				dxfData.addPolyline((Polyline3d) figures[i].clone(), LAYER_NAME, COLOR_BYLAYER);
			}
		}
		// Recomputes the extent after all figures are added; the data started from an empty
		// Rect3d, and process00 relies on this for getBoundingBox.
		dxfData.updateDataRect();
		return dxfData;
	}
}
