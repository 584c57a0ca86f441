/*
 * Converts the files listed under a chosen folder into one shapefile per feature type, using a CSV
 * table that maps each type's tags to shapefile fields. processDialog gathers the settings and
 * must run first, because the conversion methods read paths and options from the dialog it
 * creates. process01 reads the XML files of one type at a time and hands them to process02.
 * process02 makes two passes over the same features: the first sizes every field to its longest
 * value and picks the shape type, and the second (process03/process04) fills in the records. The
 * DataSet objects from readNameTableCsv carry the field lengths and column indexes between these
 * passes.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 基盤地図情報をシェープファイルへ変換する処理。
 * 出力はポイント、ラインもしくはポリゴンで属性値として基盤地図情報の基本項目の属性値をもつ。
 * 属性値をシェープファイルの範囲内に収めるため、シェープファイル出力時のフィールド幅を自動計算し、最小の値とする。
 * 座標系の変換を指定した場合はprjファイルも作成する。
 */
public class FGDToShp2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/** メニューに表示する処理の名称 */
	public static final String MENU_NAME = "基盤地図情報の基本項目をシェープファイルへ変換";

	/**
	 * Created on the first processDialog call and reused afterwards; process01, process02 and
	 * process04 read it without a null check, so processDialog must have run before the
	 * conversion.
	 */
	private FGDToShp2Dialog fgdToShp2Dialog;

	/**
	 * コンストラクタ。
	 * @param has_license ライセンスの有無
	 * @param mediator メディエータ
	 */
	public FGDToShp2Action(boolean has_license, AppMediator mediator) {
		super(MENU_NAME, has_license, mediator);
	}

	/**
	 * メインダイアログで設定後の初期化を行う。
	 * ライセンスがない場合は一部のデータしか保存しないことを警告する。
	 * @return ライセンスがないかライセンスがあって正常の場合に処理続行としtrue、
	 * ライセンスがなくキャンセルが指定された場合に中断とし false を返す
	 */
	@Override
	public boolean processDialog() {
		// When AppOpt reports a valid license, hasLicense is forced to true even if the
		// constructor got false; without a license the user may still go on after confirming, and
		// the writers are then given hasEncrypted=true.
		super.measureInitialize();
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if(!(hasLicense)) {
			if(!(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once; later calls only re-run initialize, so
		// the window keeps its place between runs.
		if(fgdToShp2Dialog == null) {
			fgdToShp2Dialog = new FGDToShp2Dialog(MENU_NAME, appMediator);
			fgdToShp2Dialog.initialize();
			fgdToShp2Dialog.pack();
			fgdToShp2Dialog.setLocationToCenter(landFrame);
		} else {
			fgdToShp2Dialog.initialize();
		}
		fgdToShp2Dialog.setVisible(true);
		// A cancelled dialog returns false so that no conversion runs.
		if(!(fgdToShp2Dialog.isOK())) return false;

		return true;
	}

	/**
	 * 変換処理を実行する。
	 */
	@Override
	public boolean process00(CheckInfo origin, CheckInfo target, Rect3d eps_rect3d) {
		// origin is not used, and the result is always true whatever process01 reports through
		// LandReport.
		process01(target, eps_rect3d);
		return true;
	}

    /** 属性値の基盤地図情報IDのプレフィックスfgoid: */
	private static final String PRE_FGOID = "fgoid:";
    /** 属性値の基盤地図情報IDのプレフィックスfmdid: */
	private static final String PRE_FMDID = "fmdid:";
	/** id属性のシェープファイルのフィールド名 */
	private static final String FIELD_NAME_ID = "id";

	/**
	 * 基盤地図情報をシェープファイルへ変換する処理。<br><br>
	 * 基盤地図情報をXMLファイルから読み込む
	 */
	private void process01(CheckInfo eps_target, Rect3d eps_rect3d) {
		LandReport land_report = appMediator.getLandReport();
		// A null from listFiles ends the run; FGDSetup is left to report why.
		File[] fgd_array = FGDSetup.listFiles(new File(fgdToShp2Dialog.getOpenXml()), land_report);
		if(fgd_array == null) {
			return;
		}

        String filename_featurtype_name_j = fgdToShp2Dialog.getOpenCsv();
        // Both null and an empty path count as "no CSV given", so the run stops before any XML is
        // parsed.
        if(filename_featurtype_name_j == null || filename_featurtype_name_j.length() == 0) {
			land_report.report(Reportable.REPORT, "設定のCSVファイルが指定されていません");
			return;
        }
		File featurtype_csv_file = new File(filename_featurtype_name_j);
        if(!(featurtype_csv_file.exists())) {
			land_report.report(Reportable.REPORT, "設定のCSVファイル「"
					+ featurtype_csv_file.getAbsolutePath() + "」がありません");
			return;
        }

		File shp_dir = new File(fgdToShp2Dialog.getSaveShp());
        if(!(shp_dir.exists())) {
			land_report.report(Reportable.WARNING, "シェープファイル保存フォルダ"
					+ shp_dir.getAbsolutePath() + "がありません");
			return;
        }

		// The CSV is parsed once and shared by every feature type; a null return means
		// readNameTableCsv has already reported the problem.
		HashMap<String, DataSet[]> name_j_data_set_ary_hash = readNameTableCsv(featurtype_csv_file);
		if(name_j_data_set_ary_hash == null) return;

		// 地物種別ごとの処理
		for(int ii=0; ii<33; ii++) {
			// Feature-type indexes 0 through 32 are tried in turn; a type with no matching files,
			// or whose files all fail to read, is skipped without a message.
			JPGISData[] jpgis_data_array = null;
			File[] type_array = FGDSetup.selectMatchXml(ii, fgd_array);
			if(type_array == null) continue;
			ArrayList<JPGISData> jpgis_data_array_list = new ArrayList<JPGISData>(type_array.length);
			try {
				for(int jj=0; jj<type_array.length; jj++) {
					measureString0 = type_array[jj].getAbsolutePath();
					// The transform flag and coordinate system number are re-read for each file;
					// they must match the values process02 later uses to decide whether to write
					// the prj file.
					boolean transform_coord = fgdToShp2Dialog.isTransform();
					int coord_sys_no = fgdToShp2Dialog.getCoordSystemNumber();
					String[] tag_name_ary = {"標高値", "alti"};
					// Files that return null are dropped, so a type is converted from whichever of
					// its files did load.
					JPGISData jpgis_data = JPGISReadAction.process4(type_array[jj], null, null,
							transform_coord, coord_sys_no, tag_name_ary, true, false, false, appMediator);
					if(jpgis_data != null) {
						jpgis_data_array_list.add(jpgis_data);
					}
				}
			} catch(OutOfMemoryError ooe) {
                // Running out of memory while reading one type throws away every file already read
                // for that type and moves on to the next type index.
                System.gc();
                String type_name_j = FGDSetup.getTypeNameJ(ii);
                appMediator.showWarningDialog(MENU_NAME, type_name_j + "のチェックはメモリ不足により中断します");
				continue;
			}
			// The list is copied into an array because process02 and process03 take JPGISData[].
			int size = jpgis_data_array_list.size();
			if(size != 0) {
				jpgis_data_array = new JPGISData[size];
				for(int jj=0; jj<size; jj++) {
					jpgis_data_array[jj] = jpgis_data_array_list.get(jj);
				}
			} else {
				continue;
			}
			// Called once per feature type, so each type produces its own .shp named after its
			// Japanese type name.
			process02(ii, jpgis_data_array, name_j_data_set_ary_hash, featurtype_csv_file, shp_dir);
        }
	}

    /**
     * シェープファイルの1フィールドに関する情報をもつクラス。
     */
    private class DataSet {
    	/** 基盤地図情報のフィールド名 */
    	String tag_name;
    	/** シェープファイルのフィールド名 */
    	String field_name;
        /** シェープファイルのフィールド長 */
        int field_length = 1;
        /** シェープファイルのフィールド型（N、F、C） */
        char field_type;
        /** シェープファイルの浮動小数点数の場合の小数部の長さ */
        int decimal_length;
        /** シェープファイルのフィールド位置 */
        int column_index;

    	/**
    	 * コンストラクタ。フィールド長を算出するため、フィールド長を1として初期化する。
    	 * @param tag_name  基盤地図情報のフィールド名
    	 * @param field_name シェープファイルのフィールド名
    	 * @param field_type シェープファイルのフィールド型（N、F、C）
    	 * @param decimal_length シェープファイルの浮動小数点数の場合の小数部の長さ
    	 */
    	DataSet(String tag_name, String field_name, char field_type, int decimal_length) {
    		this.tag_name = tag_name;
    		this.field_name = field_name;
    		this.field_type = field_type;
    		this.decimal_length = decimal_length;
    	}

    	/**
    	 * シェープファイルのフィールド長を再計算する。
    	 * @param attr_loc_val 属性値
    	 */
        void updateLength(String attr_loc_val) {
        	// Null or empty values never shrink or reset the length, so a field that only ever
        	// holds empty values keeps the starting length of 1.
        	if(attr_loc_val == null || attr_loc_val.length() <= 0) return;
            // The length is counted in bytes of the platform default charset rather than in
            // characters, so multi-byte text takes more than one byte per character; the largest
            // byte count seen becomes the width.
            byte[] bytes = attr_loc_val.getBytes();
            int new_length = bytes.length;
            if(new_length > field_length) field_length = new_length;
        }

    }

    /**
     * 地物種別ごとにシェープファイルへ変換する処理。<br>
     * フィールド長とシェープのタイプを調べ、シェープファイルを書き込む
     * @param feat_type 地物種別
     * @param jpgis_data_array 地物のコレクションを保持するデータ
     * @param name_j_data_set_ary_hash 変換設定CSVファイルのデータ
     * @param featurtype_csv_file 変換設定CSVファイル
     * @param shp_dir 保存フォルダ
     */
	private void process02(int feat_type, JPGISData[] jpgis_data_array, HashMap<String, DataSet[]> name_j_data_set_ary_hash,
			File featurtype_csv_file, File shp_dir) {

		LandReport land_report = appMediator.getLandReport();
		String type_name_j = FGDSetup.getTypeNameJ(feat_type);

		if(type_name_j == null) {
			ErrorLog.println("FGDToShp2Action::process02 null featureName featureType=" + feat_type);
			return;
		}

		// Types are matched by their Japanese name from FGDSetup.getTypeNameJ against column 1 of
		// the CSV; a type absent from the CSV is reported and not written.
		DataSet[] data_set_ary = name_j_data_set_ary_hash.get(type_name_j);
		if(data_set_ary == null) {
			land_report.report(Reportable.WARNING, type_name_j + "の変換設定が"
							+ featurtype_csv_file.getAbsolutePath() + "にありません");
			return;
		}

		// フィールド長とシェープのタイプの調査
		int shape_type = -1;
		// This flag must be read the same way here and in process04, because the lengths sized
		// here have to fit the stripped values written there.
		boolean remove_fgoid_fmdid = fgdToShp2Dialog.isRemove_fgoid_fmdid();

		// Lookup by tag name; if the CSV also lists a tag named id, that row replaces the id entry
		// inserted by getDataSetArray, since put keeps the last value.
		HashMap<String, DataSet> data_set_ary_hash = new HashMap<String, DataSet>(data_set_ary.length);
		for(int ii=0; ii<data_set_ary.length; ii++) {
			data_set_ary_hash.put(data_set_ary[ii].tag_name, data_set_ary[ii]);
		}

		// Unknown tags are gathered in a set so each one is warned about only once per type, not
		// once per feature.
		HashSet<String> hash_set = new HashSet<String>();
		for(int ii=0; ii<jpgis_data_array.length; ii++) {
			JPGISFeature[] jpgis_featur_array = jpgis_data_array[ii].getFeatureArrayAlive();
			if(jpgis_featur_array == null) continue;
			JPGISGeom first_alive_geom;
			for(int jj=0; jj<jpgis_featur_array.length; jj++) {
				// Only the first alive geometry found decides the shape type (1 point, 3 line, 5
				// polygon); later features cannot change it, even if their geometry differs.
				if(shape_type == -1) {
					first_alive_geom = jpgis_featur_array[jj].getFirstAliveGeom();
					if(first_alive_geom != null) {
						if(first_alive_geom instanceof JPGISPoint) {
							shape_type = 1;
						} else if(first_alive_geom instanceof JPGISCurve) {
							if(((JPGISCurve)first_alive_geom).isCurve()) {
								shape_type = 3;
							} else {
								shape_type = 5; // surface
							}
						}
					}
				}
				// The feature ID is not an attribute, so it is sized separately into the id
				// column.
				String obj_id = jpgis_featur_array[jj].getStringID();
				if(obj_id != null && obj_id.length() > 0) {
					DataSet id_ent = data_set_ary_hash.get(FIELD_NAME_ID); // FIELD_NAME_ID = "id";
					if(id_ent != null) {
						id_ent.updateLength(obj_id);
					}
				}

				JPGISAttribute[] jpgis_attr_array = jpgis_featur_array[jj].getAttribute();
				if(jpgis_attr_array == null) continue;
				for(int kk=0; kk<jpgis_attr_array.length; kk++) {
					String local_name = jpgis_attr_array[kk].getLocalName();
					DataSet data_set_ent = data_set_ary_hash.get(local_name);
					if(data_set_ent == null) {
						hash_set.add(local_name);
						continue;
					}
					String attr_loc_val = jpgis_attr_array[kk].getTextString();
					if(attr_loc_val == null) {
						continue;
					}
					// Example: with stripping on, "fgoid:ABC" becomes "ABC", a width of 3 instead
					// of 9; a value carrying both prefixes in that order loses both.
					if(remove_fgoid_fmdid) {
						if(attr_loc_val.indexOf(PRE_FGOID) == 0) { // PRE_FGOID = "fgoid:";
							attr_loc_val = attr_loc_val.substring(PRE_FGOID.length(), attr_loc_val.length());
						}
						if(attr_loc_val.indexOf(PRE_FMDID) == 0) { // PRE_FMDID = "fmdid:";
							attr_loc_val = attr_loc_val.substring(PRE_FMDID.length(), attr_loc_val.length());
						}
					}
					// This pass only changes field_length; no record is built until process03.
					data_set_ent.updateLength(attr_loc_val);
				}
			}
		}

		// Warnings are given only after every feature has been scanned.
		Object[] obj_ary = hash_set.toArray();
		if(obj_ary != null) {
			for(int ii=0; ii<obj_ary.length; ii++) {
				land_report.report(Reportable.WARNING, type_name_j + "のタグ[" + obj_ary[ii] + "]の変換設定が"
					+ featurtype_csv_file.getAbsolutePath() + "にありません");
			}
		}

		// No alive geometry in any feature means no shapefile type can be chosen, and nothing is
		// written for this type.
		if(shape_type == -1) {
			land_report.report(Reportable.WARNING, type_name_j + "についてシェープのタイプが決まりません");
			return;
		}

		// The order matters: createShpData sets column_index on each DataSet, and process03 writes
		// by that index, so swapping the two calls would put every value in column 0.
		SHPData shp_write_data = createShpData(type_name_j, data_set_ary, shape_type, shp_dir);
        process03(type_name_j, jpgis_data_array, data_set_ary_hash, shp_write_data);

        boolean hasEncrypted = false;
        if(!(hasLicense)) hasEncrypted = true;
		// 属性情報付きポイント・ファイル出力
		if(shape_type == 1) {
			// Points go to the point writer and every other type goes to the poly writer; the file
			// name comes from createShpData.
			SHPWriteUtil.writeShpPoint(shp_write_data.getFullName(), shp_write_data, 0, -1, false, land_report, hasEncrypted);
		// 属性情報付きポリライン・ポリゴン・ファイル出力
		} else {
			SHPWriteUtil.writeShpPoly(shp_write_data.getFullName(), shp_write_data, 0, -1, false, land_report, hasEncrypted);
		}

		if(fgdToShp2Dialog.isTransform()) {
			// 座標系を指定
			int coord_sys_no = fgdToShp2Dialog.getCoordSystemNumber();
			// A prj file is written only when coordinates were transformed, using the same
			// coordinate system number that was given to the reader.
			PRJWriter.writePrjFile(shp_write_data.getFullName(), coord_sys_no, land_report);
		}
	}


    /**
     * 地物種別の全地物をシェープファイルの書き込みデータへ追加する処理。
     * @param tag_name_j 地物の日本語名称
     * @param jpgis_data_array 地物のコレクションを保持するデータ
     * @param data_set_ary_hash データセットのハッシュマップ
     * @param shp_write_data シェープファイルを書き込むデータ
     */
	private void process03(String tag_name_j, JPGISData[] jpgis_data_array, HashMap<String, DataSet> data_set_ary_hash,
			SHPData shp_write_data) {

		// Each alive feature of each file becomes one record; files with no alive features add
		// nothing.
		for(int ii=0; ii<jpgis_data_array.length; ii++) {
			JPGISFeature[] jpgis_featur_array = jpgis_data_array[ii].getFeatureArrayAlive();
			if(jpgis_featur_array == null) continue;
			String full_name = jpgis_data_array[ii].getFullName();
			for(int jj=0; jj<jpgis_featur_array.length; jj++) {
				// The source file's full name is passed so warnings can say which file held a bad
				// value.
				process04(jpgis_featur_array[jj], data_set_ary_hash, full_name, shp_write_data);
			}
		}
	}

    /**
     * 地物を1レコードとしてシェープファイルの書き込みデータへ追加する処理。
     * @param jpgis_featur 地物を表すデータ
     * @param data_set_ary_hash データセットのハッシュマップ
     * @param tag_name_j 地物を読み込んだデータのフルネーム
     * @param shp_write_data シェープファイルを書き込むデータ
     */
	private void process04(JPGISFeature jpgis_featur, HashMap<String, DataSet> data_set_ary_hash,
														String tag_name_j, SHPData shp_write_data) {
		LandReport land_report = appMediator.getLandReport();
		// A feature without alive geometry is logged and gets no record, so the record count can
		// be lower than the feature count.
		JPGISGeom[] alive_jpgis_geom_array = jpgis_featur.getJpgisGeomsAlive();
		if(alive_jpgis_geom_array == null) {
			Chk.wrt("FGDToShp2Action::process04 null jpgisGeom");
			return;
		}
		// All geometries of one feature are added to this one record, so a feature with several
		// parts becomes a multi-part record.
		SHPRecord shp_write_rec = shp_write_data.createNewRecord();

		for(int jj=0; jj<alive_jpgis_geom_array.length; jj++) {
			if(alive_jpgis_geom_array[jj] instanceof JPGISPoint) {
				JPGISPoint pnt_write_data = (JPGISPoint)alive_jpgis_geom_array[jj];
				shp_write_rec.addElement(new SHPPoint(pnt_write_data.getCoordX(), pnt_write_data.getCoordY(),
						pnt_write_data.getCoordZ(), false, false, shp_write_rec));
			} else if(alive_jpgis_geom_array[jj] instanceof JPGISCurve) {
				JPGISCurve curv_write_data = (JPGISCurve)alive_jpgis_geom_array[jj];
				Polyline3d polyline3d = new Polyline3d(curv_write_data.size(), curv_write_data.getX(),
						curv_write_data.getY(), curv_write_data.getZ());
				// Surfaces alone have their vertex order reversed before writing; curves keep the
				// order they were read in.
				if(curv_write_data.isSurface()) { // 面の場合は座標の並びを逆転しておく
					polyline3d.reverse();
				}
				shp_write_rec.addElement(new SHPPolyline(polyline3d, false, false, shp_write_rec));
			}
		}

        boolean remove_fgoid_fmdid = fgdToShp2Dialog.isRemove_fgoid_fmdid();

        // The ID goes to the id column, which getDataSetArray always places at index 0 unless a
        // CSV row replaces it.
        String obj_id = jpgis_featur.getStringID();
        if(obj_id != null && obj_id.length() > 0) {
			DataSet id_ent = data_set_ary_hash.get(FIELD_NAME_ID); // FIELD_NAME_ID = "id";
			if(id_ent != null) {
				shp_write_rec.setAttributeMisc(id_ent.column_index, obj_id, land_report);
			}
        }

		JPGISAttribute[] jpgis_attr_array = jpgis_featur.getAttribute();
		if(jpgis_attr_array != null) {
			for(int kk=0; kk<jpgis_attr_array.length; kk++) {
				String local_name = jpgis_attr_array[kk].getLocalName();
				DataSet data_set_ent = data_set_ary_hash.get(local_name);
				if(data_set_ent == null) continue;
				String attr_loc_val = jpgis_attr_array[kk].getTextString();
				// Unlike the sizing pass, empty values are skipped too, which leaves the attribute
				// unset.
				if(attr_loc_val == null || attr_loc_val.length() == 0) {
					continue;
				}
				if(remove_fgoid_fmdid) {
					if(attr_loc_val.indexOf(PRE_FGOID) == 0) { // PRE_FGOID = "fgoid:";
						attr_loc_val = attr_loc_val.substring(PRE_FGOID.length(), attr_loc_val.length());
					}
					if(attr_loc_val.indexOf(PRE_FMDID) == 0) { // PRE_FMDID = "fmdid:";
						attr_loc_val = attr_loc_val.substring(PRE_FMDID.length(), attr_loc_val.length());
					}
				}
				// The type comes from column 4 of the CSV: C stores the text, while N and F must
				// parse, or else a warning names the 地物ID and the value is left unset.
				switch(data_set_ent.field_type) {
				case 'C':
					shp_write_rec.setAttributeMisc(data_set_ent.column_index, attr_loc_val, land_report);
					break;
				case 'N':
					if(StringUtil.isIntegerNumber(attr_loc_val)) {
						int integer_data = StringUtil.parseInt(attr_loc_val);
						shp_write_rec.setAttributeInt(data_set_ent.column_index, integer_data);
					} else {
						land_report.report(Reportable.WARNING, tag_name_j + "の地物ID[" + (jpgis_featur.getAttributeByLocalName("地物ID") != null ? jpgis_featur.getAttributeByLocalName("地物ID").getTextString() : "")
								+ "]のタグ[" + local_name + "]の内容[" + attr_loc_val + "]が整数(N)ではありません");
					}
					break;
				case 'F':
					// F columns were widened in createShpData by 1 plus decimal_length to leave
					// room for the point and the fraction.
					if(StringUtil.isNumber(attr_loc_val)) {
						double floating_data = StringUtil.parseDouble(attr_loc_val);
						shp_write_rec.setAttributeDouble(data_set_ent.column_index, floating_data);
					} else {
						land_report.report(Reportable.WARNING, tag_name_j + "の地物ID[" + (jpgis_featur.getAttributeByLocalName("地物ID") != null ? jpgis_featur.getAttributeByLocalName("地物ID").getTextString() : "")
								+ "]のタグ[" + local_name + "]の内容[" + attr_loc_val + "]が実数(F)ではありません");
					}
					break;
				default:
					// Any other type code is logged and written as text.
					Chk.wrt("FGDToShp2Action::process04 unknown fieldType " + data_set_ent.field_type);
					shp_write_rec.setAttributeMisc(data_set_ent.column_index, attr_loc_val, land_report);
					break;
				}
			}
		}
		// The record is added only after geometry and attributes have been set.
		shp_write_data.addRecord(shp_write_rec);
	}
	/**
	 * シェープファイルの書き込みデータを生成する処理。
	 * @param type_name_j 地物の日本語名称
	 * @param data_set_ary シェープファイルのフィールドの配列
	 * @param shape_type シェープのタイプ（1:ポイント、3:ライン、5:ポリゴン）
	 * @param shp_dir シェープファイルを保存するフォルダ
	 * @return シェープファイルを書き込むデータ
	 */
	private SHPData createShpData(String type_name_j,
			DataSet[] data_set_ary, int shape_type, File shp_dir) {

		LandReport land_report = appMediator.getLandReport();

		// The parallel arrays are indexed like data_set_ary, so entry ii describes shapefile
		// column ii.
		String[] field_names = new String[data_set_ary.length];
		char[] field_types = new char[data_set_ary.length];
		int[] field_lengths = new int[data_set_ary.length];
		int[] decimal_lengths = new int[data_set_ary.length];
		int[] indices_1 = new int[data_set_ary.length];
		int[] indices_2 = new int[data_set_ary.length];

		for(int ii=0; ii<data_set_ary.length; ii++) {
			field_names[ii] = data_set_ary[ii].field_name;
			field_types[ii] = data_set_ary[ii].field_type;
			if(data_set_ary[ii].field_type == 'F') {
				// Example: a longest value of "123.45" (6 bytes) with decimal_length 2 gives a
				// width of 6 + 1 + 2 = 9.
				field_lengths[ii] = data_set_ary[ii].field_length + 1 + data_set_ary[ii].decimal_length;
			} else {
				field_lengths[ii] = data_set_ary[ii].field_length;
			}
			decimal_lengths[ii] = data_set_ary[ii].decimal_length;
			// This is the only place column_index is set; process04 relies on it.
			data_set_ary[ii].column_index = ii;
		}

		// An existing file of the same name in the save folder is targeted with no check.
		File shp_file = new File(shp_dir, type_name_j + ".shp");

		SHPData shp_write_data = new SHPData(shape_type, shp_file.getName(), shp_file.getAbsolutePath(),
				field_names, field_types, field_lengths, decimal_lengths, indices_1, indices_2, land_report);
		return shp_write_data;
	}

	/**
	 * 変換設定CSVファイルを読み込む処理。
	 * @param csv_file 変換設定CSVファイル
	 * @return シェープファイルの地物ごとのフィールドのハッシュ
	 */
	private HashMap<String, DataSet[]> readNameTableCsv(File csv_file) {
		LandReport land_report = appMediator.getLandReport();
		// Every row is read into memory at once; row 0 is treated as a header and skipped.
		Vector<Vector<String>> csv_vect = CSVData.read(csv_file, land_report);
		if(csv_vect == null) return null;

		int size = csv_vect.size();
		// A file with only a header, or with nothing at all, is rejected.
		if(size < 2) {
			land_report.report(Reportable.WARNING, csv_file.getAbsolutePath() + "に設定データがありません");
			return null;
		}
		HashMap<String, DataSet[]> name_j_data_set_ary_hash = new HashMap<String, DataSet[]>();
		ArrayList<DataSet> data_set_ary_list = new ArrayList<DataSet>(1000);
		String last_type_name = null;
		String new_type_name;

		// Rows of one feature type must sit next to each other: a blank first column continues the
		// current type, and a later block with the same name replaces the earlier array in the
		// map.
		for(int ii=1; ii<size; ii++) {
			Vector<String> string_vect = csv_vect.get(ii);
			int vect_size = string_vect.size();
			if(vect_size == 0) continue; // 空行
			new_type_name = string_vect.get(0); // 設定対応表の第1列は日本語の地物名
			// Rows that only give a type name still switch the current type, even though they
			// define no field.
			if(new_type_name != null && new_type_name.length() > 0) {
				// 次の地物に変化した
				if(last_type_name != null && last_type_name.compareTo(new_type_name) != 0) {
					// A type whose rows were all rejected gets no map entry, and process02 later
					// reports it as missing.
					if(!(data_set_ary_list.isEmpty())) {
						name_j_data_set_ary_hash.put(last_type_name, getDataSetArray(data_set_ary_list));
						data_set_ary_list.clear();
					}
				}
				last_type_name = new_type_name;
			}
			// At least three columns are needed (type, tag, field name); shorter rows are skipped
			// with no warning.
			if(vect_size < 3) continue;
			if(last_type_name == null) continue;
			String tag_name = string_vect.get(1); // 変換設定CSVファイルの第2列は基盤地図情報のタグ名
			String field_name = string_vect.get(2); // 第3列はシェープフィールド名

			if(tag_name == null || tag_name.length() == 0 || field_name == null || field_name.length() == 0) continue;

			// Field names longer than 11 bytes in the default charset are rejected, not cut short.
			if(field_name.getBytes().length > 11) {
				land_report.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の"
					+ "地物[" + last_type_name + "]のフィールド名[" + field_name + "]のバイト数が11を超えています");
				continue;
			}
			// A missing or empty type column means C; an unknown code is reported but still stays
			// C.
			char field_type = 'C';
			if(vect_size > 3) {
				String field_type_str = string_vect.get(3); // 第4列はシェープフィールド型
				if(field_type_str != null && field_type_str.length() > 0) {
					if(field_type_str.compareTo("N") == 0) {
						field_type = 'N'; // 整数
					} else if(field_type_str.compareTo("F") == 0) {
						field_type = 'F'; // 実数
					} else if(field_type_str.compareTo("C") == 0) {
						field_type = 'C';
					} else {
						land_report.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の"
							+ "地物[" + last_type_name + "]のフィールド名[" + field_name + "]のフィールド型[" + field_type_str + "]には対応していません");
					}
				}
			}
			// A non-integer decimal length is reported and left at 0.
			int decimal_length = 0;
			if(vect_size > 4) {
				String decimal_str = string_vect.get(4); // 第5列は浮動小数点数の場合の小数部の長さ
				if(decimal_str != null && decimal_str.length() > 0) {
					if(StringUtil.isIntegerNumber(decimal_str)) {
						decimal_length = StringUtil.parseInt(decimal_str);
					} else {
						land_report.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の"
							+ "地物[" + last_type_name + "]のフィールド名[" + field_name + "]の小数部の長さ[" + decimal_str + "]が整数ではありません");
					}
				}
			}
			data_set_ary_list.add(new DataSet(tag_name, field_name, field_type, decimal_length));
		}
		// The rows of the last type have no following name change to flush them, so they are
		// stored here.
		if(last_type_name != null && !(data_set_ary_list.isEmpty())) {
			name_j_data_set_ary_hash.put(last_type_name, getDataSetArray(data_set_ary_list));
			data_set_ary_list.clear();
		}
		// The CSV is recorded as opened only when at least one type has fields.
		if(name_j_data_set_ary_hash.isEmpty()) {
			land_report.report(Reportable.WARNING, csv_file.getAbsolutePath() + "に設定データがありません");
			return null;
		} else {
			land_report.reportOpen(csv_file);
		}

		return name_j_data_set_ary_hash;
	}
	/**
	 * 変換設定の１地物ごとのデータから配列に変換する処理。<br>
	 * 属性値としてidを第0列に追加する。
	 * @param data_set_ary_list １地物の設定のリスト
	 * @return １地物の設定の配列
	 */
	private DataSet[] getDataSetArray(ArrayList<DataSet> data_set_ary_list) {
		if(data_set_ary_list.size() == 0) return null;
		// The list passed in gets the id entry added at the front; the caller clears it right
		// away, so the extra entry does not carry into the next type.
		data_set_ary_list.add(0, new DataSet(FIELD_NAME_ID, FIELD_NAME_ID, 'C', 0));// 設定にはない列
		// toArray gives Object[], so the elements are copied one by one into a typed DataSet[].
		Object[] string_array_obj = data_set_ary_list.toArray();
		DataSet[] data_set_ary = new DataSet[string_array_obj.length];
		System.arraycopy(string_array_obj, 0, data_set_ary, 0, string_array_obj.length);
		return data_set_ary;
	}
}
