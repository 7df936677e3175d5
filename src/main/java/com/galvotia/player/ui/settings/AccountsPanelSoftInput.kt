package com.galvotia.player.ui.settings

import android.view.View
import android.view.WindowManager
import androidx.compose.ui.window.DialogWindowProvider

/** Force adjustResize on the account form dialog's window. */
private fun setDialogSoftInputMode(dialogView: View) {
    (dialogView.parent as? DialogWindowProvider)?.window?.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    )
}
