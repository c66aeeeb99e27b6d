/*
 * Shows the first photo fit step and turns a picked image into a file path for the next screen.
 * Ready hands the fragment to CameraGalleryPhotoHelper with SELECT_PHOTO_REQUEST. The result comes
 * back through onActivityResult, which copies the image into a temporary file. It then navigates
 * to the measure fragment with the profile ID from the nav arguments and the file's absolute path.
 * The binding exists only between onCreateView and onDestroyView.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.log.Log
import com.ralrevio.support.app.CameraGalleryPhotoHelper
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.managers.StdFragment
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BikeFitImageIntroFragmentBinding
import java.io.IOException

/**
 * The photo fit's first step. Ready asks for a side photo of the bike, keeps the chosen image as
 * a file and goes on to the measure screen with its path. A StdFragment, as the photo helper
 * asks its permission through one.
 */
class BikeFitImageIntroFragment : StdFragment() {

    companion object {
        private const val TAG = "BikeFitImageIntroFragment"

        /**
         * Ties the picker's result back to this fragment; onActivityResult ignores any other
         * request code.
         */
        private const val SELECT_PHOTO_REQUEST = 1
    }

    private var binding: BikeFitImageIntroFragmentBinding? = null

    /**
     * Read lazily from the fragment's arguments; profileId is only passed on to the next
     * destination.
     */
    private val args: BikeFitImageIntroFragmentArgs by navArgs()

    override fun TAG(): String {
        return TAG
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BikeFitImageIntroFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes items already put there by the activity or earlier fragments, so only
        // sensor_menu's items show.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sm_exit) {
            activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.bfiifReady?.setOnClickListener {
            CameraGalleryPhotoHelper.requestSelectPhoto(
                this, getString(R.string.bike_fit_wizard_bike_measure_title), SELECT_PHOTO_REQUEST
            )
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.bike_fit_wizard_bike_measure_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The picked image is copied to a file of the app's own, which the measure screen decodes.
     * A cancelled picker leaves the user here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != SELECT_PHOTO_REQUEST || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        // A null temporary file or a null input stream ends the method quietly, leaving the user
        // on this screen.
        val imageFile = StdFileManager.get().getTmpFile("bike_fit_image") ?: return
        try {
            val input = requireContext().contentResolver.openInputStream(uri) ?: return
            // use closes both streams even when copyTo throws. An IOException is logged and no
            // navigation follows.
            input.use { imageFile.outputStream().use { output -> it.copyTo(output) } }
        } catch (e: IOException) {
            Log.e(TAG, "onActivityResult image not kept", uri, e)
            return
        }

        val action = BikeFitImageIntroFragmentDirections
            .actionBikeFitImageIntroToBikeFitImageMeasureFragment(args.profileId, imageFile.absolutePath)
        // The binding is null if the view has already been destroyed, and then no navigation
        // happens.
        binding?.root?.findNavController()?.navigate(action)
    }
}
