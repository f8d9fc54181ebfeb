/*
 * A DialogFragment whose type and texts travel in its arguments bundle. The factories store them,
 * onCreate reads them into fields, and onCreateView inflates one layout and sets the title,
 * message and two buttons for each type. Both buttons dismiss by default; SIGN_IN and SIGN_OUT
 * replace the OK action. Each dismissal is forwarded to an optional listener.
 */
package com.meldabex.insights.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's message dialog: an error, the sign-in prompt, the sign-out confirmation or the re-auth notice.
 */
public class MckDialog extends DialogFragment {

    /**
     * These are protected so subclasses can reassign the type or restyle the views. The view
     * fields stay null until onCreateView has run.
     */
    protected MckDialogType dialogType;
    protected TextView titleText;
    protected TextView messageText;
    protected String errorText;
    protected Button okButton;
    protected Button laterButton;

    private boolean showTitle = true;
    private DialogInterface.OnDismissListener dismissListener;

    public static MckDialog createDialog(MckDialogType type) {
        MckDialog dialog = new MckDialog();
        Bundle args = new Bundle();
        args.putSerializable("argDialogType", type);
        dialog.setArguments(args);
        return dialog;
    }

    public static MckDialog createWithResId(MckDialogType type, int errorTextResId, boolean showTitle, boolean cancelable) {
        MckDialog dialog = createDialog(type);
        // getArguments() returns the bundle createDialog just set, so these keys join the type in
        // it. A resId of 0 means no message text.
        dialog.getArguments().putInt("argErrorTextResId", errorTextResId);
        dialog.getArguments().putBoolean("argShowTitle", showTitle);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            dialogType = (MckDialogType) args.getSerializable("argDialogType");
            // A plain string under argErrorTextString is read first, but a non-zero resource id
            // overrides it. Neither factory writes that string key.
            errorText = args.getString("argErrorTextString");
            int resId = args.getInt("argErrorTextResId", 0);
            if (resId != 0) {
                errorText = getString(resId);
            }
            showTitle = args.getBoolean("argShowTitle", true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_mck, container, false);
        titleText = v.findViewById(R.id.dialog_title);
        messageText = v.findViewById(R.id.dialog_message);
        okButton = v.findViewById(R.id.dialog_ok_button);
        laterButton = v.findViewById(R.id.dialog_later_button);

        // These are the default actions. The SIGN_IN and SIGN_OUT branches below replace the OK
        // listener, while REAUTH and NONE keep plain dismissal.
        okButton.setOnClickListener(view -> dismiss());
        laterButton.setOnClickListener(view -> dismiss());

        if (dialogType == MckDialogType.ERROR) {
            titleText.setText(R.string.dialog_error_title);
            // showTitle is consulted only here; the other branches leave the title's visibility as
            // the layout sets it.
            titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            messageText.setText(errorText);
            okButton.setText(R.string.dialog_ok);
            laterButton.setVisibility(View.GONE);
        } else if (dialogType == MckDialogType.SIGN_IN) {
            titleText.setText(R.string.sign_in);
            messageText.setText(R.string.dialog_sign_in_msg);
            okButton.setText(R.string.sign_in);
            laterButton.setText(R.string.later);
            okButton.setOnClickListener(view -> {
                Bundle args = new Bundle();
                args.putSerializable("extraScreen", NavScreen.SIGN_IN);
                // Passes the sign-in screen in the extraScreen extra, together with this dialog's
                // activity, to CustomBackStack, then closes the dialog.
                CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, args, getActivity());
                dismiss();
            });
        } else if (dialogType == MckDialogType.SIGN_OUT) {
            titleText.setText(R.string.dialog_sign_out_title);
            messageText.setText(R.string.dialog_sign_out_msg);
            okButton.setText(R.string.dialog_sign_out_title);
            laterButton.setText(R.string.dialog_cancel);
            okButton.setOnClickListener(view -> {
                // Logs out with the hosting activity, then posts a NavEvent for HOME on the
                // default EventBus before closing.
                UserManager.getInstance().logout(getActivity());
                EventBus.getDefault().post(new NavEvent(NavScreen.HOME));
                dismiss();
            });
        } else if (dialogType == MckDialogType.REAUTH) {
            titleText.setText(R.string.session_time_out_title);
            messageText.setText(R.string.session_time_out_msg);
            okButton.setText(R.string.dialog_ok);
            laterButton.setVisibility(View.GONE);
        }
        // NONE and any other type fall through with the layout's texts untouched; MckRateAppDialog
        // fills these in itself.
        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // The listener receives the same DialogInterface, after the fragment's own dismissal
            // handling in super.
            dismissListener.onDismiss(dialog);
        }
    }
}
