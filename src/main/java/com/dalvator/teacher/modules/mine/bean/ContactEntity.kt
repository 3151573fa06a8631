/*
 * Pairs a total-count string with a mutable list of contacts. equals and hashCode cover both
 * fields, and list equality relies on ContactBean's full-field equals, so selection flags affect
 * it.
 */
package com.dalvator.teacher.modules.mine.bean

data class ContactEntity(var total_num: String?, var contacts: MutableList<ContactBean>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactEntity) return false

        if (total_num != other.total_num) return false
        if (contacts != other.contacts) return false

        return true
    }

    override fun hashCode(): Int {
        var result = total_num?.hashCode() ?: 0
        result = 31 * result + (contacts?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ContactEntity(total_num=$total_num, contacts=$contacts)"
    }
}
