/*
 * Shows a patient's name, gender, age and order date in labelled rows, filled from an OrderPatient
 * or, for the date alone, from a preformatted string.
 */
package com.welveza.followup.serverOrder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welveza.followup.R;
import com.welveza.followup.serverOrder.model.OrderPatient;
import com.welveza.followup.utils.TimeUtil;

public class OrderPatientView extends ConstraintLayout{

    private TextView name;
    private TextView patientName;
    private TextView gender;
    private TextView patientGender;
    private TextView age;
    private TextView patientAge;
    private TextView date;
    private TextView patientDate;

    public OrderPatientView(Context context) {
        super(context);
        initView();
    }

    public OrderPatientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Of the label views, only the date label is ever changed here, to hide or show it together
     * with its value.
     */
    public void initView(){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.order_patient_layout, this);
        name = v.findViewById(R.id.name);
        patientName = v.findViewById(R.id.patient_name);
        gender = v.findViewById(R.id.gender);
        patientGender = v.findViewById(R.id.patient_gender);
        age = v.findViewById(R.id.age);
        patientAge = v.findViewById(R.id.patient_age);
        date = v.findViewById(R.id.date);
        patientDate = v.findViewById(R.id.patient_date);
    }

    /**
     * Expects a non-null patient; OrderDetailHeadView hides this view instead of passing null.
     */
    public void setPatient(OrderPatient orderPatient){
        patientName.setText(orderPatient.getName());
        patientGender.setText(orderPatient.getGender());
        patientAge.setText(orderPatient.getAgeStr());
        // An order time of zero hides both the date label and its value; any other value is
        // formatted with TimeUtil.getTimeYMD.
        if (0 == orderPatient.getOrderTime()) {
            patientDate.setVisibility(GONE);
            date.setVisibility(GONE);
        } else {
            patientDate.setVisibility(VISIBLE);
            date.setVisibility(VISIBLE);
            patientDate.setText(TimeUtil.getTimeYMD(orderPatient.getOrderTime()));
        }
    }

    /**
     * Always shows the date row and writes the text as given, overriding whatever setPatient set
     * or hid.
     */
    public void setOrderDate(String date){
        this.date.setVisibility(VISIBLE);
        this.patientDate.setVisibility(VISIBLE);
        patientDate.setText(date);
    }
}
