/*
 * Copies the resultStatus, result and memo entries of a raw result map into read-only properties,
 * leaving each null when the map or key is missing, and prints them in braces.
 */
package com.dalvator.supercoaching.features.pay.utils

class AlipayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
        private set
    var memo: String? = null
        private set
    var result: String? = null
        private set

    init {
        if (rawResult != null) {
            // Keys other than the three are ignored.
            for (key: String in rawResult.keys) {
                if (key == "resultStatus") {
                    resultStatus = rawResult[key]
                } else if (key == "result") {
                    result = rawResult[key]
                } else if (key == "memo") {
                    memo = rawResult[key]
                }
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={" + resultStatus + "};memo={" + memo +
                "};result={" + result + "}"
    }
}
