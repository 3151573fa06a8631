/*
 * Callback contract that a popup's owner implements to react when the popup is dismissed.
 */
package com.dalvator.teacher.common.popupwindow

interface PopupWindowInterface {
    fun onDismiss()

}
