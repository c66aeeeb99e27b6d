/*
 * Start-up screen with no layout: it registers a SystmTheme with WFThemeManager, opens
 * WSMTestActivity, then finishes itself so Back does not return to it.
 */
package com.ralrevio.wsm.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ralrevio.wsm.manager.WFThemeManager
import com.ralrevio.wsm.style.SystmTheme

class SplashActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		WFThemeManager.get().register(SystmTheme())

		startActivity(Intent(this, WSMTestActivity::class.java))
		finish()
	}
}
