package com.drarorel.dossier.http;

/**
 * Response envelope of the MedChart services, the same fields as the follow-up module's.
 */
public class MedChartHttpJsonResult<T> extends com.welveza.followup.http.MedChartHttpJsonResult<T> {
}
