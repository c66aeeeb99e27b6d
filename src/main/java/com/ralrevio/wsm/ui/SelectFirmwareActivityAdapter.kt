/*
 * Feeds a RecyclerView a mixed list of header rows, firmware-version rows and fixed-height gaps,
 * picking each row's layout from its Item's viewType. onCreateViewHolder builds the view for type
 * 0, type 1 or any other type. onBindViewHolder fills in header titles and firmware text, and
 * routes row taps to onFwVersionClick. refreshItems replaces the whole list and redraws every row.
 * Binding casts on the type number, so viewType 0 must be a HeaderItem and 1 a FirmwareItem, or
 * the cast throws.
 */
package com.ralrevio.wsm.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralrevio.common.android.Screen
import com.ralrevio.connector.firmware.FirmwareVersion
import com.ralrevio.support.view.StdRecyclerView
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.SelectFirmwareActivityHeaderBinding
import com.ralrevio.wsm.databinding.SelectFirmwareActivityItemBinding
import com.ralrevio.wsm.ui.view.UIItemHeader

internal class SelectFirmwareActivityAdapter(
	private var items: List<Item> = mutableListOf(),
	private val onFwVersionClick: (FirmwareVersion) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun getItemCount(): Int = items.size

	override fun getItemViewType(position: Int): Int = items[position].viewType

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			0 -> {
				val view = SelectFirmwareActivityHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
				StdRecyclerView.StdRecyclerViewHolder(view.root, null)
			}
			1 -> {
				val view = SelectFirmwareActivityItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
				StdRecyclerView.StdRecyclerViewHolder(view.root, null)
			}
			else -> {
				// Any other type, such as SpacerItem's 2, gets a bare view that fills the width
				// and is 8 dp tall.
				val view = View(parent.context)
				view.layoutParams = ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					Screen.dpToPx(parent.context, 8)
				)
				StdRecyclerView.StdRecyclerViewHolder(view, null)
			}
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = items[position]
		// No branch matches spacer types, so their blank view is left as created.
		when (item.viewType) {
			0 -> {
				(item as HeaderItem).also { headerItem ->
					holder.itemView.findViewById<UIItemHeader>(R.id.sfwah_header)!!.also {
						it.setTitle(headerItem.title)
					}
				}
			}
			1 -> {
				(item as FirmwareItem).also { firmwareItem ->
					val sfwiVersion = holder.itemView.findViewById<TextView>(R.id.sfwi_version)!!
					val sfwiDesc = holder.itemView.findViewById<TextView>(R.id.sfwi_desc)!!
					val version = "v${firmwareItem.firmwareVersion.version}"
					// A null comment throws here. The regexes make one pass: each pair of spaces
					// becomes one, and spaces just inside parentheses are dropped, so "fix ( crash
					// )" shows as "fix (crash)".
					val desc = firmwareItem.firmwareVersion.comment!!
						.replace("  ".toRegex(), " ")
						.replace("\\( ".toRegex(), "(")
						.replace(" \\)".toRegex(), ")")
					sfwiVersion.text = version
					sfwiDesc.text = desc
					// The listener is set again on every bind, so a recycled row reports the
					// firmware it now shows, not the one it showed before.
					holder.itemView.setOnClickListener { onFwVersionClick(firmwareItem.firmwareVersion) }
				}
			}
		}
	}

	fun refreshItems(items: List<Item>) {
		this.items = items
		// The adapter has no per-row diffing, so every row is rebound after a swap.
		notifyDataSetChanged()
	}
}
