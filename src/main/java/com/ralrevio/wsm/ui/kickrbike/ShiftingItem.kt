/*
 * Row model for one paddle explanation, the adapter's type 1.
 */
package com.ralrevio.wsm.ui.kickrbike

internal class ShiftingItem(val leftImageRes: Int?, val rightImageRes: Int?, val topTextRes: Int, val midTextRes: Int?, val lowTextRes: Int) : Item(1)
