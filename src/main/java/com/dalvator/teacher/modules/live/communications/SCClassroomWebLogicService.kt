package com.dalvator.teacher.modules.live.communications

/**
 * The web course's classroom logic: keeps the last web frame shown so that it can be handed on
 * again (backupWebFrame). One instance lives while a web course runs (sharedInstance).
 */
class SCClassroomWebLogicService {

    companion object {
        var sharedInstance: SCClassroomWebLogicService? = null
    }

    var backupWebFrame: SingleWebFrame? = null
}
