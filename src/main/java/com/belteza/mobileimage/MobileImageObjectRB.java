/*
 * Adds one entry to the inherited resource table, the key "radius" with its translated text, and
 * builds the combined table once into a static array that every instance then returns.
 */
package com.belteza.mobileimage;

import com.belteza.api.Language;
import com.belteza.api.data.DataObjectRB;

public class MobileImageObjectRB extends DataObjectRB {
	private static Object[][] results = null;
	
	protected Object[][] getContents(){
		if (results == null){
			Object[][] dataArray = super.getContents();
			
			results = new Object[dataArray.length+1][2];
			for (int i = 0; i < dataArray.length; i++){
				for (int t = 0; t < dataArray[i].length; t++){
					results[i][t] = dataArray[i][t];
				}
			}
			
			results[dataArray.length][0] = "radius";
			results[dataArray.length][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "radius");
		}

		return results;
	}
}
