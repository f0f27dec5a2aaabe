/*
 * Fills a TextView with the diagnoses of the record whose id is the view's tag, preferring a
 * cached comma-prefixed string and otherwise loading rows from the database in the background.
 * When rows are found, the joined text is cached and shown. When none are found, the sentinel
 * ",诊断无" is cached and shown without its comma; that sentinel still triggers a fresh database
 * query on the next run.
 */
package com.welveza.followup.asynctask;

import android.os.AsyncTask;
import android.widget.TextView;

import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.welveza.followup.utils.Global;
import com.welveza.followup.utils.ViewUtil;

import java.util.ArrayList;

public class ListStringTask extends AsyncTask<Object, Void, ArrayList<MedicalRecordDiagnosis>> {
	private TextView gView;
	private String mCached;
	private ArrayList<MedicalRecordDiagnosis> medicalRecord_Diagnosises = new ArrayList<MedicalRecordDiagnosis>();

	@Override
	public synchronized ArrayList<MedicalRecordDiagnosis> doInBackground(Object... params) {

		// params[0] must be the target TextView; it and the cached string are kept in fields so
		// onPostExecute can use them.
		gView = (TextView) params[0];
		if (gView.getTag() != null) {
			String mString = ViewUtil.getDagnoseList(gView.getTag().toString()
					);
			mCached = mString;
			if (mString == null || ",诊断无".equals(mString)) {
				medicalRecord_Diagnosises = MedicalRecordDiagnosisDao
						.getInstance().findMedicalRecordDiagnoses(
								gView.getTag().toString());
			}
		}
		return medicalRecord_Diagnosises;
	}

	@Override
	protected void onPostExecute(ArrayList<MedicalRecordDiagnosis> result) {
		if (mCached != null && !",诊断无".equals(mCached)) {
			// Cached strings start with a comma, so substring(1) drops it; for example ",A,B" is
			// shown as "A,B".
			gView.setText(mCached.substring(1));
		} else if (result != null && result.size() > 0) {
			StringBuilder m_sb = new StringBuilder();
			for (int i = 0; i < result.size(); i++) {
				m_sb.append(",");
				m_sb.append(result.get(i).getDiagnose());
			}
			ViewUtil.PutDagnoseCache(gView.getTag().toString(),
					m_sb.toString());
			gView.setText(m_sb.substring(1, m_sb.length()));
		} else {
			ViewUtil.PutDagnoseCache(gView.getTag().toString(),
					",诊断无");
			gView.setText("诊断无");
		}
		Global.AsyncTaskSize.remove(0);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
