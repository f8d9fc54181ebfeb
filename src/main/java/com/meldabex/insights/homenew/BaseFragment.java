/*
 * Fragment base that exposes the application as MeldaBexApp; requireActivity throws when the
 * fragment is detached.
 */
package com.meldabex.insights.homenew;

import androidx.fragment.app.Fragment;

import com.meldabex.insights.MeldaBexApp;

public class BaseFragment extends Fragment {

    public MeldaBexApp getMeldaBexApp() {
        return (MeldaBexApp) requireActivity().getApplication();
    }
}
