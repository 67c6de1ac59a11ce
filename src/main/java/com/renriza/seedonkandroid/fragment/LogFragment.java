/*
 * Keeps a per-user notepad of free-text log entries. Each entry is sent to the server under
 * "baby.log" and also stored in a local database through LogDatabaseHelper. Saved entries for the
 * logged-in user are loaded into a list under a single-line editor. A draft left in the editor is
 * saved to shared preferences when the editor loses focus, and it is restored the next time the
 * view is set up. Pressing the keyboard's Done action commits the draft as an entry and clears
 * both the field and the saved draft.
 */
package com.renriza.seedonkandroid.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.adapter.LogAdapter;
import com.renriza.seedonkandroid.model.ControlsState;
import com.renriza.seedonkandroid.model.LogModel;
import com.renriza.seedonkandroid.util.LogDatabaseHelper;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.Utils;

public class LogFragment extends Fragment {

    private static final String TAG = LogFragment.class.getSimpleName();
    private ListView mLogListView;
    private EditText mEditText;
    private LogAdapter mLogAdapter;
    private LogDatabaseHelper mLogDBHelper;

    /**
     * Attaches an empty arguments bundle; no arguments are read back from it.
     */
    public static LogFragment newInstance() {
        LogFragment fragment = new LogFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_log,
                container,
                false);
        mEditText = (EditText) rootView.findViewById(R.id.log_edit);
        mLogListView = (ListView) rootView.findViewById(R.id.log_list);
        LinearLayout notepadEditLayout = (LinearLayout) rootView.findViewById(R.id.notepad_edit_layout);
        notepadEditLayout.setBackground(getResources().getDrawable(R.drawable.notepad_edit_layout_bg));

        // Shows the list's empty view whenever the user has no saved entries.
        View emptyView = rootView.findViewById(android.R.id.empty);
        mLogListView.setEmptyView(emptyView);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();

        // On each stop, a logged-out user causes the activity to finish with the kick-out result.
        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            getActivity().setResult(HomeActivity.FINISH_KICKOUT);
            getActivity().finish();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // Always-scroll transcript mode keeps the list scrolled to its last rows whenever the data
        // changes, so a new entry stays in view.
        mLogListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        mEditText.requestFocus();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database helper and the adapter are created here, after the activity exists, because
        // both are built with it.
        mLogDBHelper = new LogDatabaseHelper(getActivity());
        mLogAdapter = new LogAdapter(getActivity(), mLogDBHelper.getLogModelsByUser(Utils.getLoggedInUser(getActivity())));

        mEditText.setOnEditorActionListener(mEditTextActionListener);
        mEditText.setOnFocusChangeListener(mViewFocusChangeListener);
        mLogListView.setAdapter(mLogAdapter);

        // Restores a saved draft and places the cursor at its end. When no draft is stored, the
        // field keeps its current text.
        if(SharedPrefsHelper.getNotepadLogEditText(getActivity()) != null) {
            String savedText = SharedPrefsHelper.getNotepadLogEditText(getActivity());
            mEditText.setText(savedText);
            mEditText.setSelection(savedText.length());
        }
    }

    private View.OnFocusChangeListener mViewFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Saves the draft only when focus is lost, so text typed since the last focus change
            // is stored at that moment.
            if (!hasFocus) {
                mEditText = (EditText) v;
                String input = mEditText.getText().toString();
                SharedPrefsHelper.setNotepadLogEditText(getActivity(), input);
            }
        }
    };

    private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView typedText, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action is consumed. Other actions return false and are left to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addLogEntryInList(typedText.getText().toString());
                // Clearing the field and then the stored draft stops a committed entry from coming
                // back as a draft.
                mEditText.setText("");
                SharedPrefsHelper.clearNotepadLogSavedText(getActivity());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                handled = true;

            }
            return handled;
        }
    };

    private void addLogEntryInList(String logEntry){
        // Empty text is ignored, so Done on a blank field adds nothing and posts nothing.
        if(!TextUtils.isEmpty(logEntry)){

            // The server post happens before the local save, and both get the same text.
            postEventLogToServer(logEntry);

            LogModel tempLogModel = new LogModel();
            tempLogModel.logDescription = logEntry;
            // Each entry is stamped with the current time and the logged-in user, and that user's
            // entries are the ones loaded back into the list.
            tempLogModel.logTime = Utils.generatedTimeStamp();
            tempLogModel.user = Utils.getLoggedInUser(getActivity());

            // this is a new model
            if(tempLogModel._id < 0) {
                mLogDBHelper.createLog(tempLogModel);
            } else { // this is an update on an existing log model
                mLogDBHelper.updateLog(tempLogModel);
            }

            // Reloads the user's full entry list from the database rather than adding just the new
            // row, then refreshes the list.
            mLogAdapter.setLogModels(mLogDBHelper.getLogModelsByUser(Utils.getLoggedInUser(getActivity())));
            mLogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void postEventLogToServer(String logInfo) {
        // Unlike the diaper and feeding posts, this one sends the entry text as a third value,
        // with "entry" as the code.
        ControlsState.SHARED_INSTANCE.postEventInfoToServer("baby.log", "entry", logInfo);
    }

}
