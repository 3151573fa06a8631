/*
 * Reads every phone row from the contacts provider, cleans its number and keeps the first name
 * seen per number.
 */
package com.dalvator.common.utils

import android.content.Context
import android.provider.ContactsContract

object ContactUtils {

    /**
     * Every contact with a name and a number, the number without spaces, dashes or a +86 prefix;
     * one entry per number.
     */
    fun getAllContacts(context: Context): ArrayList<PhoneContacts> {
        val contacts = ArrayList<PhoneContacts>()
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        // A null cursor leaves the list empty.
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null
        )?.use { cursor ->
            val seen = HashSet<String>()
            // Rows come in the provider's default order, which decides whose name a shared number
            // keeps.
            while (cursor.moveToNext()) {
                val name = cursor.getString(0)?.trim().orEmpty()
                // For example, "+86 123-4567" becomes "1234567"; a later row with the same cleaned
                // number is dropped.
                val phone = cursor.getString(1).orEmpty().replace(Regex("[\\s-]"), "").removePrefix("+86")
                if (name.isNotEmpty() && phone.isNotEmpty() && seen.add(phone)) {
                    contacts.add(PhoneContacts(name, phone))
                }
            }
        }
        return contacts
    }
}
