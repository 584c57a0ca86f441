/*
 * Keeps a map from layer name to color number, sorted by name, and loads it from or saves it to a
 * two-column CSV in the settings folder resolved by RunEnvironment. Loading adds to whatever is
 * already in the map, and a later row replaces an earlier one for the same layer. Looking up a
 * layer that is absent gives 7.
 */
package ixdefen.file.dxf;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

/**
 * DXFのレイヤ名と色番号の対応表　CSV(レイヤ名,色番号)で保存する(CSVDataと同じ既定の文字コード)
 */
public class DXFColorTable {

	/** 設定フォルダの対応表ファイル */
	private static final String FILE_NAME = "DXFColorTable.csv";

	/** 表に無いレイヤの色番号(白) */
	private static final int COLOR_NUMBER_DEFAULT = 7;

	// レイヤ名→色番号
	private TreeMap<String, Integer> table = new TreeMap<String, Integer>();

	/**
	 * 設定フォルダに対応表ファイルがあるか
	 */
	public static boolean hasDxfColorTableCsv() {
		File file = RunEnvironment.getSettingFile(FILE_NAME, null);
		return file != null && file.exists();
	}

	/**
	 * 設定フォルダの対応表を読む　無ければ空の表のまま
	 */
	public boolean openCsvFile(Reportable reportable) {
		File file = RunEnvironment.getSettingFile(FILE_NAME, reportable);
		if (file == null || !file.exists()) {
			return false;
		}
		return openCsvFile(file.getAbsolutePath(), reportable);
	}

	/**
	 * 対応表を読む　空行と'で始まる行は飛ばす
	 */
	public boolean openCsvFile(String fileName, Reportable reportable) {
		File file = new File(fileName);
		Vector rows = CSVData.read(file, reportable);
		if (rows == null) {
			return false;
		}
		// Row numbers in warnings start at 1. A row whose color is not an integer is reported and
		// skipped, yet the method still returns true.
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector)rows.get(i);
			if (row.size() < 2) {
				continue;
			}
			String layerName = (String)row.get(0);
			// A row whose first cell is empty or starts with an apostrophe is treated as a
			// comment.
			if (layerName == null || layerName.length() == 0 || layerName.charAt(0) == '\'') {
				continue;
			}
			String color = (String)row.get(1);
			if (!StringUtil.isIntegerNumber(color)) {
				reportable.report(Reportable.WARNING, fileName + "の" + (i + 1) + "行の色番号[" + color + "]は整数ではありません");
				continue;
			}
			table.put(layerName, Integer.valueOf(StringUtil.parseInt(color)));
		}
		return true;
	}

	/**
	 * 設定フォルダへ対応表を保存する
	 */
	public boolean saveCsvFile(Reportable reportable) {
		File file = RunEnvironment.getSettingFile(FILE_NAME, reportable);
		if (file == null) {
			return false;
		}
		// Entries are written in the map's sorted key order, one name,color line each. Only
		// failure to open the file reaches the catch.
		try (PrintWriter pw = new PrintWriter(file)) {
			Iterator<Map.Entry<String, Integer>> it = table.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = it.next();
				pw.println(entry.getKey() + "," + entry.getValue());
			}
		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
			return false;
		}
		return true;
	}

	/**
	 * レイヤの色番号を登録する　既にあれば置き換える
	 */
	public void addColorNumber(String layerName, int colorNumber) {
		table.put(layerName, Integer.valueOf(colorNumber));
	}

	/**
	 * レイヤの色番号　表に無ければ7
	 */
	public int getColorNumber(String layerName) {
		Integer color = table.get(layerName);
		return (color == null) ? COLOR_NUMBER_DEFAULT : color.intValue();
	}
}
