/*
 * Shows the first page of the intro screens by inflating its layout; attachToRoot is false because
 * the fragment manager adds the returned view to the container itself.
 */
package com.example.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.jobAndroid.R;

/**
 * 引导页第一页
 */
public class FirstIntroFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_intro, container, false);
    }
}
