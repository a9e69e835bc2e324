/*
 * Builds a fresh alert dialog in the Calderen_Dialog theme whenever the dialog is created. Rate
 * sends a view intent for the market: URI that carries this app's package name. Cancel only
 * dismisses the dialog.
 */
package com.calderen.android.ui.common

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.calderen.R
import com.calderen.android.getAppComponent

/**
 * Asks for a rating; Rate opens the app's page in the store.
 */
class AppRateDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        requireContext().getAppComponent().inject(this)
        // Both buttons also dismiss the dialog after their action.
        return AlertDialog.Builder(requireContext(), R.style.Calderen_Dialog)
            .setTitle(R.string.action_rate)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.action_rate) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${requireContext().packageName}")))
            }
            .setNegativeButton(R.string.action_cancel, null)
            .create()
    }
}
