package com.dalvator.teacher.modules.material.bean

/**
 *    查看团队 删除成员
 */
class MaterialTeamUserDeleteBean {

}
