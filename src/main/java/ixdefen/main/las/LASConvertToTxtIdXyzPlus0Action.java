/*
 * Converts LAS point clouds to comma-separated text. A design file becomes rows of ID,X,Y,Z,return
 * number, and a paired ground file becomes rows of ID,X,Y,Z, where each ground row reuses the ID
 * of the design point with exactly the same coordinates. The dialog supplies either four single
 * paths or four folders; in folder mode, design and ground files are paired by a lowercased name
 * prefix. For each pair, process10 loads the design points, writes them and fills a PointChecker;
 * process20 then streams the ground file through processLasPoint, which looks each point up in
 * that checker. Per-pair state lives in fields that process20 sets before reading and clears
 * afterwards.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LASファイル（フォルダ指定で複数可）をTXTファイルに変換する。<br>
 * 設計: ID,X,Y,Z,リターン番号 地盤: ID,X,Y,Z<br>
 */
public class LASConvertToTxtIdXyzPlus0Action extends WelraTroAction implements LASPointProcessable
{
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名<br>
	 */
	private static final String MENU_NAME = "LAS\u3092TXT\u306b\u5909\u63db(ID,X,Y,Z,\u30d1\u30eb\u30b9\u756a\u53f7)";

	/**
	 * カンマ<br>
	 */
	private static final char SEPARATOR_COMMA = ',';
	
	/**
	 * 小数点以下の桁数<br>
	 */
	private int decimal_place = 2;
	
	/**
	 * 地盤照合用のチェッカー<br>
	 */
	private PointChecker pointChecker;
	
	/**
	 * 地盤ファイルの名前<br>
	 */
	private String fileNameGround;

	/**
	 * 地盤用プリントストリーム<br>
	 */
	private PrintStream printStream = null;
	
	/**
	 * 地盤用カウント<br>
	 */
	private int count = 0;
	
	/**
	 * Bounding box of the ground points actually written. process20 creates it, writeGroundPoint
	 * expands it for each matched point, and it supplies the box and label point for the confirm
	 * entry.
	 */
	private Rect3d rect3d = null;
	
	/**
	 * ダイアログ<br>
	 */
	private LASConvertToTxtIdXyzPlus0Dialog lasConvertToTxtIdXyzPlus0Dialog;
	
	/**
	 * LASファイル変換のアクションです。<br>
	 * @param isTargetDrawable 点群が必要かどうか。
	 * @param appMediator アプリの機能
	 */
	public LASConvertToTxtIdXyzPlus0Action(boolean isTargetDrawable, AppMediator appMediator)
	{
		// Passes the menu name and the point-cloud flag up to the base action; the dialog is
		// created lazily on first use.
		super(MENU_NAME, isTargetDrawable, appMediator);
	}
	
	/**
	 * Sets the inherited hasLicense flag to true when either the option check or
	 * AppOpt.isLicenseOK passes. It only ever sets the flag and never clears it, so a true value
	 * from an earlier call stays.
	 */
	private void processCheckLicense()
	{
		if (OptOpt.option_sairs_co_jp_20220519() == true)
		{
			hasLicense = true;
		}
		// ライセンスあり
		if (AppOpt.isLicenseOK() == true)
		{
			hasLicense = true;
		}
	}
	
