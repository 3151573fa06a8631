/*
 * Product pricing row, where isOnSale is true only when is_on_sale equals "1".
 */
package com.dalvator.teacher.bean

data class ProductBean(
        val org_id: String?,
        val product_id: String?,
        val product_price: String?,
        val sales_price: String?,
        val is_on_sale: String?
) {

    fun isOnSale() = is_on_sale == "1"
}
