/*
 * Collects title and action pairs through chained add calls and turns them into a vertical column
 * of buttons inside a ScrollView when the view is created.
 */
package com.selvolio.chainup.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** A launcher page of buttons, each opening a screen that no other screen of the app opens. */
public class EntriesFragment extends Fragment {
    private final List<String> titles = new ArrayList<>();
    private final List<Runnable> openers = new ArrayList<>();

    /**
     * Entries must be added before the view is created; titles and openers grow together, so index
     * i of one matches index i of the other.
     */
    public EntriesFragment add(String title, Runnable opener) {
        titles.add(title);
        openers.add(opener);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < titles.size(); i++) {
            Button button = new Button(getContext());
            button.setText(titles.get(i));
            // Copied into a local because the lambda cannot capture the changing loop index.
            Runnable opener = openers.get(i);
            button.setOnClickListener(v -> opener.run());
            list.addView(button);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        return scroll;
    }
}
