/*
 * Seeds and selects workout profiles for the app. After the base manager has started, it creates
 * twelve default profiles if none exist, then passes the current profile id to the sensor profile
 * manager. Each profile stores a workout type number that later lookups read back through
 * StdCfgManager. One lookup maps that number to an icon, and another matches it against a sport
 * name to choose the profile to select. Selection by sport runs on a background coroutine, so
 * callers cannot rely on the profile having switched when the call returns.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdProfileManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.wsm.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WFProfileManager(context: Context) : StdProfileManager(context) {

    companion object {

        private const val TAG = "WFProfileManager"

        fun get(): WFProfileManager = StdApp.getManager(WFProfileManager::class.java)
    }

    /**
     * Calls the superclass hook before touching profiles. It seeds defaults only when the profile
     * list is empty, so existing profiles are left alone, while the sensor selection at the end
     * runs on every start.
     */
    override fun onAllStarted() {
        super.onAllStarted()

        val profileIds = getProfileIds("null")
        if (profileIds.isEmpty()) {
            Log.v(TAG, "<< onAllStarted creating profiles")

            var selected = false
            // The loop index picks the case below and also becomes the new profile's id, so the
            // defaults get ids 0 to 11 in this order.
            for (ii in 0..11) {    // there are 12 default profiles
                var profileName: String? = null
                var workoutTypeVal = 0

                when (ii) {
                    0 -> {
                        workoutTypeVal = 0    // Cycling
                        profileName = context.getString(R.string.workout_type_cycling)
                    }

                    1 -> {
                        workoutTypeVal = 61    // KICKR
                        profileName = context.getString(R.string.KICKR)
                    }

                    2 -> {
                        workoutTypeVal = 5    // Treadmill
                        profileName = context.getString(R.string.workout_type_running_treadmill)
                    }

                    3 -> {
                        workoutTypeVal = 66    // Yoga
                        profileName = context.getString(R.string.workout_type_yoga)
                    }

                    4 -> {
                        workoutTypeVal = 42    // Strength
                        profileName = context.getString(R.string.workout_type_strength)
                    }

                    5 -> {
                        workoutTypeVal = 25    // Swimming
                        profileName = context.getString(R.string.workout_type_swimming)
                    }

                    6 -> {
                        workoutTypeVal = 39    // WaterRowing
                        profileName = context.getString(R.string.workout_type_water_rowing)
                    }

                    7 -> {
                        workoutTypeVal = 47    // Other
                        profileName = context.getString(R.string.workout_type_other)
                    }

                    8 -> {
                        workoutTypeVal = 62    // Triathlon
                        profileName = context.getString(R.string.workout_type_multisport_triathlon)
                    }

                    9 -> {
                        workoutTypeVal = 1    // Running
                        profileName = context.getString(R.string.workout_type_running)
                    }

                    10 -> {
                        workoutTypeVal = 13    // MountainBiking
                        profileName = context.getString(R.string.workout_type_cycling_mountain)
                    }

                    11 -> {
                        workoutTypeVal = 11    // Cyclocross
                        profileName = context.getString(R.string.workout_type_cycling_cyclocross)

                    }
                }

                // Every index from 0 to 11 has a branch that sets profileName, so the non-null
                // assertion holds; an index added to the range without a branch would throw here.
                addProfileWithId_bumpAutoIncrem(
                    ii,
                    profileName!!, workoutTypeVal
                )

                // Only index 0 carries workout type 0, so the cycling profile with id 0 is
                // selected, and the flag tells the check below that a selection happened.
                if (workoutTypeVal == 0) {
                    selectProfile(ii)
                    selected = true
                }
            }
            if (!selected) {
                selectDefaultProfile()
            }
        }

        // Runs whether or not profiles were just created, passing the current profile's id to the
        // sensor profile manager.
        StdSensorProfileManager.get().select(getProfileId(null), true)
    }

    /**
     * Maps a profile's stored workout type to a white workout icon. Only types 0, 61, 1 and 5 have
     * icons; any other type, such as Yoga at 66, returns 0, which is not a valid drawable id.
     */
    fun getProfileIconResourceForProfileId(profileId: Int): Int {
        return when (StdCfgManager.get().getAppWorkoutType(null, profileId)) {
            0 -> R.drawable.ic_workout_biking_white
            61 -> R.drawable.ic_workout_indoorcycling_white
            1 -> R.drawable.ic_workout_running_white
            5 -> R.drawable.ic_workout_treadmill_white
            else -> 0
        }
    }

    private fun getProfileNameForProfileId(profileId: Int): String {
        return StdCfgManager.get().getAppProfileName(null, profileId)
    }

    private fun getProfileWorkoutTypeForProfileId(profileId: Int): Int {
        return StdCfgManager.get().getAppWorkoutType(null, profileId)
    }

    /**
     * Selects the first profile, in getProfileIds order, whose workout type matches the one this
     * sport name maps to. The work runs in GlobalScope on the IO dispatcher, so this returns at
     * once. A null or unrecognised sport, or no profile with the matching type, leaves the
     * selection unchanged.
     */
    fun selectProfileForSport(sport: String?) {

        GlobalScope.launch(Dispatchers.IO) {
            for (profileId in getProfileIds(null)) {
                val workoutType = getProfileWorkoutTypeForProfileId(profileId)

                // Cycling selects the KICKR type 61 while OutdoorCycling selects 0, and Running
                // selects the treadmill type 5 while OutdoorRunning selects 1. Each return@launch
                // ends the whole coroutine, not just this loop pass.
                when (sport) {
                    "Cycling" -> {
                        if (workoutType == 61) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "Event", "MentalTraining", "Strength", "Custom" -> {
                        // Four sport names share the Strength type 42.
                        if (workoutType == 42) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "MountainBiking" -> {
                        if (workoutType == 13) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "Other" -> {
                        if (workoutType == 47) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "OutdoorCycling" -> {
                        if (workoutType == 0) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "OutdoorRunning" -> {
                        if (workoutType == 1) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "Rowing" -> {
                        if (workoutType == 39) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "Running" -> {
                        if (workoutType == 5) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "Swimming" -> {
                        if (workoutType == 25) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "Yoga" -> {
                        if (workoutType == 66) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "Cyclocross" -> {
                        if (workoutType == 11) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    "Triathlon" -> {
                        if (workoutType == 62) {
                            selectProfile(profileId)
                            return@launch
                        }
                    }

                    else -> {}
                }
            }
        }
    }
}
