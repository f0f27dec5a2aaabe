/*
 * Exposes the business project list as an observable, fetched by passing the application instance,
 * cast to Context, to BusinessTool.
 */
package com.seltetro.business

import android.content.Context
import com.drarorel.dossier.application.XSLApplicationLike
import com.welveza.business.BusinessTool
import com.welveza.business.module.ProjectInfo
import rx.Observable

object BusinessUtil {

    fun getBusinessProject(): Observable<List<ProjectInfo>> {
        return BusinessTool.getProjectsInfo(XSLApplicationLike.getInstance() as Context)
    }
}
