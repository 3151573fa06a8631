/*
 * Holds the category lists that selection screens pick from, and maps between ids and display
 * names for subjects, grades and terms. The select methods set isSelected on each item whose id
 * matches and never clear it elsewhere, so successive calls with different ids leave several items
 * selected. The lookup methods return the first match's name or id. They return an empty string
 * when the list or key is empty or when nothing matches. Selection state lives in the item objects
 * themselves, so anything else holding the same items sees the change.
 */
package com.dalvator.teacher.bean

data class CategorieBean(
    val course_terms: List<CourseTermItem>,
    val course_types: List<CourseTypeItem>,
    val difficult_indexes: List<DifficultIndexeItem>,
    val grade_groups: List<GradeGroup>,
    val grades: List<GradeItem>,
    val material_types: List<MaterialType>,
    val subjects: List<SubjectItem>
) {

    fun selectSubject(subjectId: String?) {
        if (subjects.isNullOrEmpty() || subjectId.isNullOrEmpty()) {
            return
        }
        // Every entry sharing the id is marked; if two subjects both have id "3",
        // selectSubject("3") selects both.
        subjects.filter { it.subject_id == subjectId }
            .apply {
                forEach { it.isSelected = true }
            }
    }

    fun selectGrade(gradeId: String?) {
        if (grades.isNullOrEmpty() || gradeId.isNullOrEmpty()) {
            return
        }
        grades.filter { it.grade_id == gradeId }
            .apply {
                forEach { it.isSelected = true }
            }
    }

    fun selectTerm(termId: String?) {
        if (course_terms.isNullOrEmpty() || termId.isNullOrEmpty()) {
            return
        }
        course_terms.filter { it.course_term_id == termId }
            .apply {
                forEach { it.isSelected = true }
            }
    }


    /**
     * The forEach returns on its first element, so the result is the first match's name and later
     * duplicates are ignored.
     */
    fun getSubjectNameById(subjectId: String?): String? {
        if (subjects.isNullOrEmpty() || subjectId.isNullOrEmpty()) {
            return ""
        }
        val searResult = subjects.filter { it.subject_id == subjectId }
        searResult.forEach {
            return it.subject_name
        }
        return ""
    }


    /**
     * Matching is exact and case-sensitive on the name, and a name not in the list yields an empty
     * string rather than null.
     */
    fun getSubjectIdByName(name: String?): String? {
        if (subjects.isNullOrEmpty() || name.isNullOrEmpty()) {
            return ""
        }
        val searResult = subjects.filter { it.subject_name == name }
        searResult.forEach {
            return it.subject_id
        }
        return ""
    }

    fun getGradeNameById(gradeId: String?): String? {
        if (grades.isNullOrEmpty() || gradeId.isNullOrEmpty()) {
            return ""
        }
        val searResult = grades.filter { it.grade_id == gradeId }
        searResult.forEach {
            return it.grade_name
        }
        return ""
    }

    fun getGradeIdByName(name: String?): String? {
        if (grades.isNullOrEmpty() || name.isNullOrEmpty()) {
            return ""
        }
        val searResult = grades.filter { it.grade_name == name }
        searResult.forEach {
            return it.grade_id
        }
        return ""
    }

    fun getTermNameById(termId: String?): String? {
        if (course_terms.isNullOrEmpty() || termId.isNullOrEmpty()) {
            return ""
        }
        val searResult = course_terms.filter { it.course_term_id == termId }
        searResult.forEach {
            return it.course_term_name
        }
        return ""
    }

    /**
     * An empty name returns early with an empty string, the same result as a name with no match.
     */
    fun getTermIdByName(name: String?): String? {
        if (course_terms.isNullOrEmpty() || name.isNullOrEmpty()) {
            return ""
        }
        val searResult = course_terms.filter { it.course_term_name == name }
        searResult.forEach {
            return it.course_term_id
        }
        return ""
    }
}
