/*
 * Pairs a nullable, mutable list of config items with a nullable fetch time string.
 */
package com.dalvator.teacher.bean

data class OrgConfigBean (val configs: MutableList<OrgConfigItemBean>?, val fetchTime: String?)
