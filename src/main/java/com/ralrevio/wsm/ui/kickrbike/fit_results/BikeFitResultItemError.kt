/*
 * Error row that carries only TYPE_ERROR and leaves every other field null.
 */
package com.ralrevio.wsm.ui.kickrbike.fit_results

class BikeFitResultItemError : BikeFitResultItem(
    TYPE_ERROR
)
