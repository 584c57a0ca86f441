/*
 * Copies into each newer DM the features that exist only in the matching older DM, and stamps each
 * copy's deletion date with the newer sheet's latest creation date. processDialog must run first:
 * it creates the dialog that the later steps read for folders and options. process00 then calls
 * process01 through process05 in turn, and these pick the new DMs, find the old DM with the same
 * name, load both and compare them. Point-like tuples are matched through a PointChecker grid, and
 * polylines through a CheckSegmentTile index. Each unmatched old element is cloned into the new
 * DM, logged with a running confirmation number, and the result is saved when an output folder
 * applies.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 旧DMと新DMを比較して旧DMのみに含まれる要素を抽出するアクションです。
 * 結果は出力DMに要素を追加して保存されます。
 *
 */
public class DMOldNewMergeOldAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "消去された地物を取り込む";

	/**
	 * Tile capacity passed to both the PointChecker and the CheckSegmentTile built from the new
	 * DM.
	 */
	private static final int POINT_PER_TILE = 30; // 1タイルあたりの点数・線分数

	/** 新DMに対する旧DMのみに含まれる要素の数 */
	private int countAddition_private;
	/** 旧DMと新DMを比較して旧DMのみに含まれる要素を抽出するダイアログ */
	private DMOldNewMergeOldDialog dmOldNewMergeOldDialog;

	/**
	 * コンストラクタです。
	 * 
	 * @param hasLicense 有効なライセンスがあるか
	 * @param appMediator アプリケーションの中枢
	 */
	public DMOldNewMergeOldAction(
		boolean hasLicense,
		AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログを表示して入力されたフォルダを確認します。
	 */
	@Override
	public boolean processDialog() {
		super.measureInitialize();
		// The application-wide license option can only turn hasLicense on, never off; without a
		// license the save later passes true as its restricted flag, so only part of the data is
		// written.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"ライセンスが設定されていないので一部の情報しか保存しません");
		}

		LandFrame frame = appMediator.getLandFrame();
		String msg;
		// The dialog is built, packed and centred once and then reused; initialize runs on every
		// call so each run starts from fresh dialog input.
		if (dmOldNewMergeOldDialog == null) {
			dmOldNewMergeOldDialog =
				new DMOldNewMergeOldDialog(MENU_NAME, appMediator);
			dmOldNewMergeOldDialog.initialize();
			dmOldNewMergeOldDialog.pack();
			dmOldNewMergeOldDialog.setLocationToCenter(frame);
		} else {
			dmOldNewMergeOldDialog.initialize();
		}
		dmOldNewMergeOldDialog.setVisible(true);
		if (!dmOldNewMergeOldDialog.isOK()) {
			return false;
		}

		// When the new DMs are already open in the application, the new-input and output folders
		// are neither read nor checked, so only the old folder is required.
		boolean newIsOpend = dmOldNewMergeOldDialog.isNewIsOpend();
		String str;
		File dir = null;
		if (!newIsOpend) {
			str = dmOldNewMergeOldDialog.getInputDmNew();
			dir = new File(str);
			if (!dir.exists()) {
				msg =
					"フォルダ[" + dir.getAbsolutePath() + "]がありません";
				appMediator.showWarningDialog(MENU_NAME, msg);
				return false;
			}
		}

		str = dmOldNewMergeOldDialog.getInputDmOld();
		dir = new File(str);
		if (!dir.exists()) {
			msg =
				"フォルダ[" + dir.getAbsolutePath() + "]がありません";
			appMediator.showWarningDialog(MENU_NAME, msg);
			return false;
		}

		if (!newIsOpend) {
			str = dmOldNewMergeOldDialog.getOutputDmNew();
			dir = new File(str);
			if (!dir.exists()) {
				msg =
					"フォルダ[" + dir.getAbsolutePath() + "]がありません";
				appMediator.showWarningDialog(MENU_NAME, msg);
				return false;
			}
		}

		return true;
	}

	/**
	 * メインのチェック処理です。
	 */
	@Override
	public boolean process00(
		CheckInfo preCheckInfo,
		CheckInfo preProgInfo,
		GeoStateEdit geoStateEdit) {
		// Always returns true, even when process02 stops early, because problems are written to
		// the report instead of being returned.
		process01(preCheckInfo, preProgInfo, geoStateEdit);
		return true;
	}

	/**
	 * メインのチェック処理です。
	 */
	private void process01(
		CheckInfo preCheckInfo,
		CheckInfo preProgInfo,
		GeoStateEdit geoStateEdit) {
		process02(preCheckInfo, preProgInfo, geoStateEdit);
	}

	private void process02(
		CheckInfo preCheckInfo,
		CheckInfo preProgInfo,
		GeoStateEdit geoStateEdit) {
		File dirNew = null;
		File dirRef = null;
		File dirOut = null;

		/*
		 * 入力フォルダを取得
		 */
		boolean newIsOpend = dmOldNewMergeOldDialog.isNewIsOpend();
		String str;
		// The folders are checked again here; this time failures go to landReport rather than to a
		// warning dialog.
		if (!newIsOpend) {
			str = dmOldNewMergeOldDialog.getInputDmNew();
			dirNew = new File(str);
			if (!dirNew.exists()) {
				landReport.report(
					Reportable.WARNING,
					"フォルダ["
						+ dirNew.getAbsolutePath()
						+ "]がありません");
				return;
			}
		}

		str = dmOldNewMergeOldDialog.getInputDmOld();
		dirRef = new File(str);
		if (!dirRef.exists()) {
			landReport.report(
				Reportable.WARNING,
				"フォルダ["
					+ dirRef.getAbsolutePath()
					+ "]がありません");
			return;
		}

		/*
		 * 出力フォルダを取得
		 */
		if (!newIsOpend) {
			str = dmOldNewMergeOldDialog.getOutputDmNew();
			dirOut = new File(str);
			if (!dirOut.exists()) {
				landReport.report(
					Reportable.WARNING,
					"フォルダ["
						+ dirOut.getAbsolutePath()
						+ "]がありません");
				return;
			}
		}

		/*
		 * チェック処理
		 */
		process03(dirNew, dirRef, dirOut, preProgInfo, geoStateEdit);
	}

	/**
	 * Works in one of two modes. It either scans every .dm or .kih file in dirNew, or walks every
	 * DM already open in the application. Each new DM is then handed to process04 along with the
	 * old and output folders.
	 */
	private void process03(
		File dirNew,
		File dirRef,
		File dirOut,
		CheckInfo preProgInfo,
		GeoStateEdit geoStateEdit) {
		File fileNew;
		DMData dmDataPre = null;
		appMediator.getLandReport();
		if (!dmOldNewMergeOldDialog.isNewIsOpend()) {
			/*
			 * dirNewのファイルを走査（拡張子がdm・kihのものを処理）
			 */
			File[] files = dirNew.listFiles();
			// An empty or unreadable new folder stops the whole run with a dialog, before any
			// progress counting starts.
			if (files == null || files.length == 0) {
				String msg =
					"フォルダ["
						+ dirNew.getAbsolutePath()
						+ "]にはファイルがありません";
				appMediator.showWarningDialog(MENU_NAME, msg);
				return;
			}
			ArrayList<File> fileList = new ArrayList<File>(files.length);

			/*
			 * 全部対象
			 */
			measureCountAll = files.length;
			// Progress counts every folder entry, including skipped ones: with 10 entries of which
			// 4 are DM files, measureCountCurrent still runs from 0 to 9.
			for (int iFile = 0; iFile < files.length; iFile++) {
				measureCountCurrent = iFile;
				measureString0 = files[iFile].getName();
				String str = files[iFile].getName();
				if (StringUtil.isSameExtension(str, "dm")
					|| StringUtil.isSameExtension(str, "kih")) {
					fileNew = files[iFile];
					// A null DMData and scene tell process04 and process05 to read the file from
					// disk; in this mode no scene receives the clones.
					process04(null, null, fileNew, dirRef, dirOut, preProgInfo, geoStateEdit);
				}
			}
		} else {
			// In open-DM mode each mediator's DMData is edited in place, and its scene is passed
			// on so clones can be added to the display.
			ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
			if (dmMediatorList == null) {
				return;
			}
			DMScene dmScene;
			measureCountAll = dmMediatorList.size();
			for (int i = 0; i < dmMediatorList.size(); i++) {
				measureCountCurrent = i;
				DMMediator dmMediator = dmMediatorList.get(i);
				dmDataPre = dmMediator.getDmData();
				dmScene = dmMediator.getDmScene();
				measureString0 = dmDataPre.getFileName();
				process04(dmDataPre, dmScene, null, dirRef, dirOut, preProgInfo, geoStateEdit);
			}
		}
	}

	/**
	 * The old folder is listed again for every new DM, and the first entry whose name equals the
	 * target name, ignoring case, is used. A missing match only reports a warning and skips this
	 * one DM, so the remaining DMs are still processed.
	 */
	private void process04(
		DMData dmDataPre,
		DMScene dmScene,
		File fileNew,
		File dirRef,
		File dirOut,
		CheckInfo preProgInfo,
		GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();
		/*
		 * 開いているDMと同じ名前の旧DMがあることを確認します
		 */
		File[] files = dirRef.listFiles();
		if (files == null || files.length == 0) {
			String msg =
				"フォルダ["
					+ dirRef.getAbsolutePath()
					+ "]にはファイルがありません";
			landReport.report(
				Reportable.WARNING,
				msg);
			return;
		}
		File fileMatch = null;
		// Open DMs are matched by their stored file name, and folder files by their own name.
		String targetName =
			dmDataPre != null
				? dmDataPre.getFileName()
				: fileNew.getName();
		for (int iFile = 0; iFile < files.length; iFile++) {
			if (files[iFile]
				.getName()
				.compareToIgnoreCase(targetName)
				== 0) {
				fileMatch = files[iFile];
				break;
			}
		}
		if (fileMatch == null) {
			String msg =
				"フォルダ["
					+ dirRef.getAbsolutePath()
					+ "]には"
					+ targetName
					+ "がありません";
			landReport.report(
				Reportable.WARNING,
				msg);
			return;
		}

		process05(dmDataPre, dmScene, fileNew, fileMatch, dirOut, preProgInfo, geoStateEdit);
	}

	/**
	 * Loads the two DMs and runs the tuple and polyline passes. It then reports the count and
	 * saves the new DM. A failed load of either file ends this pair silently.
	 */
	private void process05(
		DMData dmDataPre,
		DMScene dmScene,
		File fileNew,
		File fileRef,
		File dirOut,
		CheckInfo preProgInfo,
		GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();
		/*
		 * 読み込みます
		 */
		DMData dmDataNew =
			dmDataPre != null
				? dmDataPre
				: DMReadAction.createDmData(
					fileNew,
					appMediator);
		if (dmDataNew == null) {
			return;
		}
		DMData dmDataRef = DMReadAction.createDmData(fileRef, appMediator);
		if (dmDataRef == null) {
			return;
		}

		/*
		 * 処理の準備
		 */
		consecutiveConfirm = 0;
		countAddition_private = 0;

		/*
		 * 処理をします
		 */
		processTuple(dmDataNew, dmScene, dmDataRef, preProgInfo, geoStateEdit);
		// The polyline pass runs after the tuple pass and shares the same counters, so its
		// confirmation numbers continue from the tuple ones.
		processPolyline0(dmDataNew, dmScene, dmDataRef, preProgInfo, geoStateEdit);

		/*
		 * 保存します
		 */
		String msg = "対象 " + (dmDataPre != null ? dmDataPre.getFileName() : fileNew.getAbsolutePath());
		landReport.report(Reportable.REPORT, msg);
		msg = "参照 " + fileRef.getAbsolutePath();
		landReport.report(Reportable.REPORT, msg);
		// The message is the same in both branches; only the report level changes, and it is
		// GOODNEWS when at least one element was added.
		if (countAddition_private == 0) {
			msg =
				" 追加した要素の数 = "
					+ Fmt.insertComma(countAddition_private);
			landReport.report(Reportable.REPORT, msg);
		} else {
			msg =
				" 追加した要素の数 = "
					+ Fmt.insertComma(countAddition_private);
			landReport.report(Reportable.GOODNEWS, msg);
		}
		// dirOut is null in open-DM mode, so nothing is saved there. In folder mode, with zero
		// additions and save-only-appended on, no file is written, and fileNew is always set
		// whenever this branch is reached.
		if (dirOut != null
			&& (countAddition_private > 0
				|| !dmOldNewMergeOldDialog.isSaveOnlyAppended())) {
			File fileOut = new File(dirOut, fileNew.getName());
			DMSaveAction.process3(
				dmDataNew,
				fileOut,
				null,
				!hasLicense,
				appMediator);
		}
	}

	/*
	 * 円・円弧・点・方向・注記
	 */
	private void processTuple(
		DMData dmDataNew,
		DMScene dmScene,
		DMData dmDataRef,
		CheckInfo preProgInfo,
		GeoStateEdit geoStateEdit) {
		PointChecker pointChecker =
			createPointChecker(dmDataNew);
		// When the new DM has no tuples, the checker is empty and every old tuple is copied.

		boolean isDiffAttribute = dmOldNewMergeOldDialog.isDiffAttribute();
		// Reused buffer that pickPoint3dArray fills with candidates; only its first size entries
		// are read, so stale entries from earlier picks do no harm.
		ArrayList list = new ArrayList(10);
		/*
		 * 旧DMの全要素を処理します
		 */
		Object[] oldElements = dmDataRef.getElementArray();
		for (int iRef = 0; iRef < oldElements.length; iRef++) {
			if (!(oldElements[iRef] instanceof DMTuple)) {
				continue;
			}
			DMTuple ref = (DMTuple) oldElements[iRef];
			/*
			 * 新DMの節点から等しいものを検索します
			 */
			int size =
				pointChecker.pickPoint3dArray(
					ref.getCoordX(),
					ref.getCoordY(),
					ref.getCoordZ(),
					list);
			boolean match = false;
			for (int i = 0; i < size; i++) {
				// Each candidate's source is the DMTuple registered in createPointChecker, which
				// makes this cast hold.
				DMTuple newb = (DMTuple) ((Point3s) list.get(i)).getSource();
				/*
				 * レコードタイプ・分類コードが等しいことの確認
				 */
				if (ref.getRecordType() != newb.getRecordType()
					|| ref.getClassCode() != newb.getClassCode()) {
					continue;
				}
				// Attribute text must match exactly, as a case-sensitive compareTo, only when the
				// dialog's attribute option is on; record type and class code must always match.
				if (isDiffAttribute
					&& newb
						.getAttributeString()
						.compareTo(
							ref.getAttributeString())
						!= 0) {
					continue;
				}
				/*
				 * 確認のための固有処理
				 */
				if (ref.getRecordType() == 6
					&& !((DMDirection) ref).isSamePoints(
						(DMDirection) newb)) {
					continue;
				}
				// Record type 6 elements are compared as DMDirection points and type 7 as
				// DMAnnotation; both casts rely on the matching record type already checked above.
				if (ref.getRecordType() == 7
					&& !((DMAnnotation) ref).isSame(
						(DMAnnotation) newb)) {
					continue;
				}
				/*
				 * 一致した
				 */
				match = true;
				break;
			}
			/*
			 * 一致しなかったら要素をクローンして追加します
			 */
			if (!match) {
				DMTuple dmTupleNew =
					DMUtilClone.cloneTuple(
						ref,
						dmDataNew,
						dmScene,
						null,
						appMediator);
				// A failed clone is written only to the debug log and is neither counted nor
				// reported.
				if (dmTupleNew == null) {
					Chk.wrt("DMOldNewMergeOldAction::processTuple null dmTupleNew");
					continue;
				}
				/*
				 * 消去年月を図郭レコードの作成年月にします
				 */
				DMSheetMain dmSheetMainNew =
					dmDataNew.getDmSheetMain();
				// Takes the creation date of the last sheet sub-record; with three sub-records,
				// for example, index 2 is used.
				String dateCreate =
					dmSheetMainNew.getCreateDate(
						dmSheetMainNew.getDmSheetSubSize() - 1);
				// The old deletion date is kept before it is overwritten so the confirmation
				// message can show both dates.
				String dateDeleteOld = dmTupleNew.getDateDelete();
				dmTupleNew.setDateDelete(dateCreate);
				/*
				 * 旧DMのみに含まれる要素として登録します
				 */
				countAddition_private++;
				consecutiveConfirm++;
				// The element is attached only when undo editing is active; the old element's
				// reference point locates the entry.
				preProgInfo.addInfo(
					consecutiveConfirm,
					dmDataRef.getFileName()
						+ " 旧DMからコピー 消去年月を["
						+ dateDeleteOld
						+ "]から["
						+ dateCreate
						+ "(図郭レコードの作成年月)]に変更 "
						+ DMInfo.getMessage(ref),
					geoStateEdit != null ? dmTupleNew : null,
					ref.getReferPoint());
				// Storing the state with the deleted flag set records the element as absent before
				// this change, so an undo removes the copy again. The flag is then cleared so the
				// copy stays live.
				if (geoStateEdit != null) {
					// 変更前の状態を消去済みとして記録します
					dmTupleNew.setDeleted(true);
					dmTupleNew.storeState(
						geoStateEdit.getPreState());
					dmTupleNew.setDeleted(false);
				}
			}
		}
	}

	/*
	 * 面・線
	 */
	private void processPolyline0(
		DMData dmDataNew,
		DMScene dmScene,
		DMData dmDataRef,
		CheckInfo preProgInfo,
		GeoStateEdit geoStateEdit) {
		// A null result, given only when the new DM's polyline array is null, skips the whole
		// polyline pass.
		CheckSegmentTile dmSegmentTile =
			createCheckSegmentTile(dmDataNew);
		if (dmSegmentTile == null) {
			return;
		}

		boolean isTypeE1E2Each = dmOldNewMergeOldDialog.isTypeE1E2Each();
		boolean isDiffFigure = dmOldNewMergeOldDialog.isDiffFigure();
		boolean isDiffHidden = dmOldNewMergeOldDialog.isDiffHidden();
		boolean isDiffAttribute =
			dmOldNewMergeOldDialog.isDiffAttribute();

		ArrayList list = new ArrayList(10);
		/*
		 * 旧DM（参照）のすべての面・線を処理します
		 */
		Object[] oldObjects = dmDataRef.getElementArray();
		for (int iRef = 0; iRef < oldObjects.length; iRef++) {
			if (!(oldObjects[iRef] instanceof DMPolyline)) {
				continue;
			}
			DMPolyline ref = (DMPolyline) oldObjects[iRef];
			/*
			 * 旧DMの面・線の座標を取り出します
			 */
			int id = ref.getCount();
			// At least two points are needed to form the first segment, whose midpoint is the
			// search key.
			if (id < 2) {
				continue; // 構成点が1つだけの面・線は対象外
			}
			double[] dx = ref.getX();
			double[] dy = ref.getY();
			double[] dz = ref.getZ();
			/*
			 * 始めの線分の中点付近にある新DMの線分を取り出します
			 */
			double dx0 = (dx[0] + dx[1]) / 2.0;
			double dy0 = (dy[0] + dy[1]) / 2.0;
			double dx1 = dx0 - 0.00001;
			double dy1 = dy0 - 0.00001;
			double dx2 = dx0 + 0.00001;
			double dy2 = dy0 + 0.00001;
			int size = dmSegmentTile.pickSource(dx1, dy1, dx2, dy2, list);
			/*
			 * 1つずつ検査します
			 */
			boolean match = false;
			for (int i = 0; i < size; i++) {
				DMPolyline newb = (DMPolyline) list.get(i);
				/*
				 * タイプが等しいことの確認
				 */
				if (isTypeE1E2Each) {
					if (ref.getRecordType()
						!= newb.getRecordType()) {
						continue;
					}
				}
				/*
				 * 種別コードが等しいことの確認
				 */
				if (ref.getClassCode() != newb.getClassCode()) {
					continue;
				}
				/*
				 * 形体種別が等しいことの確認
				 */
				if (isDiffFigure) {
					if (ref.getFigureKind()
						!= newb.getFigureKind()) {
						continue;
					}
				}
				/*
				 * 地物状態コードが等しいことの確認
				 */
				if (isDiffHidden) {
					if (ref.getHiddenKind()
						!= newb.getHiddenKind()) {
						continue;
					}
				}
				/*
				 * 属性が等しいことの確認
				 */
				if (isDiffAttribute
					&& newb
						.getAttributeString()
						.compareTo(
							ref.getAttributeString())
						!= 0) {
					continue;
				}
				/*
				 * 構成点の数と座標が一致しなかったら次へ
				 */
				if (!processPolyline1(ref, newb)) {
					// Vertex count and coordinates are checked last, after the cheaper code
					// comparisons have ruled out most candidates.
					continue;
				}
				/*
				 * 一致した
				 */
				match = true;
				break;
			}
			if (!match) {
				/*
				 * 旧DM（参照）にのみある地物を新DMに複写します
				 */
				DMPolyline dmPolylineNew =
					DMUtilClone.clonePolyline(
						ref,
						dmDataNew,
						dmScene,
						null,
						appMediator);
				/*
				 * 消去年月を図郭レコードの作成年月にします
				 */
				DMSheetMain dmSheetMain =
					dmDataNew.getDmSheetMain();
				// Uses the same last-sub-record creation date as the tuple pass.
				String dateCreate =
					dmSheetMain.getCreateDate(
						dmSheetMain.getDmSheetSubSize() - 1);
				String dateDeleteOld =
					dmPolylineNew.getDateDelete();
				dmPolylineNew.setDateDelete(dateCreate);
				/*
				 * 旧DMのみに含まれる要素として登録します
				 */
				countAddition_private++;
				consecutiveConfirm++;
				preProgInfo.addInfo(
					consecutiveConfirm,
					dmDataRef.getFileName()
						+ " 旧DMからコピー 消去年月を["
						+ dateDeleteOld
						+ "]から["
						+ dateCreate
						+ "(図郭レコードの作成年月)]に変更 "
						+ DMInfo.getMessage(ref),
					geoStateEdit != null
						? dmPolylineNew
						: null,
					ref.getReferPoint(true));
				if (geoStateEdit != null) {
					// 変更前の状態を消去済みとして記録します
					dmPolylineNew.setDeleted(true);
					dmPolylineNew.storeState(
						geoStateEdit.getPreState());
					dmPolylineNew.setDeleted(false);
				}
			}
		}
	}

	/**
	 * Returns false at once when the vertex counts differ, so arrays of different length never
	 * reach Geom3d. Otherwise the result of Geom3d.isPointOnSegment on the two coordinate sets
	 * decides.
	 */
	private boolean processPolyline1(
		DMPolyline ref,
		DMPolyline newb) {
		int idRef = ref.getCount();
		int idNew = newb.getCount();
		if (idRef != idNew) {
			return false;
		}
		boolean match =
			Geom3d.isPointOnSegment(
				idRef,
				ref.getX(),
				ref.getY(),
				ref.getZ(),
				idNew,
				newb.getX(),
				newb.getY(),
				newb.getZ(),
				true,
				true);
		return match;
	}

	/**
	 * Registers every tuple of the given DM by its coordinates, with the tuple itself as the
	 * source. The grid covers a copy of the sheet rectangle.
	 */
	private PointChecker createPointChecker(DMData dmData) {
		LandReport landReport = appMediator.getLandReport();
		Object[] elements = dmData.getElementArray();
		Rect2d rect = (Rect2d) dmData.getSheetRect().clone();
		PointChecker pointChecker =
			new PointChecker(
				rect,
				1000,
				POINT_PER_TILE);
		for (int iObj = 0; iObj < elements.length; iObj++) {
			if (elements[iObj] instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) elements[iObj];
				pointChecker.addPoint(
					dmTuple.getCoordX(),
					dmTuple.getCoordY(),
					dmTuple.getCoordZ(),
					dmTuple,
					true);
			}
		}
		// An empty checker only produces a warning and is still returned, so every old tuple will
		// then be copied.
		if (pointChecker.getPointCount() == 0) {
			String msg =
				dmData.getFullName()
					+ "には円・円弧・点・方向・注記がありません";
			landReport.report(Reportable.WARNING, msg);
		}
		return pointChecker;
	}

	/**
	 * The index is sized from the DM's vertex count with append set to false. Each polyline is
	 * added with itself as the source, so pickSource returns DMPolyline objects.
	 */
	private CheckSegmentTile createCheckSegmentTile(DMData dmData) {
		LandReport landReport = appMediator.getLandReport();
		Rect2d rect = (Rect2d) dmData.getSheetRect().clone();
		boolean append = false;
		int vertex = dmData.getVertexCount(append);
		CheckSegmentTile dmSegmentTile =
			new CheckSegmentTile(rect, vertex, POINT_PER_TILE);
		DMPolyline polyline;
		Object[] elements = dmData.getPolylineArray();

		if (elements == null) {
			String msg =
				dmData.getFullName()
					+ "には面・線がありません";
			landReport.report(Reportable.WARNING, msg);
			return null;
		}
		for (int iObj = 0; iObj < elements.length; iObj++) {
			// The cast assumes getPolylineArray holds only DMPolyline elements.
			polyline = (DMPolyline) elements[iObj];
			dmSegmentTile.addPolyline(
				polyline.getCount(),
				polyline.getX(),
				polyline.getY(),
				polyline.getZ(),
				polyline);
		}
		return dmSegmentTile;
	}
}
