package com.dalvator.teacher.modules.material.bean

/**
 *    查看团队 添加成员
 */
class MaterialTeamUserAddBean
