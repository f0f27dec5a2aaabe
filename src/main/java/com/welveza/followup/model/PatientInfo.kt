/*
 * Holds one patient's record as mutable fields. Tags and tool menus are stored as arrays, but each
 * can be turned into one dash-joined string and parsed back through its get/set pair. toPatient
 * copies a subset of the fields into a Patient.
 */
package com.welveza.followup.model

import com.welveza.followup.utils.StringUtils

class PatientInfo {
    var id: Int = 0
    var serialNumber: String? = null
    var name: String? = null
    var age: Int = 0
    var ageUnit: String? = null
    var followUp: Boolean = false
    var gender: String? = null
    var updateTime: Long = 0
    var lastContent: String? = null
    var messageCount: Int = 0
    var patientStatus: Int = 0
    var patientStatusName: String? = null
    var telephone: String? = null
    var tags: Array<String>? = null
    var todoTotal: Int = 0
    var projectId: String? = null
    var toolMenus: Array<String>? = null
    var shared: Boolean = false
    var summary: String? = null
    var statusStr: String? = null
    var color: String? = null

    fun getTagStr(): String {
        // Every entry gets a trailing dash, so ["a","b"] yields "a-b-". setTags turns that string
        // back into ["a","b"], and null or empty tags give "".
        return if (tags == null || tags!!.isEmpty()) {
            ""
        } else {
            var tagStr = ""
            for (tag in tags!!) {
                tagStr += "$tag-"
            }
            tagStr
        }
    }

    // Splits on "-" and drops trailing empty segments
    fun setTags(tagStr: String) {
        val oldTags = tagStr.split("-".toRegex()).toTypedArray()
        // The input "" splits to [""], so the index is -1 and tags become empty; empty segments in
        // the middle are kept, so "a--b" gives ["a","","b"].
        val lastBlankIndex = oldTags.indexOfLast { it.isNotEmpty() }
        tags = if (lastBlankIndex < 0) emptyArray() else oldTags.sliceArray(0..lastBlankIndex)
    }

    fun getToolMenuStr(): String {
        // Uses the same dash-joined format as getTagStr, and setToolMenus reads it back.
        return if (toolMenus == null || toolMenus!!.isEmpty()) {
            ""
        } else {
            var tagStr = ""
            for (tag in toolMenus!!) {
                tagStr += "$tag-"
            }
            tagStr
        }
    }

    // Splits on "-" and drops trailing empty segments
    fun setToolMenus(ToolMenuStr: String) {
        val oldMenus = ToolMenuStr.split("-".toRegex()).toTypedArray()
        val lastBlankIndex = oldMenus.indexOfLast { it.isNotEmpty() }
        toolMenus = if (lastBlankIndex < 0) emptyArray() else oldMenus.sliceArray(0..lastBlankIndex)
    }

    /**
     * updateTime, messageCount, shared, summary, statusStr and color are not copied. tags and
     * toolMenus are assigned by reference, so the Patient shares those arrays with this object.
     */
    fun toPatient(): Patient {
        val patient = Patient()
        patient.name = name
        patient.id = id
        patient.ageUnit = ageUnit
        patient.age = age
        patient.serialNumber = serialNumber
        patient.isFollowUp = followUp
        patient.gender = gender
        patient.patientStatus = patientStatus
        patient.patientStatusName = patientStatusName
        patient.telephone = telephone
        patient.lastContent = lastContent
        patient.tags = tags
        patient.todoTotal = todoTotal
        patient.projectId = projectId
        patient.toolMenus = toolMenus
        return patient
    }

    fun isBusiness(): Boolean = StringUtils.isNotBlank(projectId)

    fun showStatus() = StringUtils.isNotBlank(statusStr)
}
