package com.dalvator.teacher.modules.coach.course.edit.news

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Zero-argument bound reference to initData on the given activity. The name and signature identify
 * it.
 */
internal class InitDataReference(
  activity: CourseEditNew2Activity
) : FunctionReference(0, activity), Function0<Unit> {
  override fun invoke() {
    (this.receiver as CourseEditNew2Activity).initData()
  }

  override val name: String
    get() = "initData"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(
      CourseEditNew2Activity::class.java)

  override fun getSignature(): String = "initData()V"
}
