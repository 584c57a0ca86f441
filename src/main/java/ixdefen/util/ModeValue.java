/*
 * Holds a mode value with its occurrence count. multiplyPitch scales only the value and leaves the
 * count unchanged.
 */
package ixdefen.util;

public class ModeValue {
	private double modeDouble;
	private int numberOfOccurrences;
	public ModeValue(double mode_double, int number_of_occurrences){
		modeDouble=mode_double;
		numberOfOccurrences=number_of_occurrences;
	}
	
	public void multiplyPitch(double scale){
		modeDouble*=scale;
	}

	public double getModeDouble(){
		return modeDouble;
	}
	public int getNumberOfOccurrences(){
		return numberOfOccurrences;
	}

}
