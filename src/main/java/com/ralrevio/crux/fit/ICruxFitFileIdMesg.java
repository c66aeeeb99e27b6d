package com.ralrevio.crux.fit;

/**
 * A FIT file id message: the type, maker and creation time of a FIT file.
 */
public interface ICruxFitFileIdMesg extends ICruxFitMesg {
}
