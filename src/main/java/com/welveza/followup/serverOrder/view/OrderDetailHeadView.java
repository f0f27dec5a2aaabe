/*
 * Header view for an order detail screen with three independently bound sections: order number and
 * status, patient details handed to OrderPatientView, and an agreement with an optional status
 * badge and action link. Each setter hides its section when given null and otherwise shows and
 * fills it, so they can be called in any order after construction. Status badges take their text
 * color from a color string on the model and build their background from that same color.
 */
package com.welveza.followup.serverOrder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.serverOrder.model.AgreementBean;
import com.welveza.followup.serverOrder.model.OrderFlowDetail;
import com.welveza.followup.serverOrder.model.OrderPatient;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

public class OrderDetailHeadView extends LinearLayout{

    private LinearLayout orderLayout;
    private TextView orderNum;
    private TextView orderStatus;
    private OrderPatientView patientLayout;
    private View agreementLayout;
    private TextView agreementTitle;
    private TextView agreementStatus;
    private TextView agreementLook;

    public OrderDetailHeadView(Context context) {
        super(context);
        initView();
    }

    public OrderDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflating with this as root attaches the layout's children here; the field lookups must run
     * before any setter, which both constructors ensure.
     */
    public void initView(){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.order_detail_head, this);
        orderLayout = v.findViewById(R.id.order_layout);
        orderNum = v.findViewById(R.id.order_num);
        orderStatus = v.findViewById(R.id.order_status);
        patientLayout = v.findViewById(R.id.patient_layout);
        agreementLayout = v.findViewById(R.id.agreement_layout);
        agreementLook = v.findViewById(R.id.agreement_look);
        agreementTitle = v.findViewById(R.id.agreement_title);
        agreementStatus = v.findViewById(R.id.agreement_status);
    }

    public void setPatient(OrderPatient orderPatient){
        if (orderPatient == null) {
            patientLayout.setVisibility(GONE);
        } else {
            patientLayout.setVisibility(VISIBLE);
            patientLayout.setPatient(orderPatient);
        }
    }

    /**
     * The parameter is final because the click listener captures it and reads the action again at
     * click time.
     */
    public void setAgreement(final AgreementBean agreementBean){
        if (agreementBean == null) {
            agreementLayout.setVisibility(GONE);
        } else {
            agreementLayout.setVisibility(VISIBLE);
            agreementTitle.setText(agreementBean.getTitle());
            if (agreementBean.getAction() == null) {
                agreementLook.setVisibility(GONE);
            } else {
                agreementLook.setVisibility(VISIBLE);
                agreementLook.setText(agreementBean.getAction().getText());
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so the color must be in a form it accepts, such as #RRGGBB.
                int color = Color.parseColor(agreementBean.getAction().getColor());
                agreementLook.setTextColor(color);
                // The right-side arrow icon is built from the same parsed color as the link text.
                agreementLook.setCompoundDrawablesWithIntrinsicBounds(null, null, XSLDrawableUtils.getBitmapDrawable(agreementLook.getContext(), R.drawable.xsl_icon_direction_right_main, new int[]{color, color}), null);
                agreementLook.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure to open the URI, such as no app handling it, is caught and
                        // ignored, and the tap is still reported to the analytics tracker
                        // afterwards.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(agreementBean.getAction().getUri()));
                            v.getContext().startActivity(intent);
                        } catch (Exception e) {
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            // The badge background is built from the same status color passed through
            // ColorUtils.getAlphaColor, the same way setOrder styles its badge.
            if (agreementBean.getStatus() == null) {
                agreementStatus.setVisibility(GONE);
            } else {
                agreementStatus.setVisibility(VISIBLE);
                agreementStatus.setText(agreementBean.getStatus().getText());
                int color = Color.parseColor(agreementBean.getStatus().getColor());
                agreementStatus.setTextColor(color);
                agreementStatus.setBackground(XSLDrawableUtils.getDrawable(ColorUtils.getAlphaColor(color, 15), 100));
            }
        }
    }

    /**
     * The order number is set even when the status is missing; only the badge is hidden then.
     */
    public void setOrder(OrderFlowDetail orderFlowDetail){
        if (orderFlowDetail == null) {
            orderLayout.setVisibility(GONE);
        } else {
            orderLayout.setVisibility(VISIBLE);
            orderNum.setText(orderFlowDetail.getFlowNo());
            if (orderFlowDetail.getStatus() == null) {
                orderStatus.setVisibility(GONE);
            } else {
                orderStatus.setVisibility(VISIBLE);
                orderStatus.setText(orderFlowDetail.getStatus().getText());
                int color = Color.parseColor(orderFlowDetail.getStatus().getColor());
                orderStatus.setTextColor(color);
                orderStatus.setBackground(XSLDrawableUtils.getDrawable(ColorUtils.getAlphaColor(color, 15), 100));
            }
        }
    }

}
