package com.dalvator.teacher.modules.material.bean

import org.junit.After
import org.koin.core.context.stopKoin
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The base info editor gets its MaterialEditBean through the route as a Parcelable: every field,
 * and whether the material is public, must come through.
 */
@RunWith(RobolectricTestRunner::class)
class MaterialEditBeanTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun theBeanComesThroughAParcelWithItsPublicFlag() {
        val bean = MaterialEditBean("7", "分数", "简介", "三年级", "数学", "春季", "3", "1", "2", true)
        val parcel = Parcel.obtain()
        bean.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = MaterialEditBean.Creator().createFromParcel(parcel)
        assertEquals(bean, read)
        assertEquals("1", read.getPublicStr())
        assertEquals("0", read.copy(isPublic = false).getPublicStr())
    }
}
