/*
 * Builds a MovAvgSet from the moving-average periods of the given crux data types, one period per
 * type in argument order.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxDataType;

public class StdMovAvgSet {
	
	public static MovAvgSet fromCruxDataTypes(CruxDataType... cruxDataTypes) { 
		int[] movAvgPeriodMsArr = new int[cruxDataTypes.length];
		
		for (int i = 0; i < cruxDataTypes.length; ++i) {
			CruxDataType cruxDataType = cruxDataTypes[i];
			int movAvgPeriodMs = cruxDataType.getMaPeriodMs();
			
			// -1 marks a type with no period. It is reported through assert_, and if that returns,
			// -1 is still stored in the array.
			if (movAvgPeriodMs == -1)
				Logger.assert_("Invalid cruxDataType " + cruxDataType);
			
			movAvgPeriodMsArr[i] = movAvgPeriodMs;
		}
		
		return MovAvgSet.fromMs(movAvgPeriodMsArr);
	}
	
}
