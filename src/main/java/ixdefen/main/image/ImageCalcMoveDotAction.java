/*
 * Estimates, for each pair of consecutive JPG images in a folder, how many pixels the second image
 * is shifted horizontally against the first, and writes the estimates to a CSV file and a DXF
 * graph. The dialog step collects the input folder, the output CSV, the sampling bands and the
 * search settings. The processing step walks the listed image files pair by pair. For each pair it
 * scores candidate shifts by mean RGB difference and keeps the best one inside an allowed window.
 * The accepted shift of one pair becomes the search centre of the next through the initialValue
 * field, which is reset to the dialog's initial value when a pair fails, and after the loop the
 * successful shifts are plotted by image index into a DXF with a frame, points and lines joining
 * consecutive images.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2i;

/**
 * JPGファイルフォルダ内の写真ファイルの移動量を計算するアクション。<br>
 * 計算結果を表CSVファイルとグラフ形式のDXFファイルに出力する
 */
public class ImageCalcMoveDotAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニューの名称 */
	private static final String MENU_NAME = "移動ドット数推定";

	/** 画像の番号をDXFファイルのX座標値に変換する係数 */
	public static final double DXF_HORIZONTAL_RATIO = 0.1;
	
	/**
	 * Created on the first processDialog call and reused; every processing step reads its settings
	 * from it, so processDialog must have run before process00.
	 */
	private ImageCalcMoveDotDialog		imageCalcMoveDotDialog;

	/** 設定内容のレポート出力を既にしたかどうか */
	private boolean						reportSetting = false;

	/** 移動量の初期値。最初（第2画像目）は画像移動していないものとする */
	private int							initialValue;

	/**
	 * コンストラクタ。
	 *
	 * @param appMediator アプリ メインクラス
	 */
	public ImageCalcMoveDotAction( AppMediator appMediator ) {
		super( MENU_NAME, appMediator );
	}

	/**
	 * WelraTroAction に定義された抽象メソッド
	 */
	@Override
	public boolean processDialog() {
		LandFrame mainFrame = appMediator.getLandFrame();
		
		// Only the first call builds, sizes and centres the dialog; later calls just reset its
		// fields with initialize before showing it again.
		if ( imageCalcMoveDotDialog == null ) {
			imageCalcMoveDotDialog = new ImageCalcMoveDotDialog( "移動ドット数推定", appMediator );
			imageCalcMoveDotDialog.initialize();
			imageCalcMoveDotDialog.pack();
			imageCalcMoveDotDialog.setLocationToCenter( mainFrame );
		}
		else {
			imageCalcMoveDotDialog.initialize();
		}
		imageCalcMoveDotDialog.show();
		// Cancelling, or giving an empty or nonexistent input path, returns false; only existence
		// is checked, so the path may name a file as well as a folder.
		if ( !imageCalcMoveDotDialog.isOK() ) {
			return false;
		}
		
		String inPath = imageCalcMoveDotDialog.getOpenJpg();
		if ( ( inPath == null ) || ( inPath.length() == 0 ) ) {
			appMediator.showWarningDialog( "入力ファイルが指定されていません" );
			return false;
		}
		File f = new File( inPath );
		if ( !f.exists() ) {
			appMediator.showWarningDialog( "入力フォルダ[" + f + "]がありません" );
			return false;
		}

		return true;
	}

	/**
	 * WelraTroAction に定義された抽象メソッド
	 */
	@Override
	public boolean process00( CheckInfo filterInfo, CheckInfo checkInfo, GeoStateEdit stateEdit ) {
		// The filter, check and state-edit arguments are not used, and success is reported even
		// when process01 stops on a warning.
		process01();
		return true;
	}
	
	/**
	 * 移動量を計算して、CSVファイルとDXFファイルを保存する
	 */
	private void process01() {
		// The input path is checked again because the dialog values are read afresh here; the CSV
		// path is taken as given.
		String inPath = imageCalcMoveDotDialog.getOpenJpg();
		if ( ( inPath == null ) || ( inPath.length() == 0 ) ) {
			appMediator.showWarningDialog( "入力ファイルが指定されていません" );
			return;
		}
		File inDir = new File( inPath );
		if ( !inDir.exists() ) {
			appMediator.showWarningDialog( "ファイル[" + inPath + "]がありません" );
			return;
		}
		String outPath = imageCalcMoveDotDialog.getSaveCsv();
		File outFile = new File( outPath );

		landReport.report( Reportable.REPORT, "入力フォルダ " + inDir.getAbsolutePath() );
		landReport.report( Reportable.REPORT, "出力CSVファイル " + outFile.getAbsolutePath() );

		process02( inDir, outFile );
		
		appMediator.showReportLastRow();
	}

	/**
	 * フォルダ内の全部の画像ファイルについて移動量を計算してCSVを出力<br>
	 * 
	 * @param inDir 入力フォルダ
	 * @param outFile 出力CSVファイル
	 */
	private void process02( File inDir, File outFile ) {
		// フォルダ内の全部のJPGファイルを抽出
		File[] imageFiles = null;
		// A null result or fewer than two JPGs stops before the CSV is created, since each shift
		// needs a previous image.
		imageFiles = ImageFileUtil.listupImageFiles( "jpg", inDir, landReport );
		
		if ( imageFiles == null ) {
			landReport.report( Reportable.WARNING, inDir.getAbsolutePath() + "に.jpgがありません" );
			return;
		}
		if ( imageFiles.length < 2 ) {
			landReport.report( Reportable.WARNING, inDir.getAbsolutePath() + "に、複数の.jpgがありません" );
			return;
		}
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream( outFile );
		}
		catch( FileNotFoundException e ) {
			landReport.report( Reportable.WARNING, outFile.getAbsolutePath() + "を保存のため開くことができません" );
			e.printStackTrace();
			return;
		}
		BufferedOutputStream bos = new BufferedOutputStream( fos );
		PrintStream ps = new PrintStream( bos );
		ps.println( "ファイル名,推定値,調整値" );
		// The first image has no predecessor, so its row carries only its name.
		ps.println( imageFiles[ 0 ].getName() + ",,," );

		// 移動量の初期値。最初（第2画像目）は画像移動していないものとする
		initialValue = imageCalcMoveDotDialog.getInitValue();
		
		// DXFファイル用の点座標
		ArrayList<Point2i> point2iArray = new ArrayList<Point2i>( imageFiles.length );
		// Index 0 holds the dialog's initial shift as the start of the graph; measured points
		// follow, keyed by the index of the second image of each pair.
		point2iArray.add( new Point2i( 0, initialValue ) );
		// Cleared so that process05 reports the settings once per run.
		reportSetting = false;
		
		// フォルダ内の全画像について、１つ前の画像との移動量を計算
		measureCountAll = imageFiles.length;
		// i and j always point at consecutive files; with five files the pairs are 0-1 through 3-4
		// and the progress label runs from 1 / 4 to 4 / 4.
		for ( int i = 0, j = 1; j < imageFiles.length; i++, j++ ) {
			measureCountCurrent = i;
			measureString0 = j + " / " + ( imageFiles.length - 1 ) + " " + imageFiles[ i ].getName() + " : " + imageFiles[ j ].getName();
			int shiftDot = process03( imageFiles[ i ], imageFiles[ j ], ps );
			// On cancellation the pair just computed is already in the CSV but is left out of the
			// graph; the CSV is still closed and the DXF still written.
			if ( measureCanceled ) {
				break;
			}
			// Accepted shifts are at least 2, because process04 keeps only values above diffMin,
			// which is at least 1, so a positive value marks success and -1 a failed pair.
			if ( shiftDot > 0 ) {
				point2iArray.add( new Point2i( j, shiftDot ) );
			}
		}
		
		ps.close();
		landReport.report( Reportable.REPORT, outFile.getAbsolutePath() + "を保存しました" );
		
		saveDxfFile( point2iArray, outFile );
	}

	/**
	 * ２つの画像ファイルの移動量を計算<br>
	 * 
	 * @param imageFFile 1枚目の画像
	 * @param imageSFile 2枚目の画像
	 * @param ps 出力CSVファイル
	 * @return 移動量
	 */
	private int process03( File imageFFile, File imageSFile, PrintStream ps ) {
		int shiftDot = process04( imageFFile, imageSFile, ps );

		appMediator.showReportLastRow();
		// Garbage collection is requested after each pair, once the two images decoded in
		// process04 are no longer referenced.
		System.gc();

		return shiftDot;
	}

	/**
	 * ２つの画像ファイルの移動量を計算<br>
	 * 
	 * @param imageFFile 1枚目の画像
	 * @param imageSFile 2枚目の画像
	 * @param ps 出力CSVファイル
	 * @return 移動量
	 */
	private int process04( File imageFFile, File imageSFile, PrintStream ps ) {
		BufferedImage imageF;
		BufferedImage imageS;

		try {
			// ImageIO.read returns null when no reader handles the file; either failure returns -1
			// without writing a CSV row and without resetting initialValue.
			imageF = ImageIO.read( imageFFile );
			imageS = ImageIO.read( imageSFile );
		}
		catch( IOException e ) {
			e.printStackTrace();
			return -1;
		}
		if ( ( imageF == null ) || ( imageS == null ) ) {
			return -1;
		}

		// The accepted window is centred on the current initialValue with half-width getDiffValue:
		// 20 and 5 give 15 to 25, both exclusive. Near zero it becomes 1 to getDiffValue instead,
		// e.g. 1 to 5 for an initialValue of 3.
		int shiftDotMin = imageCalcMoveDotDialog.getDiffValue();
		int diffMin = initialValue - shiftDotMin;
		int diffMax = initialValue + shiftDotMin;
		if ( diffMin <= 0 ) {
			diffMin = 1;
			diffMax = shiftDotMin;
		}

		// 差分が小さいものを選ぶ
		int minIndex = -1;
		double minValue = Double.POSITIVE_INFINITY;
		// 中心値
		double value = process05( imageF, imageS, initialValue );
		// The search starts at the centre and widens by one pixel per step up to getDiffValue - 1,
		// comparing both candidates with the best so far, and it stops at the first step where
		// neither side beats it. Offsets stay measured from initialValue, not from the current
		// best.
		minValue = value;
		minIndex = initialValue;
		// 差分数
		for ( int i = 1; i < shiftDotMin; i++ ) {
			// 中心からの差分を1つづつ変えてみる
			double value0 = process05( imageF, imageS, initialValue - i );
			double value1 = process05( imageF, imageS, initialValue + i );
			// 中心が最小であれば終了
			if ( minValue <= value0 && minValue <= value1 ) {
				break;
			}
			else if ( value0 <= minValue && value0 <= value1 ) {
					minIndex = initialValue - i;
					minValue = value0;
			}
			else if ( value1 <= minValue && value1 <= value0 ) {
					minIndex = initialValue + i;
					minValue = value1;
			}
			else {
				// Reached only when a score is NaN, since otherwise one of the three values is
				// smallest and an earlier branch applies.
				Chk.wrt( "ImageCalcMoveDotAction::process04 minValue=" + minValue + " value0=" + value0 + " value1=" + value1 );
			}
		}

		// The best shift is kept only strictly inside the window; for initialValue 3 and range 5
		// the scan tests -1 to 7 but accepts only 2 to 4. On success it becomes the centre for the
		// next pair.
		if ( ( diffMin < minIndex ) && ( minIndex < diffMax ) ) {
			// The estimate fills both the estimate and adjusted columns, followed by its mean
			// difference score.
			ps.println( imageSFile.getName() + "," + minIndex + "," + minIndex + "," + minValue );
			landReport.report( Reportable.REPORT, imageFFile.getName() + " " + imageSFile.getName() + " 水平移動のピクセル数=" + minIndex );
			initialValue = minIndex;
			return minIndex;
		}
		Chk.wrt( "ImageCalcMoveDotAction::process05 minIndex=" + minIndex + " shiftMin=" + diffMin + " shiftMax=" + diffMax );
		ps.println( imageSFile.getName() + ",,," );
		landReport.report( Reportable.REPORT, imageFFile.getName() + " " + imageSFile.getName() + " 水平移動のピクセル数　計算できません" );
		// A failed pair restarts the next search from the dialog's initial value rather than from
		// the last accepted shift.
		initialValue = imageCalcMoveDotDialog.getInitValue();
		return -1;
	}

	/**
	 * ２つの画像の水平移動ピクセル数を指定して、差分を計算<br>
	 * 
	 * @param imageF 1枚目の画像
	 * @param imageS 2枚目の画像
	 * @param initialValue2 水平移動ピクセル数　1枚目を0とするので、絶対値が2枚目に与えられた移動量
	 * @return 差分
	 */
	private double process05( BufferedImage imageF, BufferedImage imageS, int initialValue2 ) {
		double minX0 = imageCalcMoveDotDialog.getRectMinX0();
		double maxX0 = imageCalcMoveDotDialog.getRectMaxX0();
		double minY0 = imageCalcMoveDotDialog.getRectMinY0();
		double maxY0 = imageCalcMoveDotDialog.getRectMaxY0();
		double minY1 = imageCalcMoveDotDialog.getRectMinY1();
		double maxY1 = imageCalcMoveDotDialog.getRectMaxY1();
		int width = imageS.getWidth();
		int height = imageS.getHeight();
		// Sampling limits are percentages of the second image's size: width 1000 with X from 10 to
		// 90 gives columns 100 to 900, and the limits are then clamped into the image.
		int minX = ( int )( width * minX0 / 100.0 );
		int maxX = ( int )( width * maxX0 / 100.0 );
		int minY0i = ( int )( height * minY0 / 100.0 );
		int maxY0i = ( int )( height * maxY0 / 100.0 );
		int minY1i = ( int )( height * minY1 / 100.0 );
		int maxY1i = ( int )( height * maxY1 / 100.0 );
		if ( minX < 0 ) {
			minX = 0;
		}
		if ( minY0i < 0 ) {
			minY0i = 0;
		}
		if ( minY1i < 0 ) {
			minY1i = 0;
		}
		if ( maxX >= width ) {
			maxX = width - 1;
		}
		if ( maxY0i >= height ) {
			maxY0i = height - 1;
		}
		if ( maxY1i >= height ) {
			maxY1i = height - 1;
		}

		// Settings are reported on the first call of a run only; process02 clears the flag before
		// its loop.
		if ( !reportSetting ) {
			landReport.report( Reportable.REPORT, "画像サイズ 幅 = " + width );
			landReport.report( Reportable.REPORT, "画像サイズ 高さ = " + height );
			landReport.report( Reportable.REPORT, "サンプリング範囲(%) X1 " + minX0 + " - " + maxX0 );
			landReport.report( Reportable.REPORT, "サンプリング範囲(%) Y1 " + minY0 + " - " + maxY0 );
			landReport.report( Reportable.REPORT, "サンプリング範囲(%) Y2 " + minY1 + " - " + maxY1 );
			landReport.report( Reportable.REPORT, "サンプリング範囲(ピクセル) X " + minX + " - " + maxX );
			landReport.report( Reportable.REPORT, "サンプリング範囲(ピクセル) Y " + minY0i + " - " + maxY0i );
			landReport.report( Reportable.REPORT, "サンプリング範囲(ピクセル) Y " + minY1i + " - " + maxY1i );
			landReport.report( Reportable.REPORT, "移動量の初期値（ピクセル数） = " + imageCalcMoveDotDialog.getInitValue() );
			landReport.report( Reportable.REPORT, "移動量の変化の範囲（ピクセル数） = " + imageCalcMoveDotDialog.getDiffValue() );
			reportSetting = true;
		}

		long sumRgbDiff = 0;
		long sumRgbDiffMax = 0;
		long sumHueDiff = 0;
		long sumHueDiffMax = 0;
		double sumSatDiff = 0;
		double sumSatDiffMax = 0;

		for ( int y = 0; y < height; y++ ) {
			// Rows are tested against the two Y bands counted from the bottom edge, so a band of 0
			// to 10 percent covers the lowest rows; a row in either band is sampled.
			int ywf = height - y - 1;
			if ( ( ( minY0i <= ywf ) && ( ywf <= maxY0i ) ) ||
				 ( ( minY1i <= ywf ) && ( ywf <= maxY1i ) ) ) {
				int yF = y;
				int yS = y;
				for ( int x = minX; x <= maxX; x++ ) {
					// The first image is read shifted by the candidate: with shift 20, column 100
					// of the second image meets column 120 of the first. Columns falling outside
					// the first image are skipped, so larger shifts sample fewer pixels.
					int xF = x + initialValue2;
					if ( ( xF < 0 ) || ( xF >= width ) ) {
						continue;
					}
					int hedF = imageF.getRGB( xF, yF );
					int redF = ( hedF >> 16 ) & 0xff;
					int grnF = ( hedF >> 8 ) & 0xff;
					int bluF = ( hedF >> 0 ) & 0xff;
					int hedS = imageS.getRGB( x, yS );
					int redS = ( hedS >> 16 ) & 0xff;
					int grnS = ( hedS >> 8 ) & 0xff;
					int bluS = ( hedS >> 0 ) & 0xff;
					sumRgbDiff += Math.abs( redF - redS ) + Math.abs( grnF - grnS ) + Math.abs( bluF - bluS );
					// Each sampled pixel adds the largest possible difference, 3 × 255, so the
					// result is the mean channel difference scaled to 0..1.
					sumRgbDiffMax += 255 * 3;
					
					double[] hsvF = ColorUtil.rgb2hsv( hedF );
					double[] hsvS = ColorUtil.rgb2hsv( hedS );
					if ( ( hsvF != null ) && ( hsvS != null ) ) {
						double hueDiff = Math.abs( hsvF[ 0 ] - hsvS[ 0 ] );
						if ( hueDiff >= 180.0 ) {
							hueDiff = 360.0 - hueDiff;
						}
						sumHueDiff += ( int )hueDiff;
						sumHueDiffMax += 360;
						sumSatDiff += Math.abs( hsvF[ 2 ] - hsvS[ 2 ] );
						sumSatDiffMax += 1.0;
					}
				}
			}
		}

		// If no pixel is sampled, both sums are 0 and the division yields NaN.
		return ( double )sumRgbDiff / sumRgbDiffMax;
	}

	/**
	 * point2iの配列をDXF形式ファイルに保存<br>
	 * 
	 * @param point2iArray DXF形式ファイル保存データ
	 * @param outFile データを保存ファイルのファイル名。拡張子だけ.dxfに変更されてDXF形式で保存される
	 */
	private void saveDxfFile( ArrayList<Point2i> point2iArray, File outFile ) {
		if ( point2iArray.isEmpty() ) {
			landReport.report( Reportable.WARNING, "有効な移動ピクセル数情報がないのでDXFファイルが保存できません" );
			return;
		}

		// リストを Point2i の配列に変換
		Object[] point2iTmpArray = point2iArray.toArray();
		Point2i[] point2i = new Point2i[ point2iTmpArray.length ];
		System.arraycopy( point2iTmpArray, 0, point2i, 0, point2iTmpArray.length );
		Chk.wrt( "ImageCalcMoveDotAction::saveDxfFile point2i.length=" + point2i.length );
		
		// The DXF goes next to the CSV, with the CSV's body name and a .dxf extension.
		String fileNameOnly = StringUtil.getBodyName( outFile.getName() ) + ".dxf";
		File dxfFullName = new File( outFile.getParent(), fileNameOnly );

		Rect3d maxRect = new Rect3d();
		// point2iの座標値で領域サイズを取得
		for ( int i = 0; i < point2i.length; i++ ) {
			// The extent uses image index × 0.1 for X and the shift in pixels for Y.
			maxRect.expand( point2i[ i ].x * DXF_HORIZONTAL_RATIO, point2i[ i ].y , 0.0 );
		}
		
		// DXFファイルを新規で作成
		DXFData dxfData = new DXFData( maxRect, dxfFullName.getName(), dxfFullName.getAbsolutePath() );

		// レイヤーを追加
		dxfData.addLayer( "0", 7, 0 );
		dxfData.addLayer( "範囲", 8, 0 );
		dxfData.addLayer( "初期値", 1, 0 );
		dxfData.addLayer( "ポイント", 3, 0 );
		dxfData.addLayer( "ライン", 5, 0 );

		// 範囲を表す直角を追加
		dxfData.addLine( 0, 0, 0, 0, maxRect.maxY, 0, "範囲" );
		// Points are drawn at (index + 1) × 0.1, one step right of the values used for the extent,
		// so the right edge sits 0.2 past maxX to enclose them.
		dxfData.addLine( 0, 0, 0, maxRect.maxX + 2 * DXF_HORIZONTAL_RATIO, 0, 0, "範囲" );
		dxfData.addLine( maxRect.maxX + 2 * DXF_HORIZONTAL_RATIO , 0, 0, maxRect.maxX + 2 * DXF_HORIZONTAL_RATIO, maxRect.maxY, 0, "範囲" );

		// ポイントを追加
		for ( int i = 0; i < point2i.length; i++ ) {
			// Every point, including the initial one at index 0, goes on the 初期値 layer; the next
			// loop adds the measured points from index 1 again on the ポイント layer.
			dxfData.addPoint( ( point2i[ i ].x + 1 ) * DXF_HORIZONTAL_RATIO, point2i[ i ].y, 0, "初期値" );
		}
		for ( int i = 1; i < point2i.length; i++ ) {
			dxfData.addPoint( ( point2i[ i ].x + 1 ) * DXF_HORIZONTAL_RATIO, point2i[ i ].y, 0, "ポイント" );
		}
		// 連続する画像の点同士をラインで結ぶ
		int i = 0;
		for ( int j = 1; j < point2i.length; j++ ) {
			// Neighbouring entries are joined only when their image indexes differ by exactly 1,
			// so a failed pair breaks the line: points for images 3 and 5 stay unconnected.
			if ( Math.abs( point2i[ j ].x - point2i[ i ].x - 1.0 ) < 0.001 ) {
				dxfData.addLine( ( point2i[ i ].x + 1 ) * DXF_HORIZONTAL_RATIO, point2i[ i ].y, 0, ( point2i[ j ].x + 1 ) * DXF_HORIZONTAL_RATIO, point2i[ j ].y, 0, "ライン" );
			}
			i++;
		}
		
		// DXF ファイルを保存
		if ( dxfData.writeToFile( dxfData.getFullName(), null, false, landReport ) ) {
			landReport.report( Reportable.REPORT, dxfData.getFullName() + "を保存しました 点数=" + point2i.length );
		}
	}
}
