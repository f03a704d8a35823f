package com.i428.findthespy;

import android.widget.CompoundButton;

/**
 * On: the built-in word list (mode 0), the custom word fields disabled; off: custom words (mode 1).
 */
class WordSourceToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SetupActivity activity;

    WordSourceToggleListener(SetupActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.game.wordSourceMode = isChecked ? 0 : 1;
        activity.findViewById(R.id.cunn).setEnabled(!isChecked);
        activity.findViewById(R.id.cuntsong).setEnabled(!isChecked);
    }
}
