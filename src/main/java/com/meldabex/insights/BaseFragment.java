/*
 * Base fragment that gives subclasses a main-thread Handler, keyboard hiding and a shared response
 * to expired sessions. onDestroyView makes each subclass release its views before the framework
 * tears them down. needsErrorHandling detects a McKBaseLoader that reports an authentication
 * failure. handleLoaderError then opens the sign-in screen in reauthentication mode, guarded by a
 * flag kept in AccountActivity.
 */
package com.meldabex.insights;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.loaderfw.McKBaseLoader;

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Lets go of the fragment's views when they are destroyed. */
    protected abstract void releaseViews();

    @Override
    public void onDestroyView() {
        // Runs before super, so subclasses drop their view references while the views still exist.
        releaseViews();
        super.onDestroyView();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void hideKeyboard() {
        // Uses the focused view's window token; with no focus or no activity, nothing happens.
        View view = getActivity() != null ? getActivity().getCurrentFocus() : null;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The user was signed out because the session expired: asks them to sign in again. */
    public void handleSessionExpired() {
        // The flag stops a second sign-in screen from opening when several requests fail. It is
        // set before the activity starts, so a repeat call returns early.
        if (getActivity() == null || AccountActivity.isReauthInProgress()) {
            return;
        }
        AccountActivity.setReauthInProgress(true);
        Intent intent = new Intent(getActivity(), AccountActivity.class);
        intent.putExtra("extraScreen", NavScreen.SIGN_IN);
        intent.putExtra("extraReauth", true);
        startActivityForResult(intent, 2);
    }

    /** A finished loader whose request the server refused for authentication. */
    public boolean needsErrorHandling(Loader<?> loader) {
        return loader instanceof McKBaseLoader && ((McKBaseLoader<?>) loader).wasAuthFailure();
    }

    public void handleLoaderError() {
        handleSessionExpired();
    }
}
