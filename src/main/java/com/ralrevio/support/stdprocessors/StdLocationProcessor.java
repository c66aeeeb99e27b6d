/*
 * Common base for processors that supply location values.
 */
package com.ralrevio.support.stdprocessors;

public abstract class StdLocationProcessor extends StdProcessor {
	public StdLocationProcessor(Parent parent) {
		super(parent);
	}
}
