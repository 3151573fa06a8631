package com.dalvator.teacher.modules.material.bean

import com.dalvator.teacher.bean.MaterialBriefBean
import org.junit.Assert.assertEquals
import org.junit.Test

/** How the materials home lays out the public tabs: at most three, each its title, materials and a see-more entry. */
class MaterialHomeBeanTest {

    private fun tab(title: String, count: Int?) = MaterialHomeTab(title,
        count?.let { (1..it).map { n -> MaterialBriefBean().apply { materialName = "$title$n" } } }, null, null, null, 1, "查看更多")

    @Test
    fun theFirstThreeTabsWithMaterialsGiveTheirTitlesMaterialsAndSeeMore() {
        val bean = MaterialHomeBean(null, null, null, null, null, listOf(tab("A", 2), tab("B", null), tab("C", 1), tab("D", 1)), null)
        assertEquals(listOf("A1", "A2", "查看更多", "C1", "查看更多"),
            bean.getAllMaterialList()!!.map { (it as? MaterialBriefBean)?.materialName ?: (it as MaterialHomeTabMoreBean).formMoreStr })
        assertEquals(listOf("A" to 0, "C" to 3), bean.getAllPublicTitleTabs()!!.map { it.title to it.startPosition })
    }
}
