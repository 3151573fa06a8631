/*
 * Declares a class with no properties or members, so it holds no state.
 */
package com.dalvator.teacher.bean

class DefaultDirBean
