package com.ralrevio.wsm.ui.onboarding.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ralrevio.common.log.Log
import com.ralrevio.crux.sensor.CruxWahooProductTypeDevice
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.cloud.CloudServerType
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.view.StdActionBarUtils
import com.ralrevio.wsm.databinding.DeviceReadyWebViewActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.fragment.BaseFragment

class DeviceReadyWebViewActivity : BaseActivity() {

  override fun TAG(): String = TAG

  private lateinit var binding: DeviceReadyWebViewActivityBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DeviceReadyWebViewActivityBinding.inflate(layoutInflater)
    setContentView(binding.root)

    val cloudId = CloudId.getCurrent()
    if (cloudId == null) {
      Log.e(TAG(), "onCreate no cloudId")
      setResult(DEVICE_READY_RESULT_ERROR)
      finish()
      return
    }

    // A missing extra defaults to 0 and is looked up like any other id. If no sensor is found, the
    // error path below runs.
    val sensorId = intentNonNull.getIntExtra(EXTRA_DEVICE_ID, 0)
    val sensor = StdSensorManager.get().getSensor(sensorId)
    if (sensor == null) {
      Log.e(TAG(), "onCreate no sensor")
      setResult(DEVICE_READY_RESULT_ERROR)
      finish()
      return
    }

    val productTypeDevice =
      CruxWahooProductTypeDevice.fromProductType(sensor.productType)
    if (productTypeDevice == null) {
      Log.e(TAG(), "onCreate no valid product type")
      setResult(DEVICE_READY_RESULT_ERROR)
      finish()
      return
    }

    StdActionBarUtils.hideActionBar(this)

    // JavaScript is enabled, and scripts may open windows without a user gesture.
    with(binding.drwvaWebView.settings) {
      javaScriptEnabled = true
      javaScriptCanOpenWindowsAutomatically = true
    }

    binding.drwvaWebView.webViewClient = object : WebViewClient() {
      override fun shouldOverrideUrlLoading(
        view: WebView, request: WebResourceRequest
      ): Boolean {
        val uri: Uri = request.url

        if (uri.toString() == "app://dismiss") {
          Log.i(TAG(), "shouldOverrideUrlLoading dismiss")
          finish()
        } else {
          val uriBuilder = uri.buildUpon()
          Log.i(TAG(), "shouldOverrideUrlLoading launching url", uri.toString())
          // The same fixed "sensors" query parameter is appended to every link before it is handed
          // off.
          uriBuilder.appendQueryParameter("sensors", "111,222")
          val intent = Intent(Intent.ACTION_VIEW, uriBuilder.build())
          startActivity(intent)
        }

        // Returning true stops the WebView from navigating itself. Every link either dismisses the
        // activity or opens in another app.
        return true
      }

      override fun onPageFinished(view: WebView, url: String) {
        binding.drwvaProgressBar.visibility = View.GONE
      }

      override fun onReceivedError(
        view: WebView, request: WebResourceRequest, error: WebResourceError
      ) {
        val uri: Uri = request.url

        // WebResourceError.getDescription needs API 23, so older versions log only the URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Log.e(TAG(), "onReceivedError request", uri.toString(), "error", error.description)
        } else {
          Log.e(TAG(), "onReceivedError request", uri.toString())
        }

        // Any failing resource request, not only the main page, ends the activity with the error
        // result.
        setResult(DEVICE_READY_RESULT_ERROR)
        finish()
      }
    }

    // The progress bar is shown before the load starts and hidden in onPageFinished.
    binding.drwvaProgressBar.visibility = View.VISIBLE

    val dashboardUrl = CloudServerType.getDashboardUrl(cloudId.cloudServerType, productTypeDevice)
    val url = dashboardUrl.urlStr

    // These headers go only with this first request. Later links never load here, because
    // shouldOverrideUrlLoading hands them off.
    val additionalHttpHeaders: MutableMap<String, String> = HashMap()
    additionalHttpHeaders["WF-USER-TOKEN"] = cloudId.accessToken
    additionalHttpHeaders["User-Agent"] = StdDeviceIdManager.get().userAgent
    binding.drwvaWebView.loadUrl(url, additionalHttpHeaders)
  }

  companion object {
    /**
     * This result code is returned to the caller on every failure path.
     */
    const val DEVICE_READY_RESULT_ERROR = 2

    private const val EXTRA_DEVICE_ID = "device_id"

    private const val TAG = "DeviceReadyWebViewActivity"

    /**
     * Starts the activity for a result with the device id extra set, so the result returns to the
     * given activity.
     */
    fun launch(activity: Activity, deviceId: Int, requestCode: Int) {
      val intent = Intent(activity, DeviceReadyWebViewActivity::class.java)
      intent.putExtra(EXTRA_DEVICE_ID, deviceId)
      activity.startActivityForResult(intent, requestCode)
    }

    /**
     * This variant delivers the result to the fragment's onActivityResult instead of its
     * activity's.
     */
    fun launch(fragment: BaseFragment, deviceId: Int, requestCode: Int) {
      val intent = Intent(fragment.context, DeviceReadyWebViewActivity::class.java)
      intent.putExtra(EXTRA_DEVICE_ID, deviceId)
      fragment.startActivityForResult(intent, requestCode)
    }
  }
}
