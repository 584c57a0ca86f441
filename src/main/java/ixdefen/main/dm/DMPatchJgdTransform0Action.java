/*
 * Converts DM files by shifting their horizontal coordinates with a correction grid read from a
 * .out file, in either direction, and writes them out again as DM. processDialog gathers the
 * settings through a dialog that is kept between runs. process00 then passes control down a fixed
 * chain, process01 to process05, where each step checks its input, reports, and returns early on
 * failure without calling the next. The dialog's state is read throughout that chain, so
 * processDialog must have run and returned true first, and the license flag decides whether the
 * writer alters part of the output.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.out.OUTFileData;
import ixdefen.file.out.OUTFileDataUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/** DMファイルをDM(PatchJGD(by 国土地理院))のアクション */
public class DMPatchJgdTransform0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	/** メニュー項目の名前 */
	private static final String MENU_NAME =
		"DMからDM(PatchJGD)";
	
	/** ダイアログ */
	private DMPatchJgdTransform0Dialog dmPatchJgdTransform0Dialog;
		
	/** コンストラクタ */
	public DMPatchJgdTransform0Action( boolean hasLicense, AppMediator mediator ) {
		super( MENU_NAME, mediator );
		// ライセンスの有無は外部で調べてもらい、その結果が来るので、
		// それをセットする。ここでは調べない。
		this.hasLicense = hasLicense;
	}

	/** ダイアログを表示して、ユーザーが選択するのを待つ。
	 * 2回目以降は、ダイアログの初期化をしなおす。
	 * @return ユーザーがOKをおせばtrue、キャンセルを選べばfalse
	 * */
	@Override
	public boolean processDialog() {
		
		// ダイアログを表示
		if (OptOpt.option_kk_atec_jp_20191210()) {
			// Either the option check or the application license check can turn the flag on;
			// neither turns it off, so a true value passed to the constructor stays true.
			hasLicense = true;
		}
		if ( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
		// Without a license the user must confirm that the output will be partly altered;
		// cancelling returns false before the dialog is opened.
		if ( ! hasLicense ) {
			if ( ! appMediator.showConfirmDialog(
				MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変して出力します" ) ) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		if ( this.dmPatchJgdTransform0Dialog == null ) {
			// 初回のみ、インスタンスを作る。
			this.dmPatchJgdTransform0Dialog
				= new DMPatchJgdTransform0Dialog( MENU_NAME, this.appMediator );
			this.dmPatchJgdTransform0Dialog.initialize();
			this.dmPatchJgdTransform0Dialog.pack();
			this.dmPatchJgdTransform0Dialog.setLocationToCenter( landFrame );
		} else {
			// 2回目以降は、ダイアログの初期化のみをする。
			this.dmPatchJgdTransform0Dialog.initialize();
		}
		// The OK state is read only after setVisible returns, so it reflects the user's choice in
		// this showing.
		this.dmPatchJgdTransform0Dialog.setVisible( true );
		if ( ! this.dmPatchJgdTransform0Dialog.isOK() ) {
			return false;
		} else {
			return true;
		}
	}
	
	/** 開始 */
	@Override
	public boolean
		process00( CheckInfo checkInfo0, CheckInfo checkInfo, Rect3d bound3d ) {
		// process01 returns nothing, so this returns true even when a later step stops early.
		process01(checkInfo0, checkInfo, bound3d);
		return true;
	}
	
	/** DM(PatchJGD)を作る処理
	 *  @param checkInfo0 読み取り時の座標系と、元座標系
	 *  @param checkInfo このアプリの座標系と、元座標系
	 * */
	public void process01(
		CheckInfo checkInfo0, CheckInfo checkInfo, Rect3d bound3d ) {
		
		// This is only a warning; processing continues, and the missing license instead changes
		// what process05 writes.
		if ( ! hasLicense ) {
			landReport.report( Reportable.WARNING, this.menuName
				+ " - ライセンスが設定されていません" );
		}

		process02(checkInfo0, checkInfo, bound3d);
	}
	
	/** ダイアログから必要な引数を取得し、メソッドのパラメータに変換(その1) */
	public void process02(
		CheckInfo checkInfo0, CheckInfo checkInfo, Rect3d bound3d ) {
		
		// 1 拡張子の指示
		
		boolean extensionDm = dmPatchJgdTransform0Dialog.isExtensionDm();
		boolean extensionKih = dmPatchJgdTransform0Dialog.isExtensionKih();
		// These values are only reported here; process04 and process05 ask the dialog again for
		// the extension and direction, and process03 for the grid size.
		landReport.report( Reportable.REPORT, "拡張子 dm = " + extensionDm );
		landReport.report( Reportable.REPORT, "拡張子 kih = " + extensionKih );
		
		// 2 .out の指定
		// 2.1 ダイアログからグリッドの間隔を取得
		double gridSize = dmPatchJgdTransform0Dialog.getGridSize();
		landReport.report( Reportable.REPORT, "グリッドの間隔(メートル) = " + gridSize );
		
		// 3 変換方法の指定
		boolean transformForword = dmPatchJgdTransform0Dialog.isTransformForword();
		boolean transformBackword = dmPatchJgdTransform0Dialog.isTransformBackword();
		landReport.report( Reportable.REPORT, "変換 補正= " + transformForword );
		landReport.report( Reportable.REPORT, "変換 逆変換 = " + transformBackword );
		
		// 次の処理に移る
		process03(checkInfo0, checkInfo, bound3d);
	}
	
	/** ダイアログから必要な引数を取得し、メソッドのパラメータに変換(その2) */
	public void process03(
		CheckInfo checkInfo0, CheckInfo checkInfo, Rect3d bound3d ) {
		
		// .out ファイルを開く
		String stringOpenOut = dmPatchJgdTransform0Dialog.getOpenOut();
		// An empty or null path is written only to the error log, not shown to the user, and the
		// run ends.
		if ( stringOpenOut == null || stringOpenOut.length() == 0 ) {
			ErrorLog.println(
				"DMPatchJgdTransform0Action::process03 null stringOpenOut" );
			return;
		}
		File fileOpenOut = new File( stringOpenOut );
		if ( ! fileOpenOut.exists() ) {
			landReport.report( Reportable.WARNING, 
				"参照する.outの" + fileOpenOut.getAbsolutePath()
				+ "がありません"
			);
			return;
		}
		
		// .out ファイルを読み取る
		OUTFileData outFileData = OUTFileDataUtil.readOutFile( fileOpenOut, landReport );
		if ( outFileData == null ) {
			ErrorLog.println(
			"DMPatchJgdTransform0Action::process03 null outFileData" );
			return;
		}
		
		// .out の「補正量の区分」が「水平成分」ではない場合、報告して中断する
		int correctionCategory = outFileData.getCorrectionCategory();
		// Only category 0, the horizontal component, is accepted, because only x and y are shifted
		// later; any other value stops the run.
		if ( correctionCategory != 0 ) {
			landReport.report( Reportable.WARNING, 
				fileOpenOut.getAbsolutePath()
				+ " 補正区分は水平成分ではありません"
			);
			return;
		}

		// ファイルから、四角形の範囲オブジェクトを作る
		RectGridXY rectGridXy =
			OUTFileDataUtil.createRectGridXy(
				outFileData, this.dmPatchJgdTransform0Dialog.getGridSize(), landReport );
		// A null grid is reported as a likely mismatch between the dialog's grid spacing and the
		// point spacing in the .out file.
		if ( rectGridXy == null ) {
			landReport.report( Reportable.WARNING, 
				"ダイアログで指定されたグリッドの間隔と、.outファイルの点の間隔が異なるかもしれません" );
			ErrorLog.println(
				"DMPatchJgdTransform0Action::process03 null rectGridXy" );
			return;
		}
		appMediator.showReportLastRow();
		
		// 次の処理に移る
		process04(rectGridXy, checkInfo0, checkInfo, bound3d);
	}

	/** ダイアログから必要な引数を取得し、メソッドのパラメータに変換(その3) */
	public void process04(
		RectGridXY rectGridXy,
		CheckInfo checkInfo0, CheckInfo checkInfo, Rect3d bound3d
	) {
		
		// A false value selects folder mode, where each matching file in the input folder is
		// converted into the output folder under the same name; true converts one file to one
		// named output path.
		if ( ! dmPatchJgdTransform0Dialog.isFileOrFolderFile() ) {
			// フォルダの場合、
			
			// フォルダの入力と出力チェック
			// フォルダの入力
			String stringOpenDm = dmPatchJgdTransform0Dialog.getOpenDm();
			if ( stringOpenDm == null || stringOpenDm.length() == 0 ) {
				appMediator.showWarningDialog( "入力フォルダが指定されていません" );
				return;
			}
			File directoryInput = new File( stringOpenDm );
			if ( ! directoryInput.exists() ) {
				appMediator.showWarningDialog( "フォルダ[" + stringOpenDm + "]がありません" );
				return;
			}
			if ( ! directoryInput.isDirectory() ) {
				appMediator.showWarningDialog( "フォルダ[" + stringOpenDm + "]はフォルダではありません" );
				return;
			}
			// listFiles returns null on an I/O error, so null and an empty folder are both treated
			// as having no files.
			File[] fileArrayInput = directoryInput.listFiles();
			if ( fileArrayInput == null || fileArrayInput.length == 0 ) {
				appMediator.showWarningDialog( "フォルダ[" + stringOpenDm + "]にファイルがありません" );
				return;
			}
			
			// フォルダの出力
			String stringSaveDm = dmPatchJgdTransform0Dialog.getSaveDm();
			if ( stringSaveDm == null || stringSaveDm.length() == 0 ) {
				appMediator.showWarningDialog( "出力フォルダが指定されていません" );
				return;
			}
			File directoryOutput = new File( stringSaveDm );
			if ( ! directoryOutput.exists() ) {
				appMediator.showWarningDialog( "フォルダ[" + stringSaveDm + "]がありません" );
				return;
			}
			if ( ! directoryOutput.isDirectory() ) {
				appMediator.showWarningDialog( "フォルダ[" + stringSaveDm + "]はフォルダではありません" );
				return;
			}

			// 入力フォルダと出力フォルダを報告
			landReport.report( Reportable.REPORT, "入力フォルダ " + directoryInput.getAbsolutePath() );
			landReport.report( Reportable.REPORT, "出力フォルダ " + directoryOutput.getAbsolutePath() );

			// 拡張子
			String extension = "dm";
			// If both extension options are set, kih wins because it is checked last; if neither
			// is set, dm is used.
			if ( dmPatchJgdTransform0Dialog.isExtensionDm() ) {
				extension = "dm";
			}
			if ( dmPatchJgdTransform0Dialog.isExtensionKih() ) {
				extension = "kih";
			}
			// dmかkihのファイルだけ、ArrayListに追加
			ArrayList<File> fileArraylistInput = new ArrayList<File>( fileArrayInput.length );
			for ( int i = 0; i < fileArrayInput.length; i ++ ) {
				// Only entries whose name has the chosen extension are kept, as decided by
				// StringUtil.isSameExtension.
				if ( StringUtil.isSameExtension(
					fileArrayInput[ i ].getName(), extension ) ) {
					fileArraylistInput.add( fileArrayInput[ i ] );
				}
			}
			// 読み取るファイルがない時
			if ( fileArraylistInput.isEmpty() ) {
				appMediator.showWarningDialog(
					"フォルダ[" + stringOpenDm + "]に" +
					"は拡張子" + extension + "のファイルがありません" );
				return;
			}
			
			// 残ったファイルを、ファイルの配列にコピー
			Object[] objectArrayRemain = fileArraylistInput.toArray();
			File[] fileArrayRemain = new File[ objectArrayRemain.length ];
			System.arraycopy(
				objectArrayRemain, 0, fileArrayRemain, 0, objectArrayRemain.length );

			// Each file is converted on its own; a failure in process05 only returns for that file
			// and the loop goes on. The progress text becomes, for example, "2 / 5 a.dm" for the
			// second of five files.
			for ( int i = 0; i < fileArrayRemain.length; i ++ ) {
				// 進捗の表示を変える
				this.measureString0
					= "" + ( i + 1 ) + " / " + fileArrayRemain.length
					+ " " + fileArrayRemain[ i ].getName(); // ファイル名だけ表示

				// 読み取ったファイルから、変換したDMファイルを作る
				File fileOut = new File( directoryOutput, fileArrayRemain[ i ].getName() );
				process05(
					rectGridXy,
					fileArrayRemain[ i ],
					fileOut,
					checkInfo0
				);
			}
			
		} else {
			// ファイルの場合
			
			// ファイル指定の入力チェック
			String stringOpenDm = dmPatchJgdTransform0Dialog.getOpenDm();
			if ( stringOpenDm == null || stringOpenDm.length() == 0 ) {
				appMediator.showWarningDialog( "入力ファイルが指定されていません" );
				return;
			}
			File fileOpenDm = new File( stringOpenDm );
			if ( ! fileOpenDm.exists() ) {
				appMediator.showWarningDialog( "ファイル[" + stringOpenDm + "]がありません" );
				return;
			}
			if ( ! fileOpenDm.isFile() ) {
				appMediator.showWarningDialog( "ファイル[" + stringOpenDm + "]はファイルではありません" );
				return;
			}
			
			// ファイル指定の出力チェック
			String stringSaveDm = dmPatchJgdTransform0Dialog.getSaveDm();
			if ( stringSaveDm == null || stringSaveDm.length() == 0 ) {
				appMediator.showWarningDialog( "出力ファイルが指定されていません" );
				return;
			}
			// The output path is not checked for existence or type; it is passed on as the file to
			// write.
			File fileSave = new File( stringSaveDm );
			
			// 次の処理に移る
			this.process05( rectGridXy, fileOpenDm, fileSave, checkInfo0 );
		}
	}
	
	/** DM(PatchJGD)を変更して出力 */
	private void process05(
		RectGridXY rectGridXy,
		File fileOpenDm,
		File fileSave,
		CheckInfo checkInfo
	) {
		
		DMData checkerDmData = DMReadAction.createDmData(
			fileOpenDm, appMediator );
		// A null result ends this file with no further report here.
		if ( checkerDmData == null ) {
			return;
		}
		landReport.reportOpen( fileOpenDm );

		// DMDataの水平成分を、.outのグリッドをもとに変換する
		boolean ok = checkerDmData.transoformByPatchJGD_xy(
			rectGridXy, this.dmPatchJgdTransform0Dialog.isTransformForword() );
		// The boolean from the dialog selects forward correction when true and the reverse when
		// false. If the shift fails, the file is reported and nothing is written.
		if ( ! ok ) {
			landReport.report( Reportable.REPORT, fileOpenDm.getAbsolutePath() + " 水平成分 変換できません" );
			return;
		}
	
		// The four format flags are taken from the data object and passed unchanged to the writer,
		// so these layout choices follow the data rather than the dialog.
		boolean contourIs3DRecord = checkerDmData.getContourIs3DRecord();
		boolean pointHasCoordRecord = checkerDmData.getPointHasCoordRecord();
		boolean typicalPointZero = checkerDmData.getTypicalPointZero();
		boolean attributeValueSpace = checkerDmData.getAttributeValueSpace();
		DMWriter dmWriter = new DMWriter(
			checkerDmData,
			contourIs3DRecord, pointHasCoordRecord,
			typicalPointZero, attributeValueSpace
		);

		// setUp runs before writeDmFile.
		dmWriter.setUp();
		try {
			// 拡張属性を出すかどうかの判定
			boolean isSaveExtend = false;
			// Extended attributes are written (mode 1) only when the data came from an extended
			// DM; otherwise mode 0 is used.
			if ( checkerDmData.isFromExtendDm() ) {
				isSaveExtend = true;
			}
			
			// ライセンスがない場合は、一部のデータを改変して出力する
			boolean isSaveIxdefenTRI = ! hasLicense;

			// Without a license the last argument is true, which makes the writer alter part of
			// the data it outputs.
			boolean ok2 = dmWriter.writeDmFile(
					fileSave.getAbsolutePath(),
					isSaveExtend ? 1 : 0,
					landReport,
					isSaveIxdefenTRI
			);
			// On success the saved file is reported; on failure nothing further is reported here.
			if ( ok2 ) {	
				landReport.reportSave( fileSave );
			} else {
				return;
			}
		} catch ( IncorrectFormatException e ) {
			// Format and parsing exceptions are only printed to the console; the user is not told,
			// and in folder mode the loop continues.
			e.printStackTrace();
		} catch ( ParsingErrorException e ) {
			e.printStackTrace();
		} catch ( OutOfMemoryError e ) {
			// On running out of memory a garbage collection is requested, the stop is reported
			// with a separator and shown in a dialog; in folder mode the loop still moves on to
			// the next file.
			System.gc();
			landReport.report( Reportable.WARNING, "メモリ不足で処理を中断しました" );
			landReport.report( Reportable.SEPARATOR, null );
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
			return;
		}
	}

	/** 等高線の分類コードからブレークラインの分類コードに変更し、元の分類コードの下2桁を図形区分に入れる。 */
	private void processForContour( DMData checkerDmData, File fileOpenDm ) {
		// Polylines are changed in place in the array the data returns, so a later write of the
		// same data sees the new codes; a null array leaves everything unchanged.
		DMPolyline[] dmPolylineArray = checkerDmData.getDmPolylineArray();
		if ( dmPolylineArray == null ) {
			return;
		}
		int polylineCount = 0;
		for ( int index = 0; index < dmPolylineArray.length; index ++ ) {
			// 等高線の分類コードの場合、分類コードをブレークラインに変更して、
			// 元の分類コードの下2桁を図形区分に設定する。
			int classCode = dmPolylineArray[ index ].getClassCode();
			// Only codes 7101 to 7108 are rewritten; for example 7103 becomes 7521 with figure
			// kind 3, taken as 7103 % 100.
			switch ( classCode ) {
			case 7101:
			case 7102:
			case 7103:
			case 7104:
			case 7105:
			case 7106:
			case 7107:
			case 7108:
				dmPolylineArray[ index ].setClassCode( 7521 );
				int numericalValuesKind = classCode % 100;
				dmPolylineArray[ index ].setFigureKind( numericalValuesKind );
				polylineCount += 1;
				break;
			default:
				break;
			}
		}
		// The count is reported with comma grouping, even when it is zero.
		landReport.report( Reportable.ATTENTION, fileOpenDm.getAbsolutePath() + " 等高線の分類コードからブレークラインの分類コードに変更した要素数 = " + Fmt.insertComma( polylineCount ) );
	}
}
