/*
 * Checks that building the correspondence CSV for the "add CSV data" feature types a column as
 * real (F) when its decimal values include a whole number. The test reaches the action's private
 * methods by reflection and calls readSets, readRows and writeCsv in order, sharing the object
 * readSets returns. It then checks the type written for each column.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;

/**
 * 「CSVデータを付加」用の対応CSV作成：小数点のない値が混じる小数の列も実数(F)になる。
 */
public class SHPIncludeCsv0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the first declared method with that name whatever its parameters, made accessible.
	 * It throws IllegalArgumentException when no method has the name.
	 */
	private static Method method(String name) {
		for (Method method : SHPIncludeCsv0Action.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method;
			}
		}
		throw new IllegalArgumentException(name);
	}

	@Test
	public void decimalColumnWithAWholeNumberStaysReal() throws Exception {
		File csv = folder.newFile("data.csv");
		// The VAL column holds 12.5, 8 and 3.25; only 8 has no decimal point. The file is written
		// in MS932 with CRLF line ends.
		Files.write(csv.toPath(), "ID,VAL\r\n1,12.5\r\n2,8\r\n3,3.25\r\n".getBytes("MS932"));
		// AppMediator's constructor taking a LandFrame is opened by reflection and given a null
		// frame.
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		SHPIncludeCsv0Action action = new SHPIncludeCsv0Action(constructor.newInstance((LandFrame) null));
		// landReport is declared on WelraTroAction, so it is set through that class and given a
		// fresh LandReport.
		Field report = WelraTroAction.class.getDeclaredField("landReport");
		report.setAccessible(true);
		report.set(action, new LandReport());
		// processCsvFiles と同じ順に呼ぶ
		Object datas = method("readSets").invoke(action, csv);
		method("readRows").invoke(action, csv, datas);
		File save = new File(folder.getRoot(), "corr.csv");
		method("writeCsv").invoke(action, datas, save);
		// The written file is read in the default charset; only the ASCII field names and types
		// are compared.
		List<String> lines = Files.readAllLines(save.toPath(), java.nio.charset.Charset.defaultCharset());
		// Each output line starts with a field name and its type: ID is N and VAL is F.
		assertEquals("ID,N,", lines.get(0).substring(0, 5));
		assertEquals("VAL,F,", lines.get(1).substring(0, 6));
	}
}
