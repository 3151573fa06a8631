/*
 * Holds one transaction record as read-only Strings, amounts, durations and counts included, so
 * any arithmetic needs parsing first.
 */
package com.dalvator.teacher.modules.mine.bean

data class TransactionsBean(val amount: String, val course_content: String, val course_schedule_id: String,
                            val course_time: String, val created_at: String, val duration: String,
                            val number_of_valid_participants: String, val processed: String,
                            val source: String, val transaction_id: String, val transaction_type: String, val user_id: String)
