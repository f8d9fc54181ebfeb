/*
 * Shows each feature toggle as a row with a readable name and a switch, backed by
 * SharedPreferences. A switch's state comes from the stored preference under the toggle's name, or
 * from the toggle's own enabled value when none is stored. Flipping a switch writes that key at
 * once; the caller decides when the stored values take effect.
 */
package com.meldabex.insights.settingsui;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldabex.insights.R;

import java.util.List;

public class ToggleAdapter extends RecyclerView.Adapter<ToggleAdapter.ToggleViewHolder> {
    private final SharedPreferences prefs;
    private List<Toggle> toggles;

    public static class ToggleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private Switch valueSwitch;

        public ToggleViewHolder(LinearLayout v) {
            super(v);
            nameView = v.findViewById(R.id.name);
            valueSwitch = v.findViewById(R.id.value);
        }
    }

    public ToggleAdapter(SharedPreferences prefs, List<Toggle> toggles) {
        super();
        this.toggles = toggles;
        this.prefs = prefs;
    }

    @NonNull
    @Override
    public ToggleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.toggle, parent, false);
        return new ToggleViewHolder(v);
    }

    @Override
    public int getItemCount() {return toggles.size();}

    @Override
    public void onBindViewHolder(@NonNull final ToggleViewHolder viewHolder, int position) {
        final Toggle t = toggles.get(position);
        // Strips "toggle_" and turns underscores into spaces for display, e.g. "toggle_dark_mode"
        // becomes "dark mode"; the full name is still used as the preference key.
        viewHolder.nameView.setText(t.getName().replace("toggle_", "").replace("_", " "));

        // Clearing the listener before setChecked matters because holders are recycled: the
        // previous row's listener would otherwise write this row's value under the previous
        // toggle's key.
        viewHolder.valueSwitch.setOnCheckedChangeListener(null);
        viewHolder.valueSwitch.setChecked(prefs.getBoolean(t.getName(), t.getEnabled()));
        viewHolder.valueSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // apply() saves asynchronously, and the captured t keeps this listener tied to the
            // toggle bound at this position.
            prefs.edit().putBoolean(t.getName(), isChecked).apply();
        });
    }
}
