/*
 * Rounds a list of values and their total to a given number of decimals as strings, then tries to
 * make the rounded parts add up to the rounded total. It formats each entry and the total, and
 * compares that total with the formatted raw sum. When those agree but the parsed rounded entries
 * still sum differently, it lowers one entry per pass for up to ten passes, reformatting and
 * re-summing after each pass. It returns null for an unsupported place or empty input, and
 * otherwise always returns strings, adjusted or not.
 */
package ixdefen.util;

import ixdefen.geometry.Geom2d;

public class FmtRound {
	
	/**
	 * SMALL[k] equals 10^-(k+1) and is read as SMALL[place], so place 2 uses 0.001.
	 */
	private final static double[] SMALL = {
			0.1, 
			0.01, 
			0.001, 
			0.0001, 
			0.00001, 
			0.000001, 
			0.0000001, 
			0.00000001, 
			0.000000001, 
			0.0000000001
	};
	public final static String[] getString(
			double totalD, 
			double[] valueD, 
			int place
	){
		final String location="FmtRound::getString ";
		// place is accepted only from 1 to 9, because SMALL has ten entries and SMALL[place] is
		// read inside the loop.
		if(place<=0 || SMALL.length<=place){
			ErrorLog.println(location+"not yet support place="+place);
			return null;
		}
		if(valueD==null || valueD.length==0){
			ErrorLog.println(location+"null valueD");
			return null;
		}
		String[] value = new String[valueD.length];
		for( int i=0; i<valueD.length; i++){
			value[i]=Fmt.fmt(valueD[i],place);
		}
		String total = Fmt.fmt(totalD,place);
		double sumD=0.0;
		for( int i=0; i<valueD.length; i++){
			sumD+=valueD[i];
		}
		String sum = Fmt.fmt(sumD,place);
		// The adjustment runs only when the formatted raw sum and the formatted total are the same
		// string. Otherwise the plainly rounded entries are returned.
		if(sum.compareTo(total)==0){
			double totalD2 = StringUtil.parseDouble(total);
			double[] valueD2 = new double[ value.length];
			for( int i=0; i<value.length; i++){
				valueD2[i]=StringUtil.parseDouble(value[i]);
			}
			double sumD2=0.0;
			for( int i=0; i<valueD2.length; i++){
				sumD2+=valueD2[i];
			}
			if( Geom2d.isSame(sumD2,totalD2) ){
				return value;
			}
			
			final int NUMBER_OF_CHECK=10;
			double[] tmp3 = new double[ valueD2.length ];
			double[] value5 = new double[ valueD2.length ];
			for( int ii=0; ii<valueD2.length; ii++){
				value5[ii]=valueD2[ii];
			}
			// rounded values sum above the rounded total: lower the entry closest above its raw value
			if( sumD2>totalD2 ){
				for( int hh=0; hh<NUMBER_OF_CHECK; hh++){
					for( int ii=0; ii<tmp3.length; ii++){
						tmp3[ii]=value5[ii]-valueD[ii];
					}
					// Picks the entry whose rounded value exceeds its raw value by the smallest
					// positive margin. Entries that were rounded down or are exact never qualify,
					// and when none qualifies the unadjusted strings are returned.
					int iMin2=-1;
					double min2=Double.POSITIVE_INFINITY;
					for( int ii=0; ii<tmp3.length; ii++){
						if( tmp3[ii]>0 && tmp3[ii]<min2){
							min2=tmp3[ii];
							iMin2=ii;
						}
					}
					if( iMin2==-1){
						return value;
					}
					double number = SMALL[place];
					// Example: raw 1.24 rounded to 1.3 at place 1 gives a margin of 0.06.
					// Subtracting 0.06 + 0.01 leaves 1.23 before reformatting. The changes pile up
					// in value5 across passes.
					value5[iMin2]-=min2+number;
					String[] value6 = new String[value5.length];
					for( int i=0; i<value5.length; i++){
						value6[i]=Fmt.fmt(value5[i],place);
					}
					double sumD6=0.0;
					for( int i=0; i<value6.length; i++){
						sumD6+=StringUtil.parseDouble(value6[i]);
					}
					if( Geom2d.isSame(sumD6,totalD2) ){
						return value6;
					}else{
						Chk.wrt("FmtRound::getStrings fail hh="+hh+" tmp4="+sumD6+" total2="+totalD2);
					}
				}
			}
			
			// Reached when the rounded parts sum below the rounded total, or when all ten passes
			// fail. In both cases the plainly rounded strings come back.
			Chk.wrt("FmtRound::getStrings fail calc return value1");
			return value;
		}
		return value;
	}

}
