/*
 * Full-screen dialog for entering the server name kept by SharedPrefsHelper. The field is
 * prefilled with the stored value. Done saves any non-empty text, shows a toast and dismisses the
 * dialog, while an empty field shows a required message until the next edit hides it.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.seedonkandroid.view.NobelEditText;
import com.renriza.seedonkandroid.view.NobelTextView;
import com.renriza.seedonkandroid.view.NovoBoldButton;

public class ServerDialogFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    private NobelEditText mServerEdit;
    private NobelTextView mValidationText;
    private NovoBoldButton mSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title bar, and the FULL_SCREEN_DIALOG theme is applied to the
        // dialog window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FULL_SCREEN_DIALOG);
    }


    @Override
    public void onStart() {

        super.onStart();
        // The size is set in onStart because the dialog's window exists by then. getDialog()
        // returns null when the fragment is shown embedded rather than as a dialog, and the size
        // is then left alone.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_server_dialog, container, false);

        mValidationText = (NobelTextView) view.findViewById(R.id.server_validation_text);

        mServerEdit = (NobelEditText) view.findViewById(R.id.server_edit);
        // The watcher is added before the stored value is written, so the prefill itself fires
        // afterTextChanged.
        mServerEdit.addTextChangedListener(this);
        mServerEdit.setText(SharedPrefsHelper.getRenrizaServer(getActivity()));

        mSubmit = (NovoBoldButton) view.findViewById(R.id.server_done_btn);
        mSubmit.setOnClickListener(this);

        return view;
    }

    private boolean hasValidInput() {

        boolean result = false;
        // Only an empty field is refused; any other text is accepted without checking its format.
        if (Utils.isEmpty(mServerEdit.getText().toString())) {
            mValidationText.setVisibility(View.VISIBLE);
            mValidationText.setText(getResources().getString(R.string.server_reqd));

        } else {

            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.server_done_btn:

                if (hasValidInput()) {
                    String serverName = mServerEdit.getText().toString();
                    SharedPrefsHelper.setRenrizaServer(getActivity(), serverName);
                    Toast.makeText(getActivity(), R.string.server_successfully_changed, Toast.LENGTH_SHORT).show();


                    // The dialog is dismissed by the "serverDialogFragment" tag, so it closes only
                    // if it was shown with that tag.
                    DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("serverDialogFragment");
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                }
                break;

            default:

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Any edit, the prefill included, hides the required message until the next submit of an
        // empty field.
        mValidationText.setVisibility(View.GONE);
    }
}
