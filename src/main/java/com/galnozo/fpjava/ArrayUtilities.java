package com.galnozo.fpjava;

/**
 * Array helper methods.
 */
public class ArrayUtilities {


	 /**
	 * Merges two arrays
	 * 
	 * @param arrayOne the primary array
	 * @param arrayTwo the second array, which will be appended to the first array (arrayOne)  
	 * @return String[] the combined array
	 */
	public static String[] mergeArrays(String[] arrayOne, String[] arrayTwo) {
	        // Either argument being null throws NullPointerException; empty arrays are fine.
	        String[] returnArray = new String[arrayOne.length + arrayTwo.length];
	        int i;
	        for ( i = 0; i < arrayOne.length; i++) {
	            returnArray[i] = arrayOne[i];
	        }
	        // i carries on from the end of arrayOne, so arrayTwo lands right after it; lengths 3
	        // and 2 give a result of length 5 with arrayTwo at indexes 3 and 4.
	        for(int j=0; j < arrayTwo.length; i++, j++ ) {
	              returnArray[i] = arrayTwo[j];
	        }        
	        return returnArray;
	    }

}
