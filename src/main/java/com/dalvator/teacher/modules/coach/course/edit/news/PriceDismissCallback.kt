/*
 * Supplies a callback that does nothing when invoked.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

object PriceDismissCallback : () -> Unit {
  override fun invoke() {
  }
}
