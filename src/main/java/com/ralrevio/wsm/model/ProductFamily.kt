/*
 * Describes a product family as four ints (a code plus string and drawable resource ids) and
 * carries it between Android components as a Parcelable. Only the code identifies a family: each
 * isX method compares it with the code of one singleton subclass, so any instance matches by
 * value, including one rebuilt from a parcel.
 */
package com.ralrevio.wsm.model

import android.os.Parcel
import android.os.Parcelable

open class ProductFamily(val code: Int, val title: Int, val desc: Int, val icon: Int) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ProductFamily> {
        override fun createFromParcel(parcel: Parcel): ProductFamily {
            return ProductFamily(parcel)
        }

        override fun newArray(size: Int): Array<ProductFamily?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the four ints in the same order that writeToParcel writes them; changing either order
     * would swap the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeInt(title)
        parcel.writeInt(desc)
        parcel.writeInt(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isKickrBike(): Boolean {
        return code == ProductFamilyKickrBike.code
    }

    /**
     * Also true for ProductFamilyKickrFamily, which shares code 1.
     */
    fun isKickr(): Boolean {
        return code == ProductFamilyKickr.code
    }

    fun isKickrRollr(): Boolean {
        return code == ProductFamilyKickrRollr.code
    }

    fun isHeadwind(): Boolean {
        return code == ProductFamilyKickrHeadwind.code
    }

    fun isTickr(): Boolean {
        return code == ProductFamilyTickr.code
    }

    fun isPowrLink(): Boolean {
        return code == ProductFamilyPowrLink.code
    }

    fun isElemnt(): Boolean {
        return code == ProductFamilyElemnt.code
    }

    fun isRival(): Boolean {
        return code == ProductFamilyRival.code
    }

    fun isOther(): Boolean {
        return code == ProductFamilyOther.code
    }
}
