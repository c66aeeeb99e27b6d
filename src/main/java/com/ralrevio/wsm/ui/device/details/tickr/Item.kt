/*
 * Pairs a downloadable activity summary with its stored workout, if any.
 */
package com.ralrevio.wsm.ui.device.details.tickr

import com.ralrevio.connector.capabilities.ActivityDownload
import com.ralrevio.support.stdworkout.StdPeriodDao

class Item(val summary: ActivityDownload.ActivitySummary, val workout: StdPeriodDao?)
