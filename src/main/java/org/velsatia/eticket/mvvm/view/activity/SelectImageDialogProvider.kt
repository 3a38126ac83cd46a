/*
 * Builds the image-source dialog for the web activity. Each call creates a new dialog whose
 * listener points back to this provider.
 */
package org.velsatia.eticket.mvvm.view.activity

import org.velsatia.eticket.mvvm.view.fragment.SelectImageDialog

class SelectImageDialogProvider(val activity: WebActivity) : () -> SelectImageDialog {
    /**
     * The listener keeps the provider rather than the activity and reaches the activity through
     * provider.activity.
     */
    override fun invoke() = SelectImageDialog.newInstance(SelectImageListener(this))
}
