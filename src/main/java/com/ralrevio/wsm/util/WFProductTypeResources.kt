/*
 * Picks display names and drawable resources for connected products. It provides a large image per
 * product type, a sensor-details image and an image for an integer app code. The two image lookups
 * switch on ProductType and return 0 for any type they do not list. The integer lookup instead
 * logs and falls back to a fixed drawable. For the two power pedal types, a nullable multiSensor
 * flag selects an unknown, dual or single picture.
 */
package com.ralrevio.wsm.util

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.wsm.R

object WFProductTypeResources : ProductTypeResources() {


    /**
     * Delegates to the base class's static getName and adds nothing of its own.
     */
    fun getProductName(context: Context, productType: ProductType): String {
        return ProductTypeResources.getName(context, productType)
    }

    /**
     * multiSensor is read only for the two power pedal types and is ignored for the rest. Several
     * types share one picture; for example, WAHOO_TICKR, WAHOO_TICKR_RUN and WAHOO_BLUEHR all
     * return the tickr2_group drawable.
     */
    fun getProductPhotoRes(productType: ProductType, multiSensor: Boolean?): Int {
        when (productType) {
            ProductType.WAHOO_ELEMNT ->return R.drawable.asset_product_elemnt
            ProductType.WAHOO_ELEMNT_MINI ->return R.drawable.asset_product_elemnt_mini
            ProductType.WAHOO_ELEMNT_BOLT ->return R.drawable.asset_product_elemnt_bolt
            ProductType.WAHOO_ELEMNT_ROAM ->return R.drawable.asset_product_elemnt_roam_onboarding
            ProductType.WAHOO_ELEMNT_RIVAL ->return R.drawable.asset_product_elemnt_rival
            ProductType.WAHOO_KICKR ->return R.drawable.asset_product_kickr_20_left_iso
            ProductType.WAHOO_KICKR_SNAP ->return R.drawable.asset_product_kickr_snap_left_iso
            ProductType.WAHOO_KICKR_CORE ->return R.drawable.asset_product_kickr_core_left_iso
            ProductType.WAHOO_KICKR_ROLLR ->return R.drawable.asset_product_kickr_rollr
            ProductType.WAHOO_TICKR, ProductType.WAHOO_TICKR_RUN, ProductType.WAHOO_BLUEHR ->return R.drawable.asset_product_tickr2_group
            ProductType.WAHOO_TICKR_X ->return R.drawable.asset_product_tickr_x2
            ProductType.WAHOO_TICKR_FIT ->return R.drawable.asset_product_tickr_fit
            ProductType.WAHOO_BLUESC ->return R.drawable.asset_product_blue_sc
            ProductType.WAHOO_RPM ->return R.drawable.asset_product_rpm_cadence
            ProductType.WAHOO_RPM_SPEED ->return R.drawable.asset_product_rpm_speed
            ProductType.WAHOO_KICKR_CLIMB ->return R.drawable.asset_product_kickr_climb
            ProductType.WAHOO_HEADWIND ->return R.drawable.asset_product_kickr_headwind
            ProductType.WAHOO_DIRCON_ETHERNET ->return R.drawable.asset_product_dircon
            ProductType.WAHOO_KICKR_BIKE_JR, ProductType.WAHOO_KICKR_BIKE ->return R.drawable.asset_product_kickr_bike
            // null picks the unknown picture, true picks dual and false picks single. Because
            // every Boolean? case is covered, the inner when needs no else.
            ProductType.WAHOO_POWER_PEDALS_RIGHT, ProductType.WAHOO_POWER_PEDALS_LEFT ->{
                return when (multiSensor) {
                    null -> R.drawable.asset_product_powrlink_unknown
                    true -> R.drawable.asset_product_powrlink_dual
                    false -> R.drawable.asset_product_powrlink_single
                }
            }
            else -> {}
        }
        // 0 is never a valid Android resource id, so callers must treat it as "no image" rather
        // than pass it to a resource lookup.
        return 0
    }

    /**
     * This overload passes false, so for either power pedal type it always yields the single
     * picture and never the unknown one.
     */
    fun getSensorDetailsPhotoRes(productType: ProductType): Int {
        return getSensorDetailsPhotoRes(productType, false)
    }

    /**
     * This covers fewer types than getProductPhotoRes. WAHOO_BLUEHR and WAHOO_KICKR_BIKE_JR reach
     * the else branch and give 0, and WAHOO_KICKR_ROLLR reuses the KICKR picture.
     */
    fun getSensorDetailsPhotoRes(productType: ProductType, multiSensor: Boolean?): Int {
        when (productType) {
            ProductType.WAHOO_KICKR -> return R.drawable.asset_sensor_details_kickr
            ProductType.WAHOO_KICKR_SNAP -> return R.drawable.asset_sensor_details_kickr_snap
            ProductType.WAHOO_KICKR_CORE -> return R.drawable.asset_sensor_details_kickr_core
            ProductType.WAHOO_KICKR_ROLLR -> return R.drawable.asset_sensor_details_kickr
            ProductType.WAHOO_TICKR, ProductType.WAHOO_TICKR_RUN -> return R.drawable.asset_sensor_details_tickr
            ProductType.WAHOO_TICKR_X -> return R.drawable.asset_sensor_details_tickr_x
            ProductType.WAHOO_TICKR_FIT -> return R.drawable.asset_sensor_details_tickr_fit
            ProductType.WAHOO_BLUESC -> return R.drawable.asset_sensor_details_blue_sc
            ProductType.WAHOO_RPM -> return R.drawable.asset_sensor_details_cadence
            ProductType.WAHOO_RPM_SPEED -> return R.drawable.asset_sensor_details_speed
            ProductType.WAHOO_HEADWIND -> return R.drawable.asset_sensor_details_headwind
            ProductType.WAHOO_KICKR_BIKE -> return R.drawable.asset_sensor_details_kickr_bike
            ProductType.WAHOO_POWER_PEDALS_RIGHT, ProductType.WAHOO_POWER_PEDALS_LEFT ->{
                return when (multiSensor) {
                    null -> R.drawable.asset_sensor_details_powrlink_unknown
                    true -> R.drawable.asset_sensor_details_powrlink_dual
                    false -> R.drawable.asset_sensor_details_powrlink_single
                }
            }
            else -> {}
        }
        return 0
    }

    /**
     * Works on a bare integer code rather than a ProductType, and codes 5, 6, 7, 8, 14 and 18
     * share one picture. For an unlisted code such as 9, Log.assert_ receives the value, the when
     * ends, and the function returns the same drawable as code 0.
     */
    fun getAppImageForNiceName(productTypeApp: Int): Int {
        when (productTypeApp) {
            0 ->return R.drawable.asset_product_elemnt
            1 ->return R.drawable.asset_product_elemnt_bolt
            2 ->return R.drawable.asset_product_elemnt_mini
            3 ->return R.drawable.asset_product_elemnt_rival
            4 ->return R.drawable.asset_product_elemnt_roam
            5, 6, 7, 8, 14, 18 ->return R.drawable.asset_product_fitness
            16 ->return R.drawable.asset_product_tickr_x2
            else ->Log.assert_(productTypeApp)
        }
        return R.drawable.asset_product_elemnt
    }
}
