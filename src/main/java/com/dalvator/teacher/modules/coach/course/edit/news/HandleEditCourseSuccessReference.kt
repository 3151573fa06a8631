package com.dalvator.teacher.modules.coach.course.edit.news

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to handleEditCourseSuccess. Arity 1 and the signature must stay in step with
 * that method.
 */
internal class HandleEditCourseSuccessReference(
  activity: CourseEditNew2Activity
) : FunctionReference(1, activity), Function1<Boolean?, Unit> {
  /**
   * A null result is passed through unchanged.
   */
  override fun invoke(p1: Boolean?) {
    (this.receiver as CourseEditNew2Activity).handleEditCourseSuccess(p1)
  }

  override val name: String
    get() = "handleEditCourseSuccess"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(
      CourseEditNew2Activity::class.java)

  override fun getSignature(): String = "handleEditCourseSuccess(Ljava/lang/Boolean;)V"
}
