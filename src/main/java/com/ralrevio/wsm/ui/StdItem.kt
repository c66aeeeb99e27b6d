package com.ralrevio.wsm.ui

/**
 * The list rows of SelectFirmwareActivity under the name it uses for them: the same type as Item.
 */
@Suppress("unused")
internal typealias StdItem<T> = Item
