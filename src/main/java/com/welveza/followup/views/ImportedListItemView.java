/*
 * List row for an imported follow-up patient. initUi() inflates the row layout into this
 * RelativeLayout and keeps references to the avatar, name, date, date-type and delete views.
 * setPatientSolution() fills them from one FollowupPatientSolution, turning the base date type
 * code into a label and loading the avatar through the image loader. The delete click is handed to
 * the caller through setDeleteButtonOnClickListener().
 */
package com.welveza.followup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.followup.R;
import com.welveza.followup.domain.FollowupPatientSolution;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.drarorel.dossier.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ImportedListItemView extends RelativeLayout {
    private static final String TAG = "ImportedListItemView";

    private ImageView patientHeader;
    private TextView solutionTime;
    private TextView solutionType;
    private TextView patientName;

    /**
     * Base date type codes; getBaseDateType() maps each to one label.
     */
    public static final String DATE_OF_OPERATION = "0";
    public static final String DATE_OUT_OF_HOSPITAL = "1";
    public static final String DATE_INTO_HOSPITAL = "2";

    public ImportedListItemView(Context context) {
        super(context);
        initUi(context);
    }

    public ImportedListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUi(context);
    }

    public ImportedListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUi(context);
    }


    private View delete;
    private void initUi(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the row's views directly to this layout, so
        // findViewById on either this or view finds them.
        View view = inflater.inflate(R.layout.fu_imported_patient_list_item, this);
        patientHeader = (ImageView) view.findViewById(R.id.icon);
        solutionTime = (TextView) view.findViewById(R.id.solution_time);
        solutionType = (TextView) view.findViewById(R.id.solution_type);
        patientName = (TextView) view.findViewById(R.id.patient_name);
        delete = findViewById(R.id.delete_patient);
    }

    public void setPatientSolution(FollowupPatientSolution patientSolution) {
        patientName.setText(patientSolution.getPatientName());
        solutionTime.setText(StringUtils.nullSafeTrim(patientSolution.getBaseDate()));
        try {
            // UTF-8 is a charset every Java platform supports, so the catch does not run in
            // practice.
            solutionType.setText(URLDecoder.decode(getBaseDateType(patientSolution), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Options are rebuilt on each bind; the default avatar shows while loading and on failure,
        // and loaded images stay in the memory cache.
        XSLImageDisplayOptions displayOptions = new XSLImageDisplayOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_avatar)
                .showPlaceHolderImage(R.drawable.default_avatar)
                .build();
        XSLImageLoader.getInstance().displayImage(
                patientHeader,
                ImageUtil.getImgRedirectUrl(patientHeader.getContext(), patientSolution.getHeadUrl()),
                displayOptions,
                null
        );
    }

    /**
     * Code "0" gives the operation label, "1" out of hospital and "2" into hospital; blank or any
     * other code gives an empty label.
     */
    private String getBaseDateType(FollowupPatientSolution patientSolution) {
        LogUtil.i(TAG, "==" + patientSolution.getBaseDateType());
        if (StringUtils.isBlank(patientSolution.getBaseDateType())) {
            return StringUtils.EMPTY_STRING;
        }
        if (DATE_OF_OPERATION.equals(patientSolution.getBaseDateType())){
            return getResources().getString(R.string.operation);
        }else if (DATE_OUT_OF_HOSPITAL.equals(patientSolution.getBaseDateType())){
            return getResources().getString(R.string.out_hospital);
        }else if (DATE_INTO_HOSPITAL.equals(patientSolution.getBaseDateType())){
            return getResources().getString(R.string.into_hospital);
        }
        return StringUtils.EMPTY_STRING;
    }

    /**
     * The listener receives the delete view, not this row, as its clicked view.
     */
    public void setDeleteButtonOnClickListener(OnClickListener clickListener) {
        delete.setOnClickListener(clickListener);
    }

}
