/*
 * Asks a fragment for read access to external storage and, once it is granted, opens a system
 * chooser for picking any image type. The result comes back to that fragment under the caller's
 * request code. A separate check reports whether the permission is already held, without
 * prompting.
 */
package com.ralrevio.support.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.ralrevio.common.log.Log
import com.ralrevio.support.R
import com.ralrevio.support.managers.StdFragment
import com.ralrevio.support.managers.StdPermissionRequest

class CameraGalleryPhotoHelper {
    companion object {
        private const val TAG = "CameraGalleryPhotoHelper"

        fun requestSelectPhoto(fragment: StdFragment, title: String, requestCode: Int) {
            fragment.requestPermission(object : StdPermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE) {
                override fun onPermissionDenied() {
                    Log.e(TAG, "requestSelectPhoto onPermissionDenied")
                    // On denial only a short toast appears; no chooser opens, so the fragment
                    // receives no result for this request code.
                    fragment.toastShort(R.string.Gallery_feature_not_available)
                }

                override fun onPermissionGranted() {
                    Log.i(TAG, "requestSelectPhoto onPermissionGranted")

                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "image/*"
                    // The chooser wraps the GET_CONTENT intent so the user picks among apps able
                    // to supply an image, under the given title.
                    val chooserIntent = Intent.createChooser(intent, title)
                    fragment.startActivityForResult(chooserIntent, requestCode)
                }
            })
        }

        fun readExternalStoragePermissionGranted(context: Context): Boolean {
            return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }
}
