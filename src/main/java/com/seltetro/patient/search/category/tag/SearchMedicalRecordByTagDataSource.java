/*
 * Fetches tag search data from the search patient service that HttpClient provides. Each response
 * is lifted through HttpResponseListOperator before the observable goes back to the presenter.
 */
package com.seltetro.patient.search.category.tag;

import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.search.models.SearchByTagMedicalRecord;
import com.seltetro.patient.search.models.SearchTopKeyword;

import java.util.List;

import rx.Observable;

public class SearchMedicalRecordByTagDataSource implements Contract.DataSource {

    @Override
    public Observable<SearchByTagMedicalRecord> searchPatientsByTag(String id, int offset, int size,
            String condition) {
        return HttpClient.getSearchPatientService().searchPatientsByTagList(id, offset, size,
                condition).lift(new HttpResponseListOperator<>());
    }

    @Override
    public Observable<List<SearchTopKeyword>> getAllTag() {
        // Unlike the paged search, the tag list is requested with the signed-in user id from
        // UserSystemUtil and takes no paging arguments.
        return HttpClient.getSearchPatientService().searchPatientsGetAllTag(UserSystemUtil.getCurrentUserId()).lift(new HttpResponseListOperator<>());
    }
}
