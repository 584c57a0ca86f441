/*
 * Splits TIN triangle data into user-chosen altitude bands and writes each band as a DXF layer
 * and, optionally, as a shaded JPEG with a world file. processDialog validates the input folder
 * and the optional output folders and keeps the dialog for later runs. process00 then runs
 * process01, which calls process02 once per text file. process02 reads each file into a
 * TriPointTile and clips its triangles into one DataSet per enabled band through process03, then
 * hands the bands to processSaveDxf and processSaveJpg. The dialog field is shared between these
 * steps, so processDialog must succeed before process00 runs.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * TIN(.txt)から標高別レイヤ分け
 * TINフォルダから三角ポリゴンの頂点座標を取得して、
 * 標高別にDXFファイルを生成します。
 */
public class TINDivideByAltitudeAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN(.txt)から標高別レイヤ分け";

	/** JPEGファイル横画素数 */
	private static final int IMAGE_SIZE_X = 4000;

	/** JPEGファイル縦画素数 */
	private static final int IMAGE_SIZE_Y = 3000;

	/** 陰演で真上と仮定する角度の陸平面に対する角度 */
	private static final double DEGREE_PARALELL_UP = 60.0;

	/**
	 * Created on the first processDialog call and reused afterwards; process01 and process02 read
	 * the chosen folders and band settings back from it.
	 */
	private TINDivideByAltitudeDialog tinDivideByAltitudeDialog;

	/**
	 * コンストラクタでの定数初期化設定
	 */
	public TINDivideByAltitudeAction(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
	}

	// **********************************************************************
	// **** GeoCoach実装関数
	// **********************************************************************

	/**
	 * 設定ダイアログの表示
	 * ダイアログの入力値が正常ならtrueを返す
	 */
	@Override
	public boolean processDialog()
	{
		/* ライセンスセットアップ */
		if(AppOpt.isLicenseOK())
			hasLicense = true;

		if(hasLicense == false)
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later calls just reinitialize its
		// fields before showing it again.
		if(tinDivideByAltitudeDialog == null)
		{
			tinDivideByAltitudeDialog = new TINDivideByAltitudeDialog(MENU_NAME, appMediator);
			tinDivideByAltitudeDialog.initialize();
			tinDivideByAltitudeDialog.pack();
			tinDivideByAltitudeDialog.setLocationToCenter(landFrame);
		}
		else
		{
			tinDivideByAltitudeDialog.initialize();
		}

		/* ダイアログ表示 */
		tinDivideByAltitudeDialog.show();
		if(tinDivideByAltitudeDialog.isOK() == false)
			return false;

		/* ダイアログ入力チェック */
		String openTxt = tinDivideByAltitudeDialog.getOpenTxt();
		if( (openTxt == null) || (openTxt.length() == 0) )
		{
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		File folderTin = new File(openTxt);
		if(folderTin.exists() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return false;
		}
		if(folderTin.isDirectory() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return false;
		}

		// Any entry counts here; filtering to .txt files happens later in process01, so a folder
		// holding only other files passes this check.
		File[] listTxt = folderTin.listFiles();
		if( (listTxt == null) || (listTxt.length == 0) )
		{
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return false;
		}

		/* dxf保存先チェック */
		String saveDxf = tinDivideByAltitudeDialog.getSaveDxf();
		// An empty or null save folder is allowed and means that output is skipped; only a
		// non-empty path has to name an existing directory.
		if( (saveDxf != null) && (saveDxf.length() > 0) )
		{
			File folderSaveDxf = new File(saveDxf);
			if(folderSaveDxf.exists() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + saveDxf + "]がありません");
				return false;
			}
			if(folderSaveDxf.isDirectory() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + saveDxf + "]はフォルダではありません");
				return false;
			}
		}

		/* jpg保存先チェック */
		String saveJpg = tinDivideByAltitudeDialog.getSaveJpg();
		if( (saveJpg != null) && (saveJpg.length() > 0) )
		{
			File folderSaveJpg = new File(saveJpg);
			if(folderSaveJpg.exists() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + saveJpg + "]がありません");
				return false;
			}
			if(folderSaveJpg.isDirectory() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + saveJpg + "]はフォルダではありません");
				return false;
			}
		}

		return true;
	}

	/**
	 * 地図情報データ自動チェックの実行
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkHistory,
									Rect3d rect3dChecked)
	{
		// Always reports success; failures inside individual files are only written to the report.
		process01(checkInfo, checkHistory, rect3dChecked);
		return true;
	}

	/**
	 * 地図情報データ自動チェック
	 * スレッド実行で動いている前提で書くこと
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkHistory, Rect3d rect3dChecked)
	{
		String openTxt = tinDivideByAltitudeDialog.getOpenTxt();

		File folderInput = new File(openTxt);
		// Both the listing here and the extension check in the loop must pass before a file is
		// processed.
		File[] listInput = TXTFileUtil.listupTxtFiles(folderInput, landReport);
		if( (listInput == null) || (listInput.length == 0) )
		{
			return;
		}

		String saveDxf = tinDivideByAltitudeDialog.getSaveDxf();
		String saveJpg = tinDivideByAltitudeDialog.getSaveJpg();

		File folderSaveDxf = null;
		File folderSaveJpg = null;
		// Each output folder stays null when its path is empty, and process02 uses null to skip
		// that output.
		if( (saveDxf != null) && (saveDxf.length() > 0) )
			folderSaveDxf = new File(saveDxf);

		if( (saveJpg != null) && (saveJpg.length() > 0) )
			folderSaveJpg = new File(saveJpg);

		measureCountAll = listInput.length;

		for(int i = 0; i < listInput.length; i++)
		{
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + listInput.length + " " + listInput[i].getName();

			if(StringUtil.isSameExtension(listInput[i].getName(), "txt") == false)
				continue;

			// Cancellation is checked only after the file finishes, so the current file is always
			// completed.
			process02(listInput[i], folderSaveDxf, folderSaveJpg, rect3dChecked);

			appMediator.showReportLastRow();
			if(measureCanceled)
				break;
		}
	}

	/**
	 * 個別ファイル処理
	 * スレッド実行で動いている前提で書くこと
	 */
	private void process02(File fileInput, File folderSaveDxf, File folderSaveJpg,
							Rect3d rect3dChecked)
	{
		TriPointTile triPointTile = readTinTxt(fileInput);
		if(triPointTile == null)
		{
			Chk.wrt("TINDivideByAltitudeAction::process02 null triPointTile");
			return;
		}

		int trinum = triPointTile.size();
		if(trinum == 0)
		{
			Chk.wrt("TINDivideByAltitudeAction::process02 zero triPointTile.size()");
			return;
		}

		landReport.report(Reportable.REPORT, fileInput.getName() + " "
								+ "三角ポリゴン数=" + trinum);

		// 標高値の範囲を取得
		Rect3d rect3dTile = new Rect3d();
		// The tile's bounds are widened into the caller's area bounds, so after the loop
		// rect3dChecked covers every processed file.
		triPointTile.getRect3d(rect3dTile);

		landReport.report(Reportable.REPORT, " Z値の範囲 "
							+ rect3dTile.minZ + "mから" + rect3dTile.maxZ + "m");

		// 地区全体のRect3dの補正
		rect3dChecked.expand(rect3dTile);

		// 指定標高値範囲の三角ポリゴンデータを取得
		int dataSetCount = tinDivideByAltitudeDialog.getSetSize();
		DataSet[] dataSetArray = new DataSet[dataSetCount];
		// Bands not marked for saving stay null in the array, and every later loop skips null
		// entries.
		for(int i = 0; i < dataSetArray.length; i++)
		{
			if(tinDivideByAltitudeDialog.isSave(i))
			{
				dataSetArray[i] = new DataSet();
				dataSetArray[i].altitudeMin = tinDivideByAltitudeDialog.getMin(i);
				dataSetArray[i].altitudeMax = tinDivideByAltitudeDialog.getMax(i);
				dataSetArray[i].colorColor = tinDivideByAltitudeDialog.getColor(i);
				dataSetArray[i].layerName = tinDivideByAltitudeDialog.getLayer(i);
				process03(triPointTile, dataSetArray[i]);

				landReport.report(Reportable.REPORT, " "
									+ dataSetArray[i].altitudeMin + "mから"
									+ dataSetArray[i].altitudeMax + "mまで　"
									+ "ポリゴン数=" + dataSetArray[i].arrayListTriPoint.size());
			}
		}

		/* 全部の指定標高地域のpolygon数を計算 */
		int trinum02 = 0;
		for(int i = 0; i < dataSetArray.length; i++)
		{
			if(dataSetArray[i] != null)
				trinum02 += dataSetArray[i].arrayListTriPoint.size();
		}

		Chk.wrt("TINDivideByAltitudeAction::process02 total triangle count = " + trinum02);

		/* 指定範囲外の標高のTINファイルだったのでこのファイルは処理しない */
		if(trinum02 == 0)
		{
			landReport.report(Reportable.WARNING, fileInput.getName() + "に"
								+ "指定された標高値範囲内のポリゴンはありません");
			return;
		}

		landReport.report(Reportable.REPORT, fileInput.getName() + " 保存する三角ポリゴンの総数=" + trinum02);

		// 保存先指定があればdxf、jpgファイルを作成
		String nameBody = StringUtil.getBodyName(fileInput.getName());

		if(folderSaveDxf != null)
		{
			File fileDxf = new File(folderSaveDxf, nameBody + ".dxf");
			processSaveDxf(fileDxf, dataSetArray);
		}

		if(folderSaveJpg != null)
		{
			File fileJpg = new File(folderSaveJpg, nameBody + ".jpg");
			processSaveJpg(triPointTile, dataSetArray, fileJpg);
		}
	}

	/**
	 * 個別標高範囲データの作成
	 */
	private void process03(TriPointTile triPointTile, DataSet dataSet)
	{
		TriPoint[] triPointArray = triPointTile.getTriPointArray();
		for(int i = 0; i < triPointArray.length; i++)
		{
			// One source triangle may yield several clipped triangles, or null when none of it
			// lies in the band, so all returned pieces are appended.
			TriPoint[] trip = TriPointUtil.getPartBetweenAltitude(triPointArray[i],
																	dataSet.altitudeMin,
																	dataSet.altitudeMax);
			if(trip != null)
			{
				for(int j = 0; j < trip.length; j++)
				{
					dataSet.arrayListTriPoint.add(trip[j]);
				}
			}
		}

		Chk.wrt("TINDivideByAltitudeAction::process03 dataSet.arrayListTriPoint.size = "
				+ dataSet.arrayListTriPoint.size());
	}

	// ****************************************************************************
	// **** DXF保存
	// ****************************************************************************

	private void processSaveDxf(File fileDxf, DataSet[] dataSetArray)
	{
		/* まだ作成していないのでとりあえず新規座標範囲で作成... */
		Rect3d rectWrt = new Rect3d();
		DXFData dxfWrt = new DXFData(rectWrt, fileDxf.getName(), fileDxf.getAbsolutePath());

		/* レイヤテーブル作成 */
		for(int i = 0; i < dataSetArray.length; i++)
		{
			if(dataSetArray[i] == null)
				continue;

			if(dxfWrt.hasDxfLayer(dataSetArray[i].layerName))
				continue;

			// The band's RGB color is mapped to a DXF color index for the layer entry.
			int colorNumber = DXFColor.getColorNumberRgb(dataSetArray[i].colorColor.getRed(),
														dataSetArray[i].colorColor.getGreen(),
														dataSetArray[i].colorColor.getBlue());

			dxfWrt.addLayer(dataSetArray[i].layerName, colorNumber, 0);
		}

		/* レイヤテーブルの色にしたがって各レイヤのポリゴンを追加 */
		for(int i = 0; i < dataSetArray.length; i++)
		{
			if(dataSetArray[i] == null)
				continue;

			if(dataSetArray[i].arrayListTriPoint.isEmpty())
				continue;

			ArrayList<TriPoint> arrayListTriPoint = dataSetArray[i].arrayListTriPoint;
			TriPoint[] triPointArray = arrayListTriPoint.toArray(new TriPoint[arrayListTriPoint.size()]);

			String lvnm = dataSetArray[i].layerName;
			DXFColorTable colortable = null;

			for(int j = 0; j < triPointArray.length; j++)
			{
				Point3d p0 = triPointArray[j].apex0;
				Point3d p1 = triPointArray[j].apex1;
				Point3d p2 = triPointArray[j].apex2;
				// A DXF 3DFACE takes four corners, so the third vertex is repeated to describe a
				// triangle. Color 256 is the DXF ByLayer code, so each face takes its layer's
				// color.
				dxfWrt.add3DFace(	p0.x, p0.y, p0.z,
									p1.x, p1.y, p1.z,
									p2.x, p2.y, p2.z,
									p2.x, p2.y, p2.z,
									lvnm, 256, colortable);
			}
		}

		dxfWrt.updateDataRect();

		ArrayList[][] ppDxf = null;
		// Without a license the writer is told to run in trial mode.
		boolean trialMode = !hasLicense;

		if(dxfWrt.writeToFile(fileDxf.getAbsolutePath(), ppDxf, trialMode, landReport))
		{
			landReport.report(Reportable.REPORT, fileDxf.getAbsolutePath() + " 保存しました");
		}
	}

	// ****************************************************************************
	// **** JPEG保存
	// ****************************************************************************

	private void processSaveJpg(TriPointTile triPointTile,
									DataSet[] dataSetArray, File fileJpg)
	{
		String nameBody = fileJpg.getName();
		Chk.wrt("TINDivideByAltitudeAction::processSaveJpg fileName=[" + nameBody + "]");

		String str1 = StringUtil.getBodyName(nameBody);

		Chk.wrt("TINDivideByAltitudeAction::processSaveJpg bodyName=[" + str1 + "]");

		// The image extent comes from the file's base name read as a level-2500 sheet number;
		// names that do not match produce a warning and no image.
		Rect2d rect2d = SheetUtil.getSheetRect2500(str1);
		if(rect2d == null)
		{
			Chk.wrt("TINDivideByAltitudeAction::processSaveJpg null rect2d");
			landReport.report(Reportable.WARNING, "ファイル名「" + str1 + "」から"
								+ "地図情報レベル2500の図郭が特定できません");
			return;
		}

		Chk.wrt("TINDivideByAltitudeAction::processSaveJpg rect2d " + rect2d);

		/* 2500地図縦幅3000pixel,横幅4000pixel */
		double pitchX = (rect2d.maxX - rect2d.minX) / IMAGE_SIZE_X;
		double pitchY = (rect2d.maxY - rect2d.minY) / IMAGE_SIZE_Y;

		/* 画素中心の座標を求めるための半ピッチ */
		double halfPitchX = pitchX / 2.0;
		double halfPitchY = pitchY / 2.0;

		Chk.wrt("TINDivideByAltitudeAction::processSaveJpg pitchX " + pitchX);
		Chk.wrt("TINDivideByAltitudeAction::processSaveJpg pitchY " + pitchY);

		BufferedImage imageDem = new BufferedImage(IMAGE_SIZE_X, IMAGE_SIZE_Y, BufferedImage.TYPE_INT_RGB);

		Point3d p3d00 = new Point3d();
		Point3d slopeAt = new Point3d();

		for(int pixX = 0; pixX < IMAGE_SIZE_X; pixX++)
		{
			// Samples are taken at pixel centers, hence the half pitch.
			p3d00.x = rect2d.minX + pixX * pitchX + halfPitchX;

			for(int pixY = 0; pixY < IMAGE_SIZE_Y; pixY++)
			{
				// Image rows grow downward, so row 0 samples near maxY and later rows move toward
				// minY.
				p3d00.y = rect2d.maxY - pixY * pitchX - halfPitchY;

				// getElevationOnTin fills p3d00.z and returns true only when the point lies on the
				// TIN; other pixels are painted white.
				if(triPointTile.getElevationOnTin(p3d00))
				{
					/* 仮に負の値でも保存する */
					double altitude = p3d00.z;

					// Default shading angle when no slope triangle or normal is found: 30 degrees
					// gives a coefficient of 1 - 30/180 ≈ 0.83.
					double angle = Math.toRadians(30.0);

					TriPoint triPoint = triPointTile.getMostSlopeOn(true, p3d00, slopeAt, null);
					if(triPoint != null)
					{
						Vector3d normalVector = new Vector3d();
						if(triPoint.getNormalVector(normalVector))
						{
							// Reference light vector pointing toward minus X and plus Y, with a z
							// of tan(60°) ≈ 1.732; the angle between it and the facet normal
							// drives the shading.
							Vector3d upVector = new Vector3d(-1.0, 1.0, Math.tan(Math.toRadians(DEGREE_PARALELL_UP)));
							angle = normalVector.angle(upVector);
						}
					}

					// The band color for the altitude is chosen first, then darkened by the
					// shading angle; an altitude in no band starts from white.
					Color color = getColor(getColor(dataSetArray, altitude), angle);

					imageDem.setRGB(pixX, pixY, color.getRGB());
				}
				else
				{
					/* 全部ホワイトに設定 */
					imageDem.setRGB(pixX, pixY, 0xffffffff);
				}
			}
		}

		/* 出来上がった画像をファイルとして保存 */
		ImageUtil.saveImageFile(imageDem, fileJpg, landReport);
		landReport.report(Reportable.REPORT, fileJpg.getAbsolutePath() + " 保存しました");

		/* TFWファイルの生成 */
		TFWDataUtil.writeWorldFile(fileJpg, rect2d, IMAGE_SIZE_X, IMAGE_SIZE_Y, landReport);
	}

	// ****************************************************************************
	// **** TINファイル読み込み
	// ****************************************************************************

	private TriPointTile readTinTxt(File fileTin)
	{
		TINTxtReader tinTxtReader = new TINTxtReader();
		// Null is returned both when reading fails and when the file holds no data, and process02
		// treats both as a skipped file.
		if(tinTxtReader.readTxtFile(fileTin.getAbsolutePath(), true, landReport) == false)
		{
			Chk.wrt("TINDivideByAltitudeAction::readTinTxt fail " + fileTin.getAbsolutePath());
			return null;
		}

		if(tinTxtReader.getCount() <= 0)
		{
			Chk.wrt("TINDivideByAltitudeAction::readTinTxt empty " + fileTin.getAbsolutePath());
			return null;
		}

		return tinTxtReader.createTriPointTile();
	}

	// **********************************************************************
	// **** ローカル色取得関数
	// **********************************************************************

	private Color getColor(DataSet[] dataSetArray, double altitude)
	{
		// Bounds are inclusive and the first matching band wins, so overlapping bands resolve to
		// the lower index.
		for(int i = 0; i < dataSetArray.length; i++)
		{
			if( (dataSetArray[i] != null)
				&& (dataSetArray[i].altitudeMin <= altitude)
				&& (altitude <= dataSetArray[i].altitudeMax) )
			{
				return dataSetArray[i].colorColor;
			}
		}

		return Color.white;
	}

	// ****************************************************************************
	// **** 色計算
	// ****************************************************************************

	/**
	 * 陰演処理のための、方向単位ベクトルと基準ベクトルとの角度から色の調整を行う
	 */
	public static final Color getColor(Color color, double angle)
	{
		// Vector3d.angle yields radians from 0 to π, giving 0 to 180 degrees here.
		double degreeAngle = Math.toDegrees(angle); // 0<=...<=180

		if(degreeAngle > 180.0)
			degreeAngle = 360.0 - degreeAngle;

		// Brightness scale: 0 degrees keeps full brightness, 90 degrees halves it and 180 degrees
		// gives black. For example, 45 degrees gives 0.75.
		double coefficient = 1.0 - degreeAngle / 180.0; // 1.0>= ... >=0.0

		/* [0,255]ｘ[0,255]ｘ[0,255] ---> [0.0,1.0]ｘ[0.0,1.0]ｘ[0.0,1.0] */
		int rgb = color.getRGB();
		double[] hsv = ColorUtil.rgb2hsv(rgb);
		// When the color cannot be converted to HSV, a gray is scaled directly; for example gray
		// 200 at 90 degrees becomes 100. Any other color is returned unchanged.
		if(hsv == null)
		{
			/* HSVに変換できないときは、グレーのみ明度を直接調整する */
			int r = color.getRed();
			int g = color.getGreen();
			int b = color.getBlue();

			if((r == g) && (g == b))
			{
				// The result is clamped to 0 through 255 before the Color is built.
				int value = (int)(r * coefficient);
				if(value > 255)
					value = 255;
				if(value < 0)
					value = 0;

				return new Color(value, value, value);
			}
			else
			{
				Chk.wrt("ColorUtil::getColor null hsv for rgb=" + rgb);
				Chk.wrt("ColorUtil::getColor null hsv ... R=" + color.getRed());
				Chk.wrt("ColorUtil::getColor null hsv ... G=" + color.getGreen());
				Chk.wrt("ColorUtil::getColor null hsv ... B=" + color.getBlue());
				Chk.wrt("ColorUtil::getColor null hsv ... A=" + color.getAlpha());
				return color;
			}
		}

		// Only the value (brightness) channel is scaled; hue and saturation keep the band color.
		hsv[2] *= coefficient; /* 明度を調整する */

		/* [0.0,1.0]ｘ[0.0,1.0]ｘ[0.0,1.0] ---> [0,255]ｘ[0,255]ｘ[0,255] */
		int rgb2 = ColorUtil.hsv2rgbInt(hsv[0], hsv[1], hsv[2]);
		Color returnedColor = new Color(rgb2);

		return returnedColor;
	}

	// ****************************************************************************
	// **** 内部変数保存クラス
	// ****************************************************************************

	private class DataSet
	{
		/** 出力範囲標高値下限 */
		double altitudeMin;
		/** 出力範囲標高値上限 */
		double altitudeMax;
		/** 出力レイヤ色 */
		Color colorColor;
		/** 出力レイヤ名 */
		String layerName;
		/**
		 * Large initial capacity, since a band can collect many clipped triangles from one file.
		 */
		ArrayList<TriPoint> arrayListTriPoint = new ArrayList<TriPoint>(10000);
	}
}
