package com.braravan.app.aptet.components.FancyAlert;

/**
 * Called when the positive button of a FancyAlertDialog is pressed.
 */
public interface FancyAlertDialogListener {
    void OnClick();
}
