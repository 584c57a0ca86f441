/*
 * Loads a native library once per process, choosing the 64-bit build name when RunEnvironment
 * reports a 64-bit JVM, and declares a native hardware-ID call. getHardWareProfile returns that ID
 * without its first and last characters. If the call fails, or returns null or two characters or
 * fewer, it returns a fixed default string instead.
 */
package ixdefen.util;

public class Native {
	private static boolean initialized=false; 
	
	public static void initialize(){
		try{
			if(!initialized){
				if(RunEnvironment.isJava64()){
					System.loadLibrary("WelraTro3D-64");
				}else{
					System.loadLibrary("WelraTro3D");
				}
			}
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
			ErrorLog.println("Native::initialize UnsatisfiedLinkError");
		}catch(Exception e){
			e.printStackTrace();
			ErrorLog.println("Native::initialize Exception");
		}finally{
			// Set even after a failed load, so later calls never retry. getHardwareID then throws
			// UnsatisfiedLinkError, which getHardWareProfile catches.
			initialized=true;
		}
	}
	public static String getHardWareProfile(){
		// Fixed fallback returned whenever the native ID is missing, too short, or the call
		// throws.
		String profile="34bee640-4bb8-11d6-9da1-806d61726960";
		if(!initialized){
			ErrorLog.println("Native::getHardWareProfile not yet initialize");
			initialize();
		}
		try{
			String temp = getHardwareID();
			// Requiring more than two characters ensures the trimmed result is non-empty; for
			// example, "{AB}" becomes "AB".
			if(temp!=null && temp.length()>2){
				// strip the enclosing braces
				profile=temp.substring(1, temp.length()-1);
				Chk.wrt("Native::getHardWareProfile profile=["+profile+"]");
			}
			 return profile;
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
			ErrorLog.println("Native::getHardWareProfile UnsatisfiedLinkError");
		}catch(Exception e){
			e.printStackTrace();
			ErrorLog.println("Native::getHardWareProfile");
		}
		return profile;
	}
	/**
	 * Implemented in the loaded library. Calling it without a successful load throws
	 * UnsatisfiedLinkError.
	 */
	public native static String getHardwareID();
	
	public final static void main ( String[] args){
		System.out.println("Native::main invoked");
		initialize();
		String profile = getHardWareProfile();
		System.out.println("Native::main profile=["+profile+"]");
	}

}
