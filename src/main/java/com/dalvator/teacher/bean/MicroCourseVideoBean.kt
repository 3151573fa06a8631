/*
 * Holds one micro-course video's details; only preview_image may be null, and every other field is
 * a required string.
 */
package com.dalvator.teacher.bean

data class MicroCourseVideoBean(val preview_image: PreviewImage?, val process_state: String,
                                val updated_at: String,
                                val video_id: String,
                                val video_name: String,
                                val file_url: String,
                                val share_url: String)
