/*
 * Three states of a homework image upload: succeeded, in progress and failed.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

enum class UploadHomeworkImageState {
    UploadSuccess,
    Uploading,
    UploadFailure
}
