/*
 * Holds one patient record that Gson fills from JSON, and converts it to the shared Patient model
 * or to a PatientCommonInfo wrapper. Tags are stored as an array but can be read and written as
 * one dash-joined string through tagStr and setTags.
 */
package com.seltetro.patient.model

import com.drarorel.dossier.util.StringUtils
import com.google.gson.annotations.SerializedName
import com.welveza.baseService.model.patient.Patient

class PatientInfo {

    var id: Int = 0
    var name: String? = null
    var age: Int = 0
    var followupStatus: Int = 0
    var gender: String? = null
    var updateTime: Long = 0
    var lastContent: String? = null
    var color: String? = null
    var patientStatus: Int = 0
    var patientStatusName: String? = null
    var projectId: String? = null

    var statusStr : String? = null
    var tags: Array<String>? = null
    var serialNumber: String? = null
    var ageUnit: String? = null
    var telephone: String? = null
    var isCheck: Boolean = false
    /**
     * Gson reads the JSON key unProcessedCount into this field.
     */
    @SerializedName("unProcessedCount")
    var todoTotal: Int = 0
    var summary: String? = null
    var createTime: Long = 0
    var messageCount:Int = 0
    var folderId: String? = null
    var toolMenus: Array<String>? = null
    var followupMessageKey: String? = null
    var serialNumberType : Int = 0
    var groupId = 0
    var shared: Boolean = false
    var slot: Patient.Slot? = null

    /**   空构造函数 */
    constructor()

    /**
     * Sets only these eight fields; every other field keeps its default value.
     */
    constructor(id: Int, name: String?, age: Int, followupStatus: Int, gender: String?, updateTime: Long, lastContent: String?, isCheck: Boolean) {
        this.id = id
        this.name = name
        this.age = age
        this.followupStatus = followupStatus
        this.gender = gender
        this.updateTime = updateTime
        this.lastContent = lastContent
        this.isCheck = isCheck
    }

    /**
     * Wraps the patient passed in, not this instance, with action code 1.
     */
    fun convertComment(patient: PatientInfo): PatientCommonInfo {
        val common = PatientCommonInfo()
        common.setAction(1)
        common.setPatientInfo(patient)
        return common
    }

    val tagStr: String
        get() {
            // Null or empty tags give an empty string rather than a lone dash.
            if(tags == null || tags!!.isEmpty()) return ""
            var tagStr = StringBuilder()
            // Each tag is followed by a dash, so [a, b] yields a-b- with a trailing dash.
            for (index in tags!!.indices) {
                tagStr.append(tags!![index] + "-")
            }
            return tagStr.toString()
        }

    fun setTags(tagStr: String) {
        // Splitting a-b- gives [a, b, empty], and dropLastWhile removes the trailing empty piece,
        // so tagStr output comes back as [a, b]; an empty string gives an empty array, and a tag
        // that contains a dash comes back as two tags.
        tags = tagStr.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    }

    val isBusiness: Boolean
        get() {
            return StringUtils.isNotBlank(projectId)
        }

    fun showStatus() : Boolean {
        return StringUtils.isNotBlank(statusStr)
    }

    /**
     * Copies the identity, status, contact, tag and grouping fields; updateTime, createTime,
     * color, messageCount, toolMenus, shared, isCheck and statusStr are not carried over.
     */
    fun toPatient() : Patient {
        val patient = Patient()
        with(patient) {
            setName(this@PatientInfo.name)
            setId(this@PatientInfo.id)
            setAgeUnit(this@PatientInfo.ageUnit)
            setAge(this@PatientInfo.age)
            setSerialNumber(this@PatientInfo.serialNumber)
            setFollowupStatus(this@PatientInfo.followupStatus)
            setGender(this@PatientInfo.gender)
            setPatientStatus(this@PatientInfo.patientStatus)
            setPatientStatusName(this@PatientInfo.patientStatusName)
            setTelephone(this@PatientInfo.telephone)
            setLastContent(this@PatientInfo.lastContent)
            setTags(this@PatientInfo.tags)
            setTodoTotal(this@PatientInfo.todoTotal)
            setSummary(this@PatientInfo.summary)
            setProjectId(this@PatientInfo.projectId)
            setFolderId(this@PatientInfo.folderId)
            setSerialNumberType(this@PatientInfo.serialNumberType)
            setFollowupMessageKey(this@PatientInfo.followupMessageKey)
            setGroupId(this@PatientInfo.groupId)
            setSlot(this@PatientInfo.slot)

        }
        return patient
    }
}
