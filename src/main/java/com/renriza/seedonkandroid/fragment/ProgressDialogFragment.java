package com.renriza.seedonkandroid.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.renriza.seedonkandroid.R;

/**
 * The "please wait" spinner dialog of a running request, shown and hidden by Utils.showProgress
 * and Utils.hideProgress. It stays cancelable, so Back pops it off the back stack.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.onboarding_please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
