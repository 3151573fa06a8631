/*
 * Captures List<String> as a runtime type for Gson deserialisation.
 */
package com.dalvator.teacher.modules.mine.addressbook.studentsearch

import com.google.gson.reflect.TypeToken

class StringListTypeToken: TypeToken<List<String>>()