	/**
	 * アクションを実行する。<br>
	 * @return true/正常 false/メインロジックを実行しない
	 */
	@Override
	public boolean processDialog()
	{
		// The license check must run first, because hasLicense decides whether the warning below
		// appears and whether process10 and writeGroundPoint zero Z values.
		this.processCheckLicense();
		if (this.hasLicense == false)
		{
			String title = MENU_NAME;
			// ライセンスが設定されていないので、一部のデータを改変します
			String text = "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u3092\u6539\u5909\u3057\u307e\u3059";
			// Declining the confirmation returns false, so the main logic does not run; accepting
			// continues and produces altered output.
			boolean ret_b = this.appMediator.showConfirmDialog(title, text);
			if (ret_b == false)
			{
				return false;
			}
		}
		
		String generatorClassName = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is built, packed and centered only once and reused afterwards; later calls
		// just re-run initialize so its fields reflect the current settings.
		if (lasConvertToTxtIdXyzPlus0Dialog == null)
		{
			lasConvertToTxtIdXyzPlus0Dialog
			= new LASConvertToTxtIdXyzPlus0Dialog(MENU_NAME, generatorClassName, null, this.appMediator);
			lasConvertToTxtIdXyzPlus0Dialog.initialize();
			lasConvertToTxtIdXyzPlus0Dialog.pack();
			lasConvertToTxtIdXyzPlus0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasConvertToTxtIdXyzPlus0Dialog.initialize();
		}
		lasConvertToTxtIdXyzPlus0Dialog.setVisible(true);
		// The result mirrors whether the user closed the dialog with OK; any other way of closing
		// it returns false and skips the conversion.
		boolean ret_b = lasConvertToTxtIdXyzPlus0Dialog.isOK();
		if (ret_b == false)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * アクションを実行する。<br>
	 * ダイアログを表示せずに情報を設定する。
	 */
	public void processDialogForBatch(File fileCheckLas, Reportable landReport)
	{
		// Prepares the same dialog without showing it, so the conversion can run unattended. On
		// first use fileCheckLas goes to the dialog constructor; on later calls it goes to
		// updateIni, so settings are reloaded from it before initialize.
		this.processCheckLicense();
		String generatorClassName = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		// 起動時以外は、前回の情報から再設定する。
		if (lasConvertToTxtIdXyzPlus0Dialog == null)
		{
			lasConvertToTxtIdXyzPlus0Dialog
			= new LASConvertToTxtIdXyzPlus0Dialog(MENU_NAME, generatorClassName, fileCheckLas, this.appMediator);
			lasConvertToTxtIdXyzPlus0Dialog.initialize();
			lasConvertToTxtIdXyzPlus0Dialog.pack();
			lasConvertToTxtIdXyzPlus0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasConvertToTxtIdXyzPlus0Dialog.updateIni(true, fileCheckLas);
			lasConvertToTxtIdXyzPlus0Dialog.initialize();
		}
	}
	
	/**
	 * 変換処理を実行します。<br>
	 * @param checkedInfo 検証された情報を格納します。
	 * @param confirmInfo 確認の情報を格納します。
	 * @param validRect3d ３次元矩形
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d validRect3d)
	{
		// Problems during conversion are reported rather than returned, so the result is true
		// whatever happened.
		this.process01(checkedInfo, confirmInfo, validRect3d);
		return true;
	}
	
	/**
	 * このクラスのロジックです。終了後に作業用の情報をクリアーします。
	 * @param checkedInfo 検証された情報を格納します。
	 * @param confirmInfo 確認の対象を格納します。
	 * @param validRect3d ３次元矩形
	 */
	public void process01(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d validRect3d)
	{
		// The finally block drops the per-run references even if conversion throws, so a later run
		// starts without this run's checker, stream or bounds.
		try
		{
			this.process02(checkedInfo, confirmInfo, validRect3d);
		}
		finally
		{
			// メモリーをクリアーする
			this.pointChecker = null;
			this.printStream = null;
			this.rect3d = null;
		}
	}

	/**
	 * Reads the decimal-place count before any output is written, because Fmt.fmt uses it for
	 * every coordinate in both the design and ground files. The value is also logged to the
	 * report.
	 */
	public void process02(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d validRect3d)
	{
		// 小数点以下の桁数
		this.decimal_place = this.lasConvertToTxtIdXyzPlus0Dialog.getDecimalPlace();
		// 小数点以下の桁数 = n
		String text = "\u5c0f\u6570\u70b9\u4ee5\u4e0b\u306e\u6841\u6570";
		String line = text + " = " + this.decimal_place;
		this.landReport.report(Reportable.REPORT, line);
		
		this.process03(checkedInfo, confirmInfo, validRect3d);
	}
	
	/**
	 * ファイルかフォルダかの指定に従って変換する。
	 */
	public void process03(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d validRect3d)
	{
		// File mode needs all four paths (design in, ground in, design out, ground out). Any blank
		// or missing input stops with a warning before anything is written.
		boolean isFile = this.lasConvertToTxtIdXyzPlus0Dialog.isFileOrFolderFile();
		if (isFile == true)
		{
			// ファイル選択用
			// 選択された入力の設計ファイル
			String openLasOriginal = this.lasConvertToTxtIdXyzPlus0Dialog.getOpenLasOriginal();
			if (openLasOriginal == null || openLasOriginal.length() == 0)
			{
				// 入力ファイルが指定されていません
				this.landReport.report(Reportable.WARNING, "\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			File fileOpenLasOriginal = new File(openLasOriginal);
			if (fileOpenLasOriginal.exists() == false)
			{
				// がありません
				this.landReport.report(Reportable.WARNING, fileOpenLasOriginal.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			
			// 選択された入力の地盤ファイル
			String openLasGround = this.lasConvertToTxtIdXyzPlus0Dialog.getOpenLasGround();
			if (openLasGround == null || openLasGround.length() == 0)
			{
				// 入力ファイルが指定されていません
				this.landReport.report(Reportable.WARNING, "\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			File fileOpenLasGround = new File(openLasGround);
			if (fileOpenLasGround.exists() == false)
			{
				// がありません
				this.landReport.report(Reportable.WARNING, fileOpenLasGround.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			
			// 選択された出力の設計ファイル
			String saveTxtOriginal = this.lasConvertToTxtIdXyzPlus0Dialog.getSaveTxtOriginal();
			if (saveTxtOriginal == null || saveTxtOriginal.length() == 0)
			{
				// 出力ファイルが指定されていません
				this.landReport.report(Reportable.WARNING, "\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			// The whole output path, directories included, is lowercased. .txt is appended when
			// StringUtil.isSameExtension does not accept the name as txt, so an entry such as
			// Design becomes design.txt.
			String pathSaveTxtOriginal = saveTxtOriginal.toLowerCase();
			if (StringUtil.isSameExtension(pathSaveTxtOriginal, "txt") == false)
			{
				pathSaveTxtOriginal = pathSaveTxtOriginal + ".txt";
			}
			File fileSaveTxtOriginal = new File(pathSaveTxtOriginal);
			
			// 選択された出力の地盤ファイル
			String saveTxtGround = this.lasConvertToTxtIdXyzPlus0Dialog.getSaveTxtGround();
			if (saveTxtGround == null || saveTxtGround.length() == 0)
			{
				// 出力ファイルが指定されていません
				this.landReport.report(Reportable.WARNING, "\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			String pathSaveTxtGround = saveTxtGround.toLowerCase();
			if (StringUtil.isSameExtension(pathSaveTxtGround, "txt") == false)
			{
				pathSaveTxtGround = pathSaveTxtGround + ".txt";
			}
			File fileSaveTxtGround = new File(pathSaveTxtGround);
			
			// Progress text for the single-file case is just the design file name.
			this.measureString0 = fileOpenLasOriginal.getName();
			this.process04(fileOpenLasOriginal, fileOpenLasGround,
					fileSaveTxtOriginal, fileSaveTxtGround,
					checkedInfo, confirmInfo, validRect3d);
			return;
		}
		
		// フォルダ選択用
		// 選択された入力の設計フォルダ
		String stringLasOriginal = this.lasConvertToTxtIdXyzPlus0Dialog.getOpenLasOriginal();
		if (stringLasOriginal == null || stringLasOriginal.length() == 0)
		{
			// 入力フォルダが指定されていません
			this.landReport.report(Reportable.WARNING, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		File fileLasOriginal = new File(stringLasOriginal);
		if (fileLasOriginal.exists() == false)
		{
			// フォルダがありません
			String text = " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093";
			String line = fileLasOriginal + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		if (fileLasOriginal.isDirectory() == false)
		{
			// フォルダではありません
			String text = " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093";
			String line = fileLasOriginal + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		File [] filesOriginal = LASFileUtil.listupLasFiles(fileLasOriginal, this.landReport);
		if (filesOriginal == null || filesOriginal.length == 0)
		{
			// フォルダに.lasファイルがありません
			String text = " \u30d5\u30a9\u30eb\u30c0\u306b.las\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093";
			String line = fileLasOriginal + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		// 入力フォルダ
		String text = "\u5165\u529b\u30d5\u30a9\u30eb\u30c0";
		String line = text + " " + fileLasOriginal.getAbsolutePath();
		this.landReport.report(Reportable.REPORT, line);
		
		// 選択された入力の地盤フォルダ
		String stringLasGround = this.lasConvertToTxtIdXyzPlus0Dialog.getOpenLasGround();
		if (stringLasGround == null || stringLasGround.length() == 0)
		{
			// 入力フォルダが指定されていません
			this.landReport.report(Reportable.WARNING, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		File fileLasGround = new File(stringLasGround);
		if (fileLasGround.exists() == false)
		{
			// フォルダがありません
			text = " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093";
			line = fileLasGround + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		if (fileLasGround.isDirectory() == false)
		{
			// フォルダではありません
			text = " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093";
			line = fileLasGround + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		File [] filesGround = LASFileUtil.listupLasFiles(fileLasGround, this.landReport);
		if (filesGround == null || filesGround.length == 0)
		{
			// フォルダに.lasファイルがありません
			text = " \u30d5\u30a9\u30eb\u30c0\u306b.las\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093";
			line = fileLasGround + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		// 入力フォルダ
		text = "\u5165\u529b\u30d5\u30a9\u30eb\u30c0";
		line = text + " " + fileLasGround.getAbsolutePath();
		this.landReport.report(Reportable.REPORT, line);
		
		// 選択された出力の設計フォルダ
		String stringSaveTxtOriginal = this.lasConvertToTxtIdXyzPlus0Dialog.getSaveTxtOriginal();
		if (stringSaveTxtOriginal == null || stringSaveTxtOriginal.length() == 0)
		{
			// 出力フォルダが指定されていません
			this.landReport.report(Reportable.WARNING, "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		// Output folders are not created here; they must already exist.
		File fileSaveTxtOriginal = new File(stringSaveTxtOriginal);
		if (fileSaveTxtOriginal.exists() == false)
		{
			// フォルダがありません
			text = " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093";
			line = stringSaveTxtOriginal + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		if (fileSaveTxtOriginal.isDirectory() == false)
		{
			// フォルダではありません
			text = " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093";
			line = stringSaveTxtOriginal + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		// 出力フォルダ
		text = "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0";
		line = text + " " + fileSaveTxtOriginal.getAbsolutePath();
		this.landReport.report(Reportable.REPORT, line);
		
		// 選択された出力の地盤フォルダ
		String stringSaveTxtGround = this.lasConvertToTxtIdXyzPlus0Dialog.getSaveTxtGround();
		if (stringSaveTxtGround == null || stringSaveTxtGround.length() == 0)
		{
			// 出力フォルダが指定されていません
			this.landReport.report(Reportable.WARNING, "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		File fileSaveTxtGround = new File(stringSaveTxtGround);
		if (fileSaveTxtGround.exists() == false)
		{
			// フォルダがありません
			text = " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093";
			line = stringSaveTxtGround + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		if (fileSaveTxtGround.isDirectory() == false)
		{
			// フォルダではありません
			text = " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093";
			line = stringSaveTxtGround + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		// 出力フォルダ
		text = "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0";
		line = text + " " + fileSaveTxtGround.getAbsolutePath();
		this.landReport.report(Reportable.REPORT, line);
		
		// 同名の設計、地盤はペアにして処理する。
		for (int i1 = 0; i1 < filesOriginal.length; i1++)
		{
			// 進捗表示
			this.measureString0 = (i1 + 1) + " / " + filesOriginal.length + " " + filesOriginal[i1].getName();
			
			boolean exist_ground_b = false;
			String title_original = StringUtil.getBodyNameBeforeUnderBar(filesOriginal[i1].getName()).toLowerCase();
			File fileSaveTxtOriginalAny = new File(fileSaveTxtOriginal, title_original + "_org.txt");
			// Every ground file with the same prefix triggers its own process04 call. With two
			// matches, the design file is read and its _org.txt written twice, and both matches
			// write to the same _grd.txt name.
			for (int i2 = 0; i2 < filesGround.length; i2++)
			{
				String title_ground = StringUtil.getBodyNameBeforeUnderBar(filesGround[i2].getName()).toLowerCase();
				if (title_ground.compareToIgnoreCase(title_original) != 0)
				{
					continue;
				}
				
				exist_ground_b = true;
				File fileSaveTxtGroundAny= new File(fileSaveTxtGround, title_ground + "_grd.txt");
				
				this.process04(filesOriginal[i1], filesGround[i2],
						fileSaveTxtOriginalAny, fileSaveTxtGroundAny, 
						checkedInfo, confirmInfo, validRect3d);
			}
			// Without a matching ground file, the design file is still converted; the ground paths
			// are passed as null so process04 skips the ground step.
			if (exist_ground_b == false)
			{
				// に対応するグラウンドのファイルが特定できません
				String text_local = " \u306b\u5bfe\u5fdc\u3059\u308b\u30b0\u30e9\u30a6\u30f3\u30c9\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u7279\u5b9a\u3067\u304d\u307e\u305b\u3093";
				line = filesOriginal[i1].getAbsolutePath() + text_local;
				this.landReport.report(Reportable.WARNING, line);
				
				this.process04(filesOriginal[i1], null,
						fileSaveTxtOriginalAny, null, 
						checkedInfo, confirmInfo, validRect3d);
			}
		}
	}

	/**
	 * 設計と地盤のペアを次の処理へなげる
	 */
	public void process04(File fileOpenLasOriginal, File fileOpenLasGround,
			File fileSaveTxtOriginal, File fileSaveTxtGround, 
			CheckInfo checkedInfo, CheckInfo confirmInfo, 
			Rect3d validRect3d)
	{
		// Logs the paths through Chk.wrt; the ground paths are logged only when a ground file was
		// paired.
		String key = "LASConvertToTxtIdXyzPlus0Action::process04 fileOpenLasOriginal = "
		+ fileOpenLasOriginal.getAbsolutePath();
		Chk.wrt(key);
		if (fileOpenLasGround != null)
		{
			key = "LASConvertToTxtIdXyzPlus0Action::process04 fileOpenLasGround = "
			+ fileOpenLasGround.getAbsolutePath();
			Chk.wrt(key);
		}
		key = "LASConvertToTxtIdXyzPlus0Action::process04 fileSaveTxtOriginal = "
		+ fileSaveTxtOriginal.getAbsolutePath();
		Chk.wrt(key);
		if (fileOpenLasGround != null)
		{
			key = "LASConvertToTxtIdXyzPlus0Action::process04 fileSaveTxtGround = "
			+ fileSaveTxtGround.getAbsolutePath();
			Chk.wrt(key);
		}
		
		// 設計用の処理
		// ID,X,Y,Z,リターン番号
		PointChecker pointChecker = this.process10(
				fileOpenLasOriginal, fileSaveTxtOriginal, checkedInfo, confirmInfo);
		// Memory status is refreshed after each heavy step, since the design point array and the
		// checker stay alive across it.
		this.appMediator.updateMemoryStatus();
		
		// 地盤用の処理
		// ※ 対応する地盤がない場合は null となる。
		if (fileOpenLasGround != null && fileSaveTxtGround != null && pointChecker != null)
		{
			// Runs only when a ground input and output were given and process10 returned a
			// checker. process10 returns null when the design LAS yielded no point array, and that
			// also skips the ground file.
			this.process20(
					fileOpenLasGround, pointChecker, fileSaveTxtGround, checkedInfo, confirmInfo);
			this.appMediator.updateMemoryStatus();
		}
	}
	
	/**
	 * LASファイルをTXTファイルに保存します。
	 * @param fileOpenLasOriginal 読込設計LASファイル
	 * @param fileSaveTxtOriginal 保存設計TXTファイル
	 * @return 比較用チェッカー
	 */
	public PointChecker process10(File fileOpenLasOriginal,
			File fileSaveTxtOriginal, CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		// The whole design file is loaded into an array, because every point must be kept for
		// lookups during the ground pass.
		boolean isReverse = false;
		LandFrame landFrame = this.appMediator.getLandFrame();
		LASPoint [] lasOriginalPoint = LASReaderUtil.readLasFile(
				fileOpenLasOriginal, null, this.landReport, isReverse, landFrame).getLasPoint();
		// A null point array is written to the error log and null is returned, which process04
		// treats as having no checker.
		if (lasOriginalPoint == null)
		{
			String text = "LASConvertToTxtIdXyzPlus0Action::process10 null lasPoint for "
			+ fileOpenLasOriginal.getAbsolutePath();
			ErrorLog.println(text);
			return null;
		}
		
		// The checker is sized from the 2D extent of all design points and their count before any
		// point is added.
		Rect2d origin_rect2d = new Rect2d();
		origin_rect2d.expand(lasOriginalPoint);
		PointChecker pointChecker = new PointChecker(origin_rect2d, lasOriginalPoint.length);
		PrintStream printStream2 = null;
		try
		{
			FileOutputStream fos = new FileOutputStream(fileSaveTxtOriginal);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			printStream2 = new PrintStream(bos);
			// plusMin and plusMax start at opposite extremes, so the first return number sets
			// both; they are only logged. With no points they stay at MAX_VALUE and MIN_VALUE.
			int plusMin = Integer.MAX_VALUE;
			int plusMax = Integer.MIN_VALUE;
			// Base-action progress counters: the total is the point count, and the current value
			// is the zero-based index.
			this.measureCountAll = lasOriginalPoint.length;
			for (int i1 = 0; i1 < lasOriginalPoint.length; i1++)
			{
				this.measureCountCurrent = i1;
				// ID
				int number = i1 + 1;
				// IDs are 1-based and follow the order of points in the file, so the first point
				// gets 1.
				String one = Integer.toString(number);
				// X
				String line = Fmt.fmt(lasOriginalPoint[i1].x, this.decimal_place);
				one = one + SEPARATOR_COMMA + line;
				// Y
				line = Fmt.fmt(lasOriginalPoint[i1].y, this.decimal_place);
				one = one + SEPARATOR_COMMA + line;
				// Z
				line = Fmt.fmt(lasOriginalPoint[i1].z, this.decimal_place);
				// Without a license, indices 0, 10, 20 and so on (IDs 1, 11, 21) have Z written as
				// zero. X, Y and the in-memory point are unchanged, so the checker still holds the
				// real Z.
				if (this.hasLicense == false)
				{
					if (i1 % 10 == 0)
					{
						// ライセンスなしの場合、10点に1点のZを0にする
						line = Fmt.fmt(0.0, this.decimal_place);
					}
				}
				one = one + SEPARATOR_COMMA + line;
				// リターン番号
				int pointSourceID = lasOriginalPoint[i1].getReturnNumber();
				if (pointSourceID < plusMin)
				{
					plusMin = pointSourceID;
				}
				if (pointSourceID > plusMax)
				{
					plusMax = pointSourceID;
				}
				one = one + SEPARATOR_COMMA + pointSourceID;
				printStream2.println(one);
				
				// 地盤の点からIDを引けるようにする
				Integer integer = new Integer(number);
				// Stores the ID on the point itself, and the point is added to the checker as its
				// source object; writeGroundPoint later reads this ID back from a matched point's
				// source.
				lasOriginalPoint[i1].setTemporary(integer);
				pointChecker.addPoint(lasOriginalPoint[i1].x, lasOriginalPoint[i1].y, lasOriginalPoint[i1].z,
						lasOriginalPoint[i1], true);
			}
			// Closing flushes the buffered stream before the save report, which carries the point
			// count with comma grouping.
			printStream2.close();
			this.landReport.reportSave(fileSaveTxtOriginal, "\u70b9\u6570=" + Fmt.insertComma(lasOriginalPoint.length));
			String key = "LASConvertToTxtIdXyzPlus0Action::process10 plusMin = " + plusMin;
			Chk.wrt(key);
			key = "LASConvertToTxtIdXyzPlus0Action::process10 plusMax = " + plusMax;
			Chk.wrt(key);
		}
		catch (FileNotFoundException e)
		{
			// を保存のため開くことができません
			String text = "\u3092\u4fdd\u5b58\u306e\u305f\u3081\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093";
			String line = fileSaveTxtOriginal.getAbsolutePath() + text;
			this.landReport.report(Reportable.WARNING, line);
		}
		
		// The bounding box and label point for this design file are added to checkedInfo under the
		// incremented consecutiveChecked number. This happens even when the output file could not
		// be opened.
		Rect3d rect3d = new Rect3d();
		rect3d.expand(lasOriginalPoint);
		Polyline3d polylineOriginal = rect3d.createPolyline3dBox1();
		Point3d pointTextOriginal = rect3d.createPoint3d();
		this.consecutiveChecked++;
		checkedInfo.addInfo(consecutiveChecked,
				fileOpenLasOriginal.getAbsolutePath() + " \u70b9\u6570=" + Fmt.insertComma(lasOriginalPoint.length),
				polylineOriginal, pointTextOriginal, polylineOriginal);
		
		// The caller uses this checker for the ground pass; it holds every design point added in
		// the loop above.
		return pointChecker;
	}
	
	/**
	 * 地盤のLASファイルをTXTファイルに保存します。<br>
	 * @param fileOpenLasGround 読込地盤LASファイル
	 * @param pointChecker 比較用チェッカー
	 * @param fileSaveTxtGround 保存地盤TXTファイル
	 */
	public void process20(File fileOpenLasGround,
			PointChecker pointChecker, File fileSaveTxtGround,
			CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		// countGround keeps the count past the finally block, which resets this.count to 0 before
		// the save report.
		PrintStream printStream3 = null;
		int countGround = 0;
		try
		{
			FileOutputStream fos = new FileOutputStream(fileSaveTxtGround);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			printStream3 = new PrintStream(bos);
			// These fields are set before reading because LASReader calls back processLasPoint,
			// which receives only the point and takes the checker, stream and bounds from these
			// fields.
			this.pointChecker = pointChecker;
			this.fileNameGround = fileOpenLasGround.getName();
			this.printStream = printStream3;
			this.count = 0;
			this.rect3d = new Rect3d();
			// The ground file is streamed point by point through the callback, not loaded as an
			// array like the design file.
			LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(this);
			LandFrame landFrame = this.appMediator.getLandFrame();
			boolean canRead = lasReader.readLasFile(fileOpenLasGround, null, landReport, false, landFrame);
			// A failed read logs to the error log and returns; the finally block still clears the
			// fields.
			if (canRead == false)
			{
				String text = "LASConvertToTxtIdXyzPlus0Action::process20 fail readLasFile";
				ErrorLog.println(text);
				return;
			}
			String line = Fmt.insertComma(this.count);
			String text = "LASConvertToTxtIdXyzPlus0Action::process20 this.count_private = " + line;
			Chk.wrt(text);
			// The confirm entry uses the bounds of written ground points only and the incremented
			// consecutiveConfirm number.
			Polyline3d polylineOriginal = this.rect3d.createPolyline3dBox1();
			Point3d pointTextGround = this.rect3d.createPoint3d();
			this.consecutiveConfirm++;
			confirmInfo.addInfo(this.consecutiveConfirm,
					fileOpenLasGround.getAbsolutePath() + " \u70b9\u6570=" + Fmt.insertComma(this.count),
					polylineOriginal, pointTextGround, polylineOriginal);
			countGround = this.count;
		}
		catch (FileNotFoundException e)
		{
			// を保存のため開くことができません
			String text = "\u3092\u4fdd\u5b58\u306e\u305f\u3081\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093";
			String line = fileSaveTxtGround.getAbsolutePath() + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		finally
		{
			// Clears the shared state on every path, so the next pair starts with fresh fields and
			// a zero count.
			this.pointChecker = null;
			this.fileNameGround = null;
			this.printStream = null;
			this.count = 0;
			this.rect3d = null;
		}
		
		// Reached only on success, since both the failed-read and file-not-found paths return
		// early.
		this.landReport.reportSave(fileSaveTxtGround,
				"\u70b9\u6570=" + Fmt.insertComma(countGround));
		this.appMediator.showReportLastRow();
		printStream3.close();
	}
	
	/**
	 * Callback from LASReader for each ground point; it relies on the fields that process20 set
	 * before reading.
	 */
	@Override
	public void processLasPoint(LASPoint lasGroundPoint)
	{
		this.writeGroundPoint(lasGroundPoint, this.pointChecker, this.printStream);
	}

	/**
	 * チェッカーに一致する座標があるかを調べ、あれば出力
	 * @param lasGroundPoint グランドのLAS点
	 * @param pointChecker チェッカー
	 * @param printStream プリントストリーム
	 */
	private void writeGroundPoint(LASPoint lasGroundPoint, PointChecker pointChecker, PrintStream printStream)
	{
		// Looks up a design point with exactly the same X, Y and Z. A ground point with no match
		// gets a warning and no row, so every ground ID written is the ID of some design point.
		Point3s pointFound = pointChecker.searchPointExact(
				lasGroundPoint.x, lasGroundPoint.y, lasGroundPoint.z, null);
		// 見つからない場合
		if (pointFound == null)
		{
			Chk.wrt("LASConvertToTxtIdXyzPlus0Action::process21 no same xyz point");
			// 同じXYZ座標のオリジナルのポイントがありません
			String text = " \u540c\u3058XYZ\u5ea7\u6a19\u306e\u30aa\u30ea\u30b8\u30ca\u30eb\u306e\u30dd\u30a4\u30f3\u30c8\u304c\u3042\u308a\u307e\u305b\u3093";
			String line = fileNameGround + text;
			this.landReport.report(Reportable.WARNING, line);
			return;
		}
		else
		{
			// 座標が一致する地盤の点
			// ID
			String one = Integer.toString(
					((Integer)(((LASPoint)(pointFound.getSource())).getTemporary())).intValue());
			// X
			String line = Fmt.fmt(lasGroundPoint.x, this.decimal_place);
			one += SEPARATOR_COMMA + line;
			// Y
			line = Fmt.fmt(lasGroundPoint.y, this.decimal_place);
			one += SEPARATOR_COMMA + line;
			// Z
			line = Fmt.fmt(lasGroundPoint.z, this.decimal_place);
			// Without a license, Z is zeroed when the number of rows written so far is a multiple
			// of ten, so the 1st, 11th and 21st written ground rows get zero. Unmatched points do
			// not advance this count.
			if (this.hasLicense == false)
			{
				if (count % 10 == 0)
				{
					// ライセンスなしの場合、10点に1点のZを0にする
					line = Fmt.fmt(0.0, this.decimal_place);
				}
			}
			one += SEPARATOR_COMMA + line;
			printStream.println(one);
			// count serves both as the row total that process20 reports and as the counter for the
			// zeroing rule; the bounds grow only from written points.
			count++;
			this.rect3d.expand(lasGroundPoint);
		}
	}
}
