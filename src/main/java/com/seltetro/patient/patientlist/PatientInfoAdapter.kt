/*
 * Adapts one mixed list of PatientCommonInfo rows into a RecyclerView with pinned headers, where
 * each row's action code picks its kind: 0 header, 1 patient, 2 project entrance, 3 NPS prompt.
 * All rows live in the shared patientsInfo list, and the project section is rebuilt at its front
 * by addProjectInfos, ahead of the patient section. isAddNpsItem may slip an NPS row in just
 * before the patient title. Insert, delete and update methods move patient rows to just after the
 * last patient title row. Through OnItemClickListener.addCount they keep the patientCount field
 * and the host's total in step.
 */
package com.seltetro.patient.patientlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorel.dossier.R
import com.drarorel.dossier.application.XSLApplicationLike
import com.drarorel.dossier.db.MySharedPreferences
import com.seltetro.db.PatientBasicInfoDao
import com.seltetro.patient.model.PatientCommonInfo
import com.seltetro.patient.patientlist.components.NpsItemViewHolder
import com.seltetro.patient.patientlist.components.PatientHeaderViewHolder
import com.seltetro.patient.patientlist.components.PatientItemViewHolder
import com.seltetro.patient.patientlist.components.ProjectItemViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.welveza.business.module.ProjectInfo
import com.welveza.utils.XmlUtil
import com.welveza.views.PinnedHeaderAdapter

/**
 * The list passed in is owned and changed in place, so the caller's reference sees every insert,
 * removal and project rebuild.
 */
