package com.braravan.app.aptet.components.FancyAlert;

/**
 * How a FancyAlertDialog enters and leaves: POP scales in and out.
 */
public enum Animation {
    POP
}
