/*
 * Collects time periods as pairs of ISO 8601 instants, reusing a stored period or instant whenever
 * its strings match exactly, and returns the id string the caller should reference. writeToXml
 * emits every TM_Period, then every TM_Instant, and clears all state. Ids requested after a write
 * therefore start again at period1 and instant1.
 */
package ixdefen.file.jpgis;

import java.io.PrintWriter;
import java.util.ArrayList;

public class JPGISWriterPeriod {
	final private static String PREFIX_INSTANT ="instant";
	final private static String PREFIX_PERIOD ="period";
	private int idInstant, idPeriod;
	private ArrayList arrayListInstant =new ArrayList(100);
	private ArrayList arrayListPeriod =new ArrayList(100);
	/**
	 * Clearing the ids together with the lists keeps numbering aligned with list positions for the
	 * next output.
	 */
	private void resetInformation(){
		idInstant=0; idPeriod=0;
		arrayListInstant.clear();
		arrayListPeriod.clear();
	}
	public String getIDPeriod(String date1, String date2){
		String instant1 =JPGISUtil.toDate8601(date1);
		String instant2 =JPGISUtil.toDate8601(date2);
		int periodSize =arrayListPeriod.size();
		for(int k=0; k<periodSize; k++){
			DataSetPeriod dataSetPeriod =(DataSetPeriod)arrayListPeriod.get(k);
			// A period is reused only when both the begin and end strings match exactly after
			// conversion.
			if(instant1.compareTo(dataSetPeriod.begin.date8601) ==0
				&& instant2.compareTo(dataSetPeriod.end.date8601) ==0) return PREFIX_PERIOD + dataSetPeriod.numberID;
		}
		// The two instants are deduplicated on their own, so periods that share a date refer to
		// one TM_Instant.
		DataSetInstant dataSetInstant1 =getDataSetInstant(instant1);
		DataSetInstant dataSetInstant2 =getDataSetInstant(instant2);
		idPeriod++;
		DataSetPeriod dataSetPeriod =new DataSetPeriod(idPeriod, dataSetInstant1, dataSetInstant2);
		arrayListPeriod.add(dataSetPeriod);
		return PREFIX_PERIOD + dataSetPeriod.numberID;
	}

	private DataSetInstant getDataSetInstant(String instant){
		int instantSize =arrayListInstant.size();
		for(int k=0; k<instantSize; k++){
			DataSetInstant dataSetInstant =(DataSetInstant)arrayListInstant.get(k);
			if(instant.compareTo(dataSetInstant.date8601) ==0) return dataSetInstant;
		}
		// The counter is incremented before use, so the first instant is instant1.
		idInstant++;
		DataSetInstant dataSetInstant =new DataSetInstant(idInstant, instant);
		arrayListInstant.add(dataSetInstant);
		return dataSetInstant;
	}
	public void writeToXml(String ns, String blank, PrintWriter pw){
		int numOfData =arrayListPeriod.size();
		for(int i=0; i<numOfData; i++){
			DataSetPeriod dataSetPeriod =(DataSetPeriod)arrayListPeriod.get(i);
			dataSetPeriod.writeToXml(ns, blank, pw);
		}
		numOfData =arrayListInstant.size();
		for(int i=0; i<numOfData; i++){
			DataSetInstant dataSetInstant =(DataSetInstant)arrayListInstant.get(i);
			dataSetInstant.writeToXml(ns, blank, pw);
		}
		// Ids handed out before this write are no longer valid once the lists are cleared.
		resetInformation();
	}
	private void writeLineFeed(int tab, String expression, String blank, PrintWriter pw){
		pw.print(blank);
		for(int i=0; i<tab; i++) pw.print('\t');
		pw.println("<"+expression+">");
	}
	
	private class DataSetPeriod{
		int numberID;
		DataSetInstant begin, end;
		DataSetPeriod(int numberID0, DataSetInstant begin0, DataSetInstant end0){
			numberID =numberID0;
			begin =begin0; end =end0;
		}
		void writeToXml(String ns, String blank, PrintWriter pw){
			// Instants are referenced here through begin and end idrefs and written later in the
			// same output.
			writeLineFeed(0, ns + ":TM_Period" + " id=\"" + PREFIX_PERIOD + numberID +"\"", blank, pw);
			writeLineFeed(1, ns + ":begin" + " idref=\"" + PREFIX_INSTANT + begin.numberID +"\"/", blank, pw);
			writeLineFeed(1, ns + ":end" + " idref=\"" + PREFIX_INSTANT + end.numberID +"\"/", blank, pw);
			writeLineFeed(0, "/" + ns + ":TM_Period", blank, pw);
		}
	}
	private class DataSetInstant{
		int numberID;
		String date8601;
		DataSetInstant(int numberID0, String date80){
			numberID =numberID0;
			date8601 =date80;
		}
		void writeToXml(String ns, String blank, PrintWriter pw){
			writeLineFeed(0, ns + ":TM_Instant id=\"" + PREFIX_INSTANT + numberID +"\"", blank, pw);
			writeLineFeed(1, ns + ":position", blank, pw);
			writeLineFeed(2, ns + ":date8601>" + date8601 + "</" + ns + ":date8601", blank, pw);
			writeLineFeed(1, "/" + ns + ":position", blank, pw);
			writeLineFeed(0, "/" + ns + ":TM_Instant", blank, pw);
		}
	}

}
