/*
 * Success dialog built on MckDialog, with the title and "later" button hidden and a single
 * non-cancelable OK button. The NavScreen passed to newInstance decides what OK does. HOME,
 * SIGN_IN and TOPICS post a NavEvent for that screen and dismiss. SETTINGS and FINISH finish the
 * host activity, dismiss, and let CustomBackStack handle back. Any other screen gets no OK
 * listener from this class.
 */
package com.meldabex.insights.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;

import hugo.weaving.DebugLog;

import org.greenrobot.eventbus.EventBus;

public class SuccessDialogFragment extends MckDialog {
    private NavScreen screen;

    @DebugLog
    public static DialogFragment newInstance(String successText, NavScreen screen) {
        SuccessDialogFragment frag = new SuccessDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("argNav", screen);
        args.putString("argErrorTextString", successText);
        frag.setArguments(args);
        return frag;
    }

    @DebugLog
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen is read before onCreateView, which needs it for the switch. dialogType is set
        // after super.onCreate.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.screen = (NavScreen) args.getSerializable("argNav");
        }
        dialogType = MckDialogType.NONE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass creates titleText, messageText and the buttons, so they are only used
        // after this call.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        titleText.setVisibility(View.GONE);
        messageText.setText(errorText);
        setCancelable(false);
        laterButton.setVisibility(View.GONE);
        okButton.setText(R.string.account_alert_ok_text);
        // screen must be set through newInstance; switching on a null enum throws
        // NullPointerException.
        switch (screen) {
            case HOME:
            case SIGN_IN:
            case TOPICS:
                // move on to the target screen
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new NavEvent(screen));
                        dismiss();
                    }
                });
                break;
            case SETTINGS:
            case FINISH:
                // close the activity and go back
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requireActivity().finish();
                        dismiss();
                        CustomBackStack.getInstance().handleBack(requireActivity());
                    }
                });
                break;
            // Screens not listed get no click listener from this class.
            default:
        }
        return v;
    }
}
