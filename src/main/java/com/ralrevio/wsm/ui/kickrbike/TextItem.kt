/*
 * Row model holding a plain paragraph, the adapter's type 2.
 */
package com.ralrevio.wsm.ui.kickrbike

internal class TextItem(val text: String) : Item(2)
