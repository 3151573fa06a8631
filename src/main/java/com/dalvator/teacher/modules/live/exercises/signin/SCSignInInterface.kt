/*
 * Host callbacks for finishing with an entity id, minimizing, and receiving the loaded sign-in
 * bean list.
 */
package com.dalvator.teacher.modules.live.exercises.signin

interface SCSignInInterface {
    /**
     * 完成作答
     */
    fun completePracticeCallBack(mEntityId: Long)

    /**
     * 在课件里面最小化
     */
    fun minimizeCallBack()

    /**
     * 获取答题数据后回调到这里
     */
    fun onDataFinish(list: List<SCSignInBean>)
}
