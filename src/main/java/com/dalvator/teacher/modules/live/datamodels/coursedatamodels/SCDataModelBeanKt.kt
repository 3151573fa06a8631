/*
 * Boolean-to-Int extension: true becomes 1 and false becomes 0, for numeric serialisation.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

fun Boolean.toInt() = if (this) 1 else 0
