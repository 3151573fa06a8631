/*
 * Data class holding a single nullable title string.
 */
package com.dalvator.teacher.modules.mine.addressbook.myclass

data class ClassCreateBean(var title: String?)
