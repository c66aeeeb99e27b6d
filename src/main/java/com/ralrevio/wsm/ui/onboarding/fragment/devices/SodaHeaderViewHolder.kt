package com.ralrevio.wsm.ui.onboarding.fragment.devices

/**
 * Section header of the "searching other devices" list (saved or unsaved sensors): the same row
 * and binding as the device search list's header.
 */
internal typealias SodaHeaderViewHolder = DsHeaderViewHolder
