/*
 * Empty open base type that panel-specific request data classes extend.
 */
package com.dalvator.teacher.modules.live.popovers

open class SCPopoverRequestData {

}
