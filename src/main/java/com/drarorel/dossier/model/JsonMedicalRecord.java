/*
 * Holds one medical record together with its reminders, event attachments, chart timelines,
 * diagnoses, affixes and template field values, keyed by a record UID. Every collection and the
 * record itself start out as empty objects, so getters return non-null values until a setter is
 * given null. Getters return the stored list itself, so adding to it changes this object, and
 * setters replace the reference without copying.
 */
package com.drarorel.dossier.model;

import com.welveza.followup.model.Chart_Timeline;
import com.welveza.followup.model.Event_Attach_R;
import com.welveza.followup.model.MedicalRecord_Affix;

import java.util.ArrayList;

public class JsonMedicalRecord
{
    /**
     * The only field with no starting value; it stays null until setMedicalRecordUID is called.
     */
    private String medicalRecordUID;
    
    /**
     * Each list below starts empty instead of null, so callers can loop over a new instance
     * without null checks.
     */
    private ArrayList<User_Remind> user_Reminds = new ArrayList<User_Remind>();
    
    private ArrayList<Event_Attach_R> event_Attach_Rs = new ArrayList<Event_Attach_R>();
    
    private ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
    
    private ArrayList<MedicalRecordDiagnosis> medicalRecord_Diagnosises = new ArrayList<MedicalRecordDiagnosis>();
    
    private ArrayList<MedicalRecord_Affix> medicalRecord_Affixs = new ArrayList<MedicalRecord_Affix>();
    
    /**
     * Created up front, so getMedicalRecord never returns null unless setMedicalRecord(null) has
     * been called.
     */
    private MedicalRecord medicalRecord = new MedicalRecord();
    
    private ArrayList<UserTemplateFieldValue> userTemplateFieldValues = new ArrayList<>();
    
    public ArrayList<UserTemplateFieldValue> getUserTemplateFieldValues()
    {
        return userTemplateFieldValues;
    }
    
    /**
     * Keeps the caller's list as-is; later changes the caller makes to that list show up here.
     */
    public void setUserTemplateFieldValues(ArrayList<UserTemplateFieldValue> userTemplateFieldValues){
        this.userTemplateFieldValues = userTemplateFieldValues;
    }
    
    public String getMedicalRecordUID()
    {
        return medicalRecordUID;
    }
    
    public void setMedicalRecordUID(String medicalRecordUID)
    {
        this.medicalRecordUID = medicalRecordUID;
    }
    
    public ArrayList<User_Remind> getUser_Reminds()
    {
        return user_Reminds;
    }
    
    public void setUser_Reminds(ArrayList<User_Remind> user_reminds)
    {
        this.user_Reminds = user_reminds;
    }
    
    public ArrayList<Event_Attach_R> getEvent_Attach_Rs()
    {
        return event_Attach_Rs;
    }
    
    public void setEvent_Attach_Rs(ArrayList<Event_Attach_R> event_attach_Rs)
    {
        this.event_Attach_Rs = event_attach_Rs;
    }
    
    public ArrayList<Chart_Timeline> getChart_Timelines()
    {
        return chart_Timelines;
    }
    
    public void setChart_Timelines(ArrayList<Chart_Timeline> chart_timelines)
    {
        this.chart_Timelines = chart_timelines;
    }
    
    public ArrayList<MedicalRecordDiagnosis> getMedicalRecord_Diagnosises()
    {
        return medicalRecord_Diagnosises;
    }
    
    public void setMedicalRecord_Diagnosises(ArrayList<MedicalRecordDiagnosis> medicalrecord_diagnosises)
    {
        this.medicalRecord_Diagnosises = medicalrecord_diagnosises;
    }
    
    public ArrayList<MedicalRecord_Affix> getMedicalRecord_Affixs()
    {
        return medicalRecord_Affixs;
    }
    
    public void setMedicalRecord_Affixs(ArrayList<MedicalRecord_Affix> medicalrecord_affixs)
    {
        this.medicalRecord_Affixs = medicalrecord_affixs;
    }
    
    public MedicalRecord getMedicalRecord()
    {
        return medicalRecord;
    }
    
    public void setMedicalRecord(MedicalRecord medicalRecord)
    {
        this.medicalRecord = medicalRecord;
    }
    
}
