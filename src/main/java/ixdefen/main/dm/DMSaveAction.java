/*
 * Saves every loaded DM data set back to disk from a menu action, on a background thread.
 * actionPerformed checks that data exists and the license allows saving, fills the reused
 * DMSaveDialog from the loaded files, and starts spawn only if the user confirms. process0 wraps
 * process1 with the wait cursor, memory reporting and error handling. process1 first renames the
 * target files to backups, then calls process2 per file, which either writes the file directly or
 * cuts it into four quarter-sheet files; process3 does the actual write. The dialog's options are
 * read on the worker thread after the dialog has closed.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.util.AppOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DMSaveAction extends AbstractAction
{
	private static final	long	serialVersionUID	= 1L;

	private static final	String	MENU_NAME = "すべて上書き保存";

	/**
	 * Created on first use and kept, so later invocations reuse it with fresh choices from
	 * initialize.
	 */
	private	DMSaveDialog		dmSaveDialog;

	private	AppMediator			appMediator;

	/**
	 * @param	mediator
	 */
	public DMSaveAction(final AppMediator mediator)
	{
		super(MENU_NAME + "...");

		appMediator = mediator;
	}

	public void actionPerformed(final ActionEvent e)
	{
		// Each guard below shows a warning and returns before any dialog opens.
		ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
		if (dmMediatorList == null || dmMediatorList.size() == 0)
		{
			this.appMediator.showWarningDialog(MENU_NAME,"DMデータがありません");
			return;
		}

		if (!AppOpt.isLicenseOK())
		{
			this.appMediator.showWarningDialog(MENU_NAME,
											   "ライセンスが設定されていないので、この機能は使えません");
			return;
		}
		if (AppOpt.isOptCheck())
		{
			this.appMediator.showWarningDialog(MENU_NAME,
											   "ライセンスはチェック版ですのでこの機能は使えません");
			return;
		}

		/**
		 *	1-1.	ダイアログに選択肢をセット.
		 */
		boolean hasNormalDmData 	= false;
		boolean hasExtendDmData 	= false;
		boolean hasFileNameMapTin 	= false;
		// Sets the three dialog flags from all loaded files: one file name starting with "Map" is
		// enough for the MapTin flag, and mixed sources set both the normal and extended flags.
		int size = dmMediatorList.size();
		for (int cc = 0 ; cc < size; ++cc)
		{
			DMMediator mediator = (DMMediator)dmMediatorList.get(cc);
			File f = mediator.getOpenFile();
			// getOpenFile is dereferenced directly, so every mediator is expected to carry its
			// open file.
			String name = f.getName();
			if (name.indexOf("Map") == 0)
			{
				hasFileNameMapTin = true;
			}
			DMData dmData = mediator.getDmData();
			if (dmData.isFromExtendDm())
			{
				hasExtendDmData = true;
			}
			else
			{
				hasNormalDmData = true;
			}
		}

		/**
		 *	2-1.	ダイアログの準備.
		 */
		LandFrame mainFrame = this.appMediator.getLandFrame();
		if (this.dmSaveDialog == null)
		{
			this.dmSaveDialog = new DMSaveDialog(MENU_NAME, this.appMediator);
			this.dmSaveDialog.initialize(hasNormalDmData, hasExtendDmData,
										 hasFileNameMapTin);
			this.dmSaveDialog.pack();
			this.dmSaveDialog.setLocationToCenter(mainFrame);
		}
		else
		{
			this.dmSaveDialog.initialize(hasNormalDmData, hasExtendDmData,
										 hasFileNameMapTin);
		}

		/**
		 *	2-2.	ダイアログの表示.
		 */
		this.dmSaveDialog.setVisible(true);

		/**
		 *	ダイアログをキャンセルした.
		 */
		if (this.dmSaveDialog.isOK() == false)
		{
			return;
		}

		// This path always passes false as the DMWriter overwrite flag.
		this.spawn(false);
	}

	/**
	 * 	処理開始.
	 *  @param	overwrite	DMWriter に渡すフラグ.
	 */
	private void spawn(final boolean overwrite)
	{
		Runnable runnable = new Runnable()
	    {
	    	public void run()
	    	{
	    		DMSaveAction.this.process0(overwrite);
	    	}
	    };
	    Thread thread = new Thread(runnable);
	    thread.start();
	}

	/**
	 * 	処理中断を考慮.
	 */
	private void process0(final boolean overwrite)
	{
		Performance 	performance = new Performance();
    	LandReport	 	landReport 	= this.appMediator.getLandReport();
    	LandStatusBar 	statusBar 	= this.appMediator.getLandStatusBar();
    	landReport.report(Reportable.SEPARATOR,
    					  performance.getMemoryInformation(false));
    	landReport.report(Reportable.REPORT,"すべて上書き保存開始...");
    	statusBar.message("すべて上書き保存開始...");

		final LandFrame mainFrame = this.appMediator.getLandFrame();
		Cursor waitCursor = mainFrame.getCursor();
		// The previous cursor is kept so the finally block can put it back whether process1
		// returns or throws.
		mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			this.process1(overwrite);
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足でファイル保存処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mainFrame.setCursor(waitCursor);

			performance.report(landReport);
	    	landReport.report(Reportable.SEPARATOR,
	    					  performance.getMemoryInformation(true));
	    	landReport.report(Reportable.REPORT,"すべて上書き保存終了");
	    	landReport.report(Reportable.SEPARATOR,null);
	    	statusBar.message("すべて上書き保存終了");

			this.appMediator.showReportLastRow();
		}
	}

	private void process1(final boolean overwrite)
	{
		LandReport landReport = this.appMediator.getLandReport();

		this.appMediator.popReportPanel();

		/**
		 *	保存の前に、対象ファイルをまとめてバックアップ名に rename する.
		 */
		ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		boolean onlyChanged = this.dmSaveDialog.isOnlyChanged();
		// Backups are made for all targets before any file is written. Divide4 writes new numbered
		// files instead of the original name, so it skips the backup step.
		if (this.dmSaveDialog.isMakeBackup() && this.dmSaveDialog.isDivide4() == false)
		{
			for (int cc = 0; cc < size; ++cc)
			{
		    	DMMediator mediator = (DMMediator)dmMediatorList.get(cc);
		    	DMData dmData = mediator.getDmData();
		    	// Uses the same onlyChanged filter as the save loop below, so each renamed file is
		    	// also rewritten.
		    	if (onlyChanged && dmData.getEditCount() == 0)
		    	{
		    		continue;
		    	}
		    	File tempFile = mediator.getOpenFile();
		    	String tempName = tempFile.getAbsolutePath();
		    	if (this.dmSaveDialog.isMapTin())
		    	{
		    		String innerName = tempFile.getName();
		    		// The backup name is built the same way process3 builds the MapTin output
		    		// name, so the renamed file is the one about to be replaced.
		    		tempName = Util.getMapTinName(tempName, innerName);
		    	}
				Util.renameToBackup(tempName, false, landReport);
			}
		}
		int saveCount = 0;
		for (int cc = 0; cc < size; ++cc)
		{
			DMMediator mediator = (DMMediator)dmMediatorList.get(cc);
	    	DMData dmData = mediator.getDmData();
	    	if (onlyChanged && dmData.getEditCount() == 0)
	    	{
	    		continue;
	    	}
			this.process2(mediator, overwrite);
			++saveCount;
		}
		// Called after all saves so the edit status reflects the counts that process3 reset.
		this.appMediator.updateEditStatus();
		landReport.report(Reportable.REPORT,saveCount+"個のDMデータファイルを保存しました");
	}

	/**
	 *	1ファイルを保存. Divide4 なら4分割して保存.
	 */
	private void process2(final DMMediator mediator, final boolean overwrite)
	{

		LandReport landReport = this.appMediator.getLandReport();

		File tempFile = mediator.getOpenFile();
		DMData dmData = mediator.getDmData();
		if (this.dmSaveDialog.isDivide4())
		{
			/**
			 *	2-1.	用紙枠を求める.
			 */
			Rect2d sheetRect = dmData.getSheetRect();
			double minX = sheetRect.minX;
			double minY = sheetRect.minY;
			double maxX = sheetRect.maxX;
			double maxY = sheetRect.maxY;
			// Midpoints split the sheet into four equal quarters. With x 0..100 and y 0..80,
			// sepX=50 and sepY=40. Part 1 is x 0..50, y 40..80; part 2 is x 50..100, y 40..80;
			// part 3 is x 0..50, y 0..40; part 4 is x 50..100, y 0..40.
			double sepX = (sheetRect.minX + sheetRect.maxX) / 2.0;
			double sepY = (sheetRect.minY + sheetRect.maxY) / 2.0;

			String fileName = tempFile.getAbsolutePath();
			String  bodyName = StringUtil.getBodyName(fileName);
			String  extension = StringUtil.getFileExtension(fileName);

			/**
			 *	2-2.	用紙範囲をもとに範囲外の要素を無視して保存.
			 */
			Rect2d tempRect = new Rect2d();
			for (int cc = 0; cc < 4; ++cc)
			{
				switch (cc)
				{
				case 0:
					{
						tempRect.minX = minX;
						tempRect.maxX = sepX;
						tempRect.minY = sepY;
						tempRect.maxY = maxY;
					}
					break;
				case 1:
					{
						tempRect.minX = sepX;
						tempRect.maxX = maxX;
						tempRect.minY = sepY;
						tempRect.maxY = maxY;
					}
					break;
				case 2:
					{
						tempRect.minX = minX;
						tempRect.maxX = sepX;
						tempRect.minY = minY;
						tempRect.maxY = sepY;
					}
					break;
				case 3:
					{
						tempRect.minX = sepX;
						tempRect.maxX = maxX;
						tempRect.minY = minY;
						tempRect.maxY = sepY;
					}
					break;
				}

				// Each quarter works on its own clone, so cutting one quarter leaves the source
				// data and the other quarters intact.
				DMData data = (DMData)dmData.clone();

				/**
				 *	2-3.	図郭データ無視範囲を作る.
				 */
				data.changeSheetRect(tempRect, cc + 1);

				/**
				 *	2-4.	切断する.
				 */
				Rect2d localRect = (Rect2d)tempRect.clone();
				DMClipAction.clipBySheetRect(data, localRect);

				/**
				 *	3-1.	用紙名補正.
				 */
				File saveFile = new File(bodyName+(cc+1)+"."+extension);
				// A quarter left with no elements after clipping is only reported and produces no
				// file.
				if (data.hasElement() == false)
				{
					String tempName = saveFile.getName();
					landReport.report(Reportable.REPORT,tempName+"には要素がないのでファイルを作成しません");
					continue;
				}

				process3(data, saveFile, this.dmSaveDialog, overwrite,
						 this.appMediator);
			}
		}
		else
		{
			process3(dmData, tempFile, this.dmSaveDialog, overwrite,
					 this.appMediator);
		}
	}

	/**
	 *	ファイルを保存.
     *	@param	data
     *	@param	tempFile
     *	@param	dmSaveDialog	null の時あり.
     *	@param	overwrite	DMWriter に渡すフラグ.
     *	@param	appMediator
     *	@return	保存に成功したら true.
     */
	public static boolean process3(
		final DMData data, final File tempFile,
		final DMSaveDialog dmSaveDialog, final boolean overwrite,
		final AppMediator appMediator)
	{
		/**
		 *	要素を適切なグループに移す.
		 */
		data.moveToProperGroup();

		/**
		 *	分類コード順、グループコード順にソート.
		 */
		data.sortByClassCode();
		data.sortByGroupCode();

		/**
		 *	書き出し.
		 */
		boolean contourIs3DRecord	= data.getContourIs3DRecord();
		boolean pointHasCoordRecord	= data.getPointHasCoordRecord();
		boolean typicalPointZero	= data.getTypicalPointZero();
		boolean attributeValueSpace	= data.getAttributeValueSpace();
		DMWriter dmWriter = new DMWriter(data, contourIs3DRecord, pointHasCoordRecord,
										 typicalPointZero, attributeValueSpace);
		// The writer is built and set up outside the try, so errors there reach the caller instead
		// of returning false.
		dmWriter.setUp();

		try
		{
			LandReport landReport = appMediator.getLandReport();

			/**
			 *	MapTin.
			 */
			String fileName = tempFile.getAbsolutePath();
			// dmSaveDialog may be null; MapTin naming then stays off and dmType keeps its
			// source-based value.
			if (dmSaveDialog != null && dmSaveDialog.isMapTin())
			{
				String innerName = tempFile.getName();
				fileName = Util.getMapTinName(fileName, innerName);
			}

			/**
			 *	DM形式判定.
			 */
			int dmType = data.isFromExtendDm() ? 1 : 0;
			if (data.isFromExtendDm())
			{
				if (dmSaveDialog != null && dmSaveDialog.isExtendNormal())
				{
					dmType = 3;
				}
			}
			else
			{
				if (dmSaveDialog != null && dmSaveDialog.isNormalExtend())
				{
					dmType = 2;
				}
			}

			/**
			 *	8-1.	ファイル書き出し.
			 */
			boolean success = dmWriter.writeDmFile(fileName, dmType,
												   landReport, overwrite);
			// On a failed write the edit count is kept, so an onlyChanged save still selects this
			// data next time.
			if (success == false)
			{
				return false;
			}
			landReport.reportSave(tempFile);

			appMediator.getLandStatusBar().message(fileName + "保存しました");

			/**
			 *	編集回数をリセット.
			 */
			data.resetEditCount();
			return true;
		}
		catch (IncorrectFormatException e)
		{
			// Format and parsing errors are printed and end in a false return.
			e.printStackTrace();
		}
		catch (ParsingErrorException e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		return false;
	}

}
