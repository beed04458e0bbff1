/*
 * Shows one premium feature description from a string resource and paints every annotation-tagged
 * range of it in the premium color. The resource id travels through the arguments bundle into
 * descriptionRes. onViewCreated reads the styled text, copies it into a SpannableString, adds a
 * ForegroundColorSpan over each Annotation span and sets the result on the TextView.
 */
package com.selvodor.carpin.home;

import android.os.Bundle;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selvodor.carpin.R;

public class PremiumDescriptionFragment extends Fragment {
    /**
     * Stays 0 when no arguments were given, and getText then has no resource to load.
     */
    private int descriptionRes;

    /**
     * The id is stored in the arguments so that it survives the framework recreating the fragment.
     */
    public static PremiumDescriptionFragment newInstance(int description) {
        Bundle arguments = new Bundle();
        arguments.putInt("description", description);
        PremiumDescriptionFragment fragment = new PremiumDescriptionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            descriptionRes = getArguments().getInt("description");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_description, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.tv_description);
        // The cast needs the resource to contain markup such as annotation tags. Only then does
        // getText return a SpannedString, while a plain string comes back as a String and the cast
        // fails.
        SpannedString descriptionText = (SpannedString)getText(descriptionRes);
        // Only Annotation spans are collected, so other styling in the resource gets no color. It
        // is still carried over by the copy below.
        Object[] spans =  descriptionText.getSpans(0, descriptionText.length(), Annotation.class);


        // color every annotated range of the description
        SpannableString coloredDescription = new SpannableString(getText(descriptionRes));
        for (Object span : spans) {
            // Offsets come from descriptionText but are applied to coloredDescription. Both come
            // from the same resource, so they line up. Annotation keys and values are ignored.
            coloredDescription.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorPremium)),
                    descriptionText.getSpanStart(span),
                    descriptionText.getSpanEnd(span),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        // The colored copy carries both the original spans and the added color spans.
        textView.setText(coloredDescription);
    }

}