class PatientInfoAdapter(
    private val patientsInfo: MutableList<PatientCommonInfo>,
    var timeType: String,
    private val callback: PatientHeaderViewHolder.PatientListCallBack
) : PinnedHeaderAdapter<RecyclerView.ViewHolder>() {
    private var npsItemListener: NpsItemViewHolder.NpsItemListener? = null
    /**
     * Total shown in the header, separate from getPatientCount, which counts only patient rows
     * loaded so far; insert and delete change it by one each.
     */
    private var patientCount = 0
    private var presenter: PatientListPresenter? = null
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Starts as an empty list rather than null, so setPatientCount and reloadData rebuild the
     * project section even before setBusinessEntrance is called.
     */
    private var projectInfos: List<ProjectInfo>? = ArrayList()

    override fun getItemViewType(position: Int): Int {
        // Any action other than 0, 1 or 2 falls through to NPS.
        return if (patientsInfo[position].getAction() == 0) {
            HEADER
        } else if (patientsInfo[position].getAction() == 1) {
            ITEM
        } else if (patientsInfo[position].getAction() == 2) {
            PROJECT
        } else {
            NPS
        }
    }

    fun setPresenter(presenter: PatientListPresenter) {
        this.presenter = presenter
    }

    fun setPatientCount(patientCount: Int) {
        this.patientCount = patientCount
        // Neither call below notifies for the NPS row itself; the project rebuild ends in
        // notifyDataSetChanged, which also covers it.
        isAddNpsItem()
        if (projectInfos != null) {
            addProjectInfos(patientCount)
        }
    }

    override fun isPinnedPosition(position: Int): Boolean {
        // Bounds are checked because the pinned-header logic may ask about positions outside the
        // list.
        return if (position >= patientsInfo.size) {
            false
        } else if (position < 0) {
            false
        } else patientsInfo[position].getAction() == HEADER
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.getContext())
        // The project type has no branch of its own and shares the final else, so it gets the
        // folder entrance layout.
        val v: View = inflater.inflate(
            if (viewType == HEADER)
                R.layout.patient_header_container
            else if (viewType == ITEM)
                R.layout.patient_list_info_item
            else if (viewType == NPS)
                R.layout.main_nps_layout
            else
                R.layout.folder_entrance, parent, false
        )
        return if (viewType == HEADER) {
            PatientHeaderViewHolder(v, callback)
        } else if (viewType == ITEM) {
            PatientItemViewHolder(v)
        } else if (viewType == NPS) {
            NpsItemViewHolder(v)
        } else {
            ProjectItemViewHolder(v)
        }
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branches test the row's action, which must agree with the view type from getItemViewType
        // or the casts below fail.
        if (patientsInfo[position].getAction() == 1) {
            val viewHolder = holder as PatientItemViewHolder
            viewHolder.setPatient(patientsInfo[position].getPatientInfo(), timeType)
            // Listeners capture the bound position. Methods that shift rows therefore also notify
            // a change that rebinds later rows so the captured positions stay
            // correct.
            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    // Needs setOnItemClickListener to have been called before the user can tap a
                    // row.
                    onItemClickListener!!.onItemClick(position)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
            viewHolder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                public override fun onLongClick(v: View): Boolean {
                    onItemClickListener!!.onItemLongClick(v, position)
                    return true
                }
            })
        } else if (patientsInfo[position].getAction() == 2) {
            val viewHolder = holder as ProjectItemViewHolder
            viewHolder.setProject(patientsInfo[position].getProjectInfo())
        } else if (patientsInfo[position].getAction() == 0) {
            val viewHolder = holder as PatientHeaderViewHolder
            viewHolder.setHeaderView(patientsInfo[position], patientCount)
        } else if (patientsInfo[position].getAction() == 3) {
            val npsItemViewHolder = holder as NpsItemViewHolder
            npsItemViewHolder.setNpsEtFocusListener(npsItemListener, position)
        }
    }

    override fun getItemCount(): Int {
        return patientsInfo.size
    }

    fun getPatientCount(): Int {
        // Counts only patient rows, ignoring headers, project and NPS rows, so it can be smaller
        // than the patientCount field.
        var count = 0
        val size = patientsInfo.size
        for (i in 0 until size) {
            if (patientsInfo[i].getAction() == ITEM) {
                count++
            }
        }
        return count
    }

    fun getItem(position: Int): PatientCommonInfo {
        return patientsInfo[position]
    }

    fun add(patients: List<PatientCommonInfo>) {
        if (patients.isEmpty()) {
            return
        }
        val oldCount: Int = patientsInfo.size
        patientsInfo.addAll(patients)
        // Appended rows never reposition the NPS or project rows, so a range insert is enough
        // here.
        notifyItemRangeInserted(oldCount, patients.size)
    }

    fun reloadData(patients: List<PatientCommonInfo>, patientCount: Int) {
        patientsInfo.clear()
        patientsInfo.addAll(patients)
        if (patients.isNotEmpty()) {
            // The first given row receives the total count; elsewhere a header row's count is set
            // with setCount, so this row is likely the header.
            patients.get(0).setCount(patientCount)
        }
        this.patientCount = patientCount
        isAddNpsItem()
        // Runs after the NPS check so the project rows go in front of any NPS row just added.
        addProjectInfos(patientCount)
        notifyDataSetChanged()
    }

    fun insertItem(patientInfo: PatientCommonInfo) {
        var insertIndex: Int = 1
        // No break, so the last title row wins; with no title the row goes to index 1.
        for (i in patientsInfo.indices) {
            if (patientsInfo[i].isPatientTitle) {
                insertIndex = i + 1
            }
        }
        patientsInfo.add(insertIndex, patientInfo)
        notifyItemInserted(insertIndex)
        // Rebinding every row from the insert point on updates the positions their click listeners
        // captured.
        notifyItemRangeChanged(insertIndex, patientsInfo.size - insertIndex)
        patientCount++
        onItemClickListener!!.addCount(patientCount)
    }

    fun deleteItemByPosition(position: Int) {
        patientsInfo.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, patientsInfo.size - position)
    }

    fun deleteItemById(patientId: Int) {
        var position: Int = -1
        val size: Int = patientsInfo.size
        for (i in 0 until size) {
            // Index 0 is skipped, and the first row whose patient id matches is removed whatever
            // its action.
            if (i != 0 && patientsInfo[i].getPatientInfo() != null && patientId == patientsInfo[i].getPatientInfo()
                    .id
            ) {
                position = i
                break
            }
        }

        if (position >= 0) {
            patientsInfo.removeAt(position)
            notifyItemRemoved(position)

            notifyItemRangeChanged(position, patientsInfo.size - position)
            patientCount--
            onItemClickListener!!.addCount(patientCount)
        }
    }

    fun updateItemById(patientInfo: PatientCommonInfo) {
        // Business patients are left untouched.
        if (patientInfo.getPatientInfo().isBusiness) {
            return
        }
        val id: Int = patientInfo.getPatientInfo().id
        var position: Int = -1
        val size: Int = patientsInfo.size
        for (i in 0 until size) {
            if (i != 0 && patientsInfo[i].getPatientInfo() != null && id == patientsInfo[i].getPatientInfo()
                    .id
            ) {
                position = i
                break
            }
        }
        var insertIndex: Int = 1
        // A row already in the list is moved to the top of the patient section; a new patient adds
        // one to the total instead.
        if (position >= 0) {
            patientsInfo.removeAt(position)
        } else {
            patientCount++
            onItemClickListener!!.addCount(patientCount)
        }
        // Runs before the title is looked up again, because an NPS row added here shifts the title
        // down by one.
        isAddNpsItem()
        for (i in patientsInfo.indices) {
            if (patientsInfo[i].isPatientTitle) {
                insertIndex = i + 1
            }
        }
        patientsInfo.add(insertIndex, patientInfo)
        notifyDataSetChanged()
    }

    fun isAddNpsItem() {
        // Does nothing unless the app's version code is exactly 35.
        if (XSLApplicationLike.appVersionInfo().versionCode != 35) {
            return
        }
        var index: Int = 0
        MySharedPreferences.getNPStatus()
        // Adds a row when the NPS status is 1 with at least three patients, or when it is 2
        // whatever the count.
        if (MySharedPreferences.getNPStatus() == 1 && patientCount >= 3 || MySharedPreferences.getNPStatus() == 2) {
            var addNpsIndex: Int = 0
            val size: Int = patientsInfo.size
            for (i in 0 until size) {
                if (patientsInfo[i].isPatientTitle) {
                    // If the row just before the first title is already an NPS row, nothing is
                    // added, so repeated calls never stack duplicates; with no title at all, index
                    // stays 0 and the method returns.
                    if (i == 0 || patientsInfo[i - 1].getAction() != 3) {
                        addNpsIndex = i
                        index = 1
                        break
                    } else {
                        addNpsIndex = 0
                        break
                    }
                }
            }
            if (index == 0) {
                return
            }
            val info: PatientCommonInfo = PatientCommonInfo()
            info.setAction(3)
            // Only the list is changed; callers must notify the adapter themselves.
            patientsInfo.add(addNpsIndex, info)
            if (MySharedPreferences.getNPStatus() == 1) {
                // An exposure event is reported only for status 1, and only when a new row is
                // really added.
                presenter?.npsFeedBack(
                    XSLApplicationLike.getInstance().getString(R.string.main_nps_tipinfo),
                    "expose",
                    -1,
                    ""
                )
            }
        }
    }

    fun updateItemById(patientId: Int, msg: String) {
        var index: Int = -1
        var info: PatientCommonInfo? = null
        val oldSize: Int = patientsInfo.size
        isAddNpsItem()
        // A full refresh runs only when an NPS row was just added, so the positions used below
        // match what is on screen.
        if (patientsInfo.size != oldSize) notifyDataSetChanged()
        val size: Int = patientsInfo.size
        for (i in 0 until size) {
            // Only title rows met before the matching patient get their count refreshed, because
            // the loop breaks on the match.
            if (patientsInfo[i].isPatientTitle) patientsInfo[i].setCount(patientCount)
            if (patientsInfo[i].getPatientInfo() != null && patientId == patientsInfo[i].getPatientInfo()
                    .id
            ) {
                index = i
                info = patientsInfo[i]
                break
            }
        }
        if (index >= 0) {
            // The pair deleteItemById and insertItem leaves patientCount as it was, since one
            // subtracts one and the other adds one, but addCount is called twice.
            deleteItemById(patientId)
            info!!.getPatientInfo().updateTime = System.currentTimeMillis()
            info.getPatientInfo().lastContent = msg
            PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).updatePatientInfo(info.getPatientInfo())
            // Moves the row just under the last patient title with the new time and last message,
            // after saving it to the database.
            insertItem(info)
        }
    }

    fun updateItemById(patientId: Int, msgCount: Int) {
        var index: Int = -1
        var info: PatientCommonInfo? = null
        val size: Int = patientsInfo.size
        for (i in 0 until size) {
            if (patientsInfo[i].isPatientTitle) patientsInfo[i].setCount(patientCount)
            if (patientsInfo[i].getPatientInfo() != null && patientId == patientsInfo[i].getPatientInfo()
                    .id
            ) {
                index = i
                info = patientsInfo[i]
                break
            }
        }
        if (index >= 0) {
            if (info?.getPatientInfo() != null) {
                info.getPatientInfo().messageCount = msgCount
            }
            PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance())
                .updatePatientInfo(if (info != null) info.getPatientInfo() else null)
            // Only the message count changes, so the row is redrawn where it is and not moved.
            notifyItemChanged(index)
        }
    }

    fun setNpsItemListener(npsEtFocusListener: NpsItemViewHolder.NpsItemListener) {
        this.npsItemListener = npsEtFocusListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setBusinessEntrance(entrances: List<ProjectInfo>, patientCount: Int) {
        this.projectInfos = entrances
        addProjectInfos(patientCount)
        // The entrances are also saved to XML through XmlUtil after the rebuild.
        XmlUtil.saveProjectInfoXML(XSLApplicationLike.getInstance(), this.projectInfos)
    }

    fun addProjectInfos(patientCount: Int) {
        if (projectInfos == null) {
            return
        }
        if (patientsInfo.size > 0) {
            // A header at index 0 that is not the patient title marks a project section left by an
            // earlier call, which has to be cleared before the new one is added.
            if (patientsInfo[0].getAction() == 0 && !patientsInfo.get(
                    0
                )!!.isPatientTitle
            ) {
                var index: Int = 0
                var i: Int = 0
                val size: Int = patientsInfo.size
                while (i < size) {
                    if (patientsInfo.get(i)!!.isPatientTitle) {
                        index = i
                        // i is at least 1 here because index 0 was just shown not to be a title,
                        // so i - 1 is in range; a preceding NPS row is kept by starting the cut
                        // there.
                        if (patientsInfo.get(i - 1)!!.action == 3) {
                            index = i - 1
                        }
                        break
                    }
                    i++
                }
                //旧数据为空(备份的没有数据的情况)
                if (index == 0) {
                    index = patientsInfo.size
                }
                patientsInfo.subList(0, index).clear() //注意 不能包含index位置
            }
        }

        val temp: MutableList<PatientCommonInfo> = ArrayList()
        val size: Int = projectInfos!!.size
        for (i in 0 until size) {
            val info: PatientCommonInfo = PatientCommonInfo()
            info.setProjectInfo(projectInfos!!.get(i))
            info.setAction(2)
            temp.add(info)
            // With more than three patients at most three entrances are shown, otherwise at most
            // five; for example six entrances give 3 rows at a count of 10 and 5 rows at a count
            // of 2.
            if (patientCount > 3 && i == 2) {
                break
            } else if (i == 4) {
                break
            }
        }

        if (projectInfos!!.isNotEmpty() && projectInfos!!.size > 0) {
            val header: PatientCommonInfo = PatientCommonInfo()
            header.setAction(0)
            // The header holds the full number of entrances, say 6, even when only 3 or 5 rows are
            // shown.
            header.setCount(projectInfos!!.size)
            temp.add(0, header)
        }

        // The section goes to the front, ahead of the NPS row and the patient title.
        patientsInfo.addAll(0, temp)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
        fun onItemLongClick(itemView: View, pos: Int)
        /**
         * Receives the new total after each insertion or deletion the adapter makes.
         */
        fun addCount(patientCount: Int)
    }

    companion object {
        /**
         * These values equal the row action codes, so getItemViewType and isPinnedPosition can
         * compare them with getAction directly.
         */
        private val HEADER: Int = 0
        private val ITEM: Int = 1
        private val PROJECT: Int = 2
        private val NPS: Int = 3
    }
}
