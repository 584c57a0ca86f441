/*
 * Stores objects in a fixed array of ArrayList buckets chosen by an integer code that the caller
 * computes. The class applies no hash function of its own. Each bucket keeps insertion order and
 * allows duplicates. Objects come back either as one flattened array over all buckets, or through
 * a traversal in which a TraverseFilter decides for each object whether to collect it and whether
 * to stop.
 */
package ixdefen.util;

import java.io.PrintStream;
import java.util.ArrayList;

public class HashInt {
	protected ArrayList[] hashTable;
	
	public HashInt(int size, int number){
		// A non-positive size or number is logged and replaced with 64. number only sets the
		// initial capacity of each bucket, not a limit.
		if(size<=0){ ErrorLog.println("HashInt::HashInt size="+size); size=64; }
		if(number<=0){ ErrorLog.println("HashInt::HashInt number="+number); number=64; }
		
		hashTable = new ArrayList[size];
		for( int i=0; i<size; i++){
			hashTable[i] = new ArrayList(number);
		}
	}
	/**
	 * Empties every bucket but keeps the array, so size() stays the same. It returns null so a
	 * caller can write ref = ref.delete().
	 */
	public final HashInt delete(){
		int n=hashTable.length;
		for( int i=0; i<n; i++ ){
			hashTable[i].clear();
		}
		return null;
	}
	public final int size(){
		return hashTable.length;
	}
	public final void add(int code, Object obj){
		// An out-of-range code is logged and the object is stored in bucket 0 rather than dropped.
		if( code<0 || hashTable.length<=code){
			ErrorLog.println("HashInt::add code="+code);
			code=0;
		}
		hashTable[code].add(obj);
	}
	public final void dumpDistribution( PrintStream outerr, int tabs ){
		Util.printIndent(outerr,tabs); outerr.println("HashInt::dumpDistribution size="+hashTable.length);
		int total=0;
		for( int i=0; i<hashTable.length; i++){
			int size=hashTable[i].size();
			Util.printIndent(outerr,tabs); outerr.println("HashInt::dumpDistribution "+i+" n="+size);
			total+=size;
		}
		Util.printIndent(outerr,tabs); outerr.println("HashInt::dumpDistribution total="+total);
	}
	public final Object[] getAll(){
		// A capacity hint of 100 per bucket only preallocates space; the list grows past it if
		// needed.
		ArrayList arrayList = new ArrayList(hashTable.length*100); //request memory size
		for( int i = 0; i<hashTable.length; i++){
			ArrayList arrayList2 = hashTable[i];
			int size2 = arrayList2.size();
			for( int j=0; j<size2; j++){
				Object obj = arrayList2.get(j);
				arrayList.add(obj);
			}
		}
		return arrayList.toArray();
	}
	/**
	 * Visits buckets in index order. A stop bit from the filter ends only the current bucket, and
	 * the next bucket is still visited.
	 */
	public final void traverse( TraverseFilter filter, boolean verify_duplicate, ArrayList result_accept_object ){
		int n=hashTable.length;
		for( int i=0; i<n; i++ ){
			traverse(i,filter,verify_duplicate,result_accept_object);
		}
	}
	public final void traverse(int code, TraverseFilter filter, boolean verify_duplicate, ArrayList result_accept_object ){
		if( code<0 || hashTable.length<=code ){
			ErrorLog.println("HashInt::traverse code="+code);
			return;
		}
		ArrayList arrayList = hashTable[code];
		int size_i = arrayList.size();
		if( size_i==0 ) return;
		
		for( int i=0; i<size_i; i++){
			Object object = arrayList.get(i);
			// Example: status 3 collects the object and then stops this bucket, 2 stops without
			// collecting, and 0 skips the object and continues.
			int status_accept = filter.acceptObject(object);
			// bit 1: add to result, bit 2: stop traversal
			if( (status_accept & 1)!=0 ){
				// With a null result list, the filter is still called for each object and its stop
				// bit still applies.
				if( result_accept_object != null ){
					if( verify_duplicate ){
						// contains scans the list with equals, so deduplication cost grows with
						// the size of the result.
						if( !result_accept_object.contains(object) ){
							result_accept_object.add(object);
						}
					}else{
						result_accept_object.add(object);
					}
				}
			}
			if( (status_accept & 2)!=0 ){
				return;
			}
		}
	}
}
