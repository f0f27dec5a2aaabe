/*
 * Implements the data side of the date search over the shared HTTP client's search service. Each
 * raw response is lifted through HttpResponseListOperator into the type the presenter consumes.
 * Month counts are fetched by user id alone, while the paged patient query sends its time window
 * and paging values as a JSON body.
 */
package com.seltetro.patient.search.category.date;

import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.search.models.SearchByDateGroupInfo;
import com.seltetro.patient.search.models.SearchByDateMedicalRecord;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.seltetro.patient.search.models.SearchPatientResult;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

public class SearchByDateDataSource implements Contract.DataSource {
    @Override
    public Observable<List<SearchByDateGroupInfo>> getPatientCountPerMonth(String userId) {
        return HttpClient.getSearchPatientService().fetchPatientCountPerMonth(userId)
                .lift(new HttpResponseListOperator<>());
    }

    @Override
    public Observable<SearchPatientResult<SearchPatientInfoWithIndex>> getPatientsByDate(String userId,
                                                                                         long start, long end, int offset,
                                                                                         int size) {
        // Start and end are the millisecond bounds computed by the presenter. Offset is the number
        // of patients already received, and size is the page length, which the presenter sets to
        // 20.
        SearchByDateMedicalRecord medicalRecord = new SearchByDateMedicalRecord()
                .setSize(size)
                .setStartTime(start)
                .setEndTime(end)
                .setOffset(offset);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                medicalRecord.toJson());
        Observable<SearchPatientResult<SearchPatientInfoWithIndex>> observable =
                HttpClient.getSearchPatientService().getPatientsByDate(userId, requestBody)
                        .lift(new HttpResponseListOperator<>());
        return observable;
    }
}
