package com.braravan.app.aptet.components.FancyAlert;

/**
 * Whether the icon given to a FancyAlertDialog shows in its header.
 */
public enum Icon {
    Visible
}
