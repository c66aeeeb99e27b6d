package com.ralrevio.wsm.ui.kickrbike.pro_fit

/**
 * Fit-type codes. Keep them distinct, since only the Int tells them apart.
 */
const val GURU = 0

const val RETUL = 1

const val TREK = 2
