/*
 * Lists the visible texts of every open DXF into check information. processDialog reports and
 * returns false when no DXF is open, or when none has a visible text. process00 delegates to
 * listupText, which numbers the texts from 1 across all files, adds each with its file name,
 * layer, string and height, and grows the given Rect3d to cover each text's point.
 */
package ixdefen.main.dxf;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 開いている DXF の表示されているテキストをリストアップする。
 * 
 * 主要な処理:
 * + public boolean processDialog(); // DXF のテキストがあるか調べる
 * + public boolean process00(); // メイン処理
 */
public class DXFQueryTextAction
	extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ。
	 * @param menuName メニュー名
	 * @param appMediator AppMediator クラス
	 */
	public DXFQueryTextAction(
		String menuName,
		AppMediator appMediator)
	{
		super(menuName, appMediator);
	}

	/**
	 * リストアップするテキストがあるか調べる。
	 * @return テキストがあればtrue
	 */
	public boolean processDialog()
	{
		final DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		// A null and an empty array are treated the same.
		if(dxfDataArray == null || dxfDataArray.length == 0) {
			OkHelpDialog.showDialog(menuName,
				"DXFファイルがありません",
				DXFQueryTextAction.class.getSimpleName(),
				appMediator.getLandFrame());
			return false;
		}
		// Stops at the first file that has any visible text.
		for(int i=0; i<dxfDataArray.length; ++i) {
			final DXFText[] dxfText = dxfDataArray[i].getTextArrayVisible();
			if(dxfText != null && dxfText.length > 0) {
				return true;
			}
		}
		OkHelpDialog.showDialog(menuName,
			"DXFファイルには表示されているテキストがありません",
			DXFQueryTextAction.class.getSimpleName(),
			appMediator.getLandFrame());
		return false;
	}

	/**
	 * 開いている DXF ごとに、表示されているテキストをレイヤ名順に確認情報に加える。
	 * 常に true を返す。
	 */
	public boolean process00(
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		Rect3d rect3d)
	{
		// The count is kept in the inherited consecutiveChecked and reported.
		consecutiveChecked = listupText(appMediator.getDxfDataArray(), checkInfo, rect3d);
		landReport.report(Reportable.REPORT, "リストアップしたテキスト数 = " + consecutiveChecked);
		return true;
	}

	/**
	 * テキストを確認情報に加える。
	 * @param dxfDataArray DXF データ
	 * @param checkInfo 確認情報
	 * @param rect3d テキストの範囲（広げる）
	 * @return リストアップしたテキスト数
	 */
	static int listupText(DXFData[] dxfDataArray, CheckInfo checkInfo, Rect3d rect3d)
	{
		int count = 0;
		// Null arrays simply end the loops, giving 0.
		for(int i=0; dxfDataArray != null && i<dxfDataArray.length; ++i) {
			final DXFText[] dxfText = dxfDataArray[i].getTextArrayVisible();
			for(int j=0; dxfText != null && j<dxfText.length; ++j) {
				final Point3d point3d = dxfText[j].createPoint3d();
				// Incremented before addInfo, so numbering starts at 1 and continues across files.
				// Example: files with 2 and 3 texts give numbers 1 to 5 and return 5.
				++count;
				checkInfo.addInfo(count,
					dxfDataArray[i].getFileName() + " " + dxfText[j].getLayerName()
						+ " テキスト 「" + dxfText[j].getString() + "」 高さ="
						+ Fmt.fmt(dxfText[j].getHeight(), 3),
					dxfText[j],
					point3d);
				rect3d.expand(point3d);
			}
		}
		return count;
	}
}
