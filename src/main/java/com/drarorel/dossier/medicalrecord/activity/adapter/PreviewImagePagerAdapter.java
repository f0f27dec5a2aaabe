/*
 * Pages through a list of medical-record attachments, giving each page a new preview fragment that
 * receives its attachment as an argument.
 */
package com.drarorel.dossier.medicalrecord.activity.adapter;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.drarorel.dossier.medicalrecord.activity.view.PreviewImageFragment;
import com.welveza.followup.model.MedicalRecord_Affix;

import java.util.ArrayList;

/**
 * 预览图片Adapter
 */
public class PreviewImagePagerAdapter
    extends FragmentStatePagerAdapter
{
    /**
     * Held by reference from the constructor, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    private ArrayList<MedicalRecord_Affix> medicalRecord_Affixs;
    
    public PreviewImagePagerAdapter(FragmentManager fm, ArrayList<MedicalRecord_Affix> medicalRecord_Affixs)
    {
        super(fm);
        this.medicalRecord_Affixs = medicalRecord_Affixs;
    }
    
    @Override
    public int getCount()
    {
        return medicalRecord_Affixs.size();
    }
    
    @Override
    public PreviewImageFragment getItem(int position)
    {
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle bundle = new Bundle();
        // Passed through the arguments Bundle so the fragment can be rebuilt with its attachment
        // after its state is restored.
        bundle.putSerializable("MEDICAL_AFFIX", medicalRecord_Affixs.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * POSITION_NONE marks every page as gone on each notifyDataSetChanged, so all pages are
     * rebuilt and removed or reordered attachments leave no stale fragment.
     */
    @Override
    public int getItemPosition(Object item)
    {
        return POSITION_NONE;
    }
    
}
