package com.welveza.medchart.patientinfo.views;

import android.app.Activity;
import android.widget.LinearLayout;

import com.welveza.medchart.patientinfo.PatientInfoPresenter;
import com.welveza.medchart.patientinfo.model.PatientInfoViewModel;

import rx.functions.Action1;

/**
 * The folding "more" part of the patient form: telephone, e-mail, address, occupation, contact
 * person, introducer and note. Each row starts with the patient's value and hands edits to the
 * presenter.
 */
public class PatientInfoMoreView extends LinearLayout implements PatientInfoPresenter.PatientInfoMoreView {
    private final PatientInfoInputView telephone;
    private final PatientInfoInputView email;
    private final PatientInfoInputView address;
    private final PatientInfoInputView job;
    private final PatientInfoInputView contact;
    private final PatientInfoInputView introducer;
    private final PatientInfoInputView note;
    private PatientInfoPresenter presenter;

    public PatientInfoMoreView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        telephone = row(activity, "电话");
        telephone.setNumberKeyboard();
        email = row(activity, "邮箱");
        address = row(activity, "地址");
        job = row(activity, "职业");
        contact = row(activity, "联系人");
        introducer = row(activity, "介绍人");
        note = row(activity, "备注");
        note.setMultipleLines();
    }

    private PatientInfoInputView row(Activity activity, String name) {
        PatientInfoInputView view = new PatientInfoInputView(activity);
        view.setName(name);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Binds the view to the presenter, which then fills the rows and starts the listeners. */
    public void setPresenter(PatientInfoPresenter presenter) {
        this.presenter = presenter;
        presenter.setMoreView(this);
    }

    @Override
    public void setInitValue(PatientInfoViewModel patientInfo) {
        telephone.setValue(patientInfo.getTelephone());
        email.setValue(patientInfo.getEmail());
        address.setValue(patientInfo.getAddress());
        job.setValue(patientInfo.getPatientOccupation());
        contact.setValue(patientInfo.getContactPersonName());
        introducer.setValue(patientInfo.getIntroduce());
        note.setValue(patientInfo.getNote());
    }

    @Override
    public void initListener() {
        listen(telephone, presenter::updateTelephone);
        listen(email, presenter::updateEmail);
        listen(address, presenter::updateAddress);
        listen(job, presenter::updateJob);
        listen(contact, presenter::updateContact);
        listen(introducer, presenter::updateIntroduce);
        listen(note, presenter::updateNote);
    }

    private static void listen(PatientInfoInputView view, Action1<String> update) {
        view.textChanged().subscribe(text -> update.call(text.toString()));
    }
}
