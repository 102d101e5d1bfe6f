/*
 * Shows and edits the signed-in user's profile. On view creation it wires the fields and buttons,
 * then starts a GetUser task that fetches the user by the GUID from tblAppUser and fills name,
 * surname and email. The update button validates the form and starts an UpdateUser task with the
 * entered names and hashed passwords. Both tasks share the progress bar, report results as a
 * Crouton in the flProfile container, and touch the UI only while isActive() returns true.
 */
package com.obvetra.profile;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.obvetra.BaseFragment;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.R;
import com.obvetra.common.StringUtil;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.User;
import com.obvetra.model.user.GetUserResponse;
import com.obvetra.model.user.UpdateUserResponse;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.sqlite.table.tblAppUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * A {@link Fragment} subclass.
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends BaseFragment {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private FloatingActionButton fabUpdateProfile;
    private ProgressBar pbProfile;
    private FrameLayout flProfile;
    private EditText etCurrPass;
    private EditText etNewPass;
    private EditText etEmail;
    private EditText etName;
    private EditText etSurname;
    private ImageButton ibConfirmPassword;
    private ImageButton ibPassword;
    /**
     * Flipped by the two eye buttons; both start false in onCreateView, so the first tap on either
     * one reveals its field's text.
     */
    private boolean isPasswordVisible;
    private boolean isConfirmPasswordVisible;
    private TextView tvRegister;
    private CardView cvReadonly;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The system recreates fragments through a public no-argument constructor, so any parameters
     * must travel through setArguments.
     */
    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the host passed no extras; both parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        cvReadonly = view.findViewById(R.id.cvReadonly);
        fabUpdateProfile = view.findViewById(R.id.fabUpdateProfile);
        // The listener reads the EditText fields only at click time, by which point the
        // assignments below have already run.
        fabUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails nothing is sent and the progress bar stays hidden;
                // isPageValid has already shown the reason.
                if (isPageValid()) {
                    setLoading(true);
                    // The GUID is read from tblAppUser.getAppUser() at click time. The current
                    // password is always hashed with StringUtil.getMd5HashUNICODE, but the new
                    // password is hashed only when non-empty: "" is sent as null, while "abc" is
                    // sent as its hash.
                    TaskHelper.execute(new UpdateUser(tblAppUser.getAppUser().getGuid(),
                            etName.getText().toString(),
                            etSurname.getText().toString(),
                            StringUtil.getMd5HashUNICODE(etCurrPass.getText().toString()),
                            etNewPass.getText().toString().equals("") ? null: StringUtil.getMd5HashUNICODE(etNewPass.getText().toString())));
                }
            }
        });

        pbProfile = view.findViewById(R.id.pbProfile);
        flProfile = view.findViewById(R.id.flProfile);
        etCurrPass = view.findViewById(R.id.etCurrPass);
        etNewPass = view.findViewById(R.id.etNewPass);
        etEmail = view.findViewById(R.id.etEmail);
        etName = view.findViewById(R.id.etName);
        etSurname = view.findViewById(R.id.etSurname);

        // Password visible/invisible
        isPasswordVisible = false;
        isConfirmPasswordVisible = false;

        ibConfirmPassword = view.findViewById(R.id.ibConfirmPassword);
        // Toggles masking of the new-password field: a null transformation shows plain text, and a
        // new PasswordTransformationMethod masks it again.
        ibConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isConfirmPasswordVisible = !isConfirmPasswordVisible;
                if (isConfirmPasswordVisible) {
                    etNewPass.setTransformationMethod(null);
                } else {
                    etNewPass.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        ibPassword = view.findViewById(R.id.ibPassword);
        // Same toggle, applied to the current-password field.
        ibPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPasswordVisible = !isPasswordVisible;
                if (isPasswordVisible) {
                    etCurrPass.setTransformationMethod(null);
                } else {
                    etCurrPass.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        // When the isProfileReadOnly resource is true, the update button and the cvReadonly card
        // are hidden and the name fields disabled, so no UpdateUser task can start; the GetUser
        // fetch below still runs.
        if (getResources().getBoolean(R.bool.isProfileReadOnly)) {
            cvReadonly.setVisibility(View.GONE);
            fabUpdateProfile.setVisibility(View.GONE);
            etSurname.setEnabled(false);
            etName.setEnabled(false);
        }

        // pbProfile must already be assigned at this point; GetUser.onPostExecute hides it again.
        setLoading(true);
        // Get user
        TaskHelper.execute(new GetUser());

        return view;
    }


    /**
     * Checks the required fields in a fixed order and shows only the first failure. For example,
     * with all three empty, only "Current password is required" appears. The new password may be
     * left empty.
     */
    private boolean isPageValid() {
        boolean isValid = false;

        if (etCurrPass.getText().toString().equals("")) {
            Crouton.showText(getActivity(), "Current password is required", CitrepStyle.INFO, R.id.flProfile);
        } else if (etName.getText().toString().equals("")) {
            Crouton.showText(getActivity(), "Name is required", CitrepStyle.INFO, R.id.flProfile);
        } else if (etSurname.getText().toString().equals("")) {
            Crouton.showText(getActivity(), "Surname is required", CitrepStyle.INFO, R.id.flProfile);
        } else {
            isValid = true;
        }

        return isValid;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the bar's space in the layout.
     */
    private void setLoading(boolean b) {
        pbProfile.setVisibility(b ? View.VISIBLE: View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to a listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Copies the fetched user's first name, last name and email into the form; the password fields
     * are left untouched.
     */
    private void setUIElements(User user) {
        etName.setText(user.getFirstName());
        etSurname.setText(user.getLastName());
        etEmail.setText(user.getEmail());
    }

    /**
     * Background task that sends the profile change. Its values are captured in the constructor on
     * the main thread, so doInBackground never reads the views.
     */
    public class UpdateUser extends AsyncTask<AppUser, Void, AsyncResult<UpdateUserResponse>> {

        private final String guid;
        private final String name;
        private final String surname;
        private final String currPass;
        private final String newPass;

        public UpdateUser(String guid, String name, String surname, String currPass, String newPass) {
            this.guid = guid;
            this.name = name;
            this.surname = surname;
            this.currPass = currPass;
            this.newPass = newPass;
        }

        @Override
        protected AsyncResult<UpdateUserResponse> doInBackground(AppUser... urls) {
            // Get user response from repository
            AsyncResult<UpdateUserResponse> result;
            try {
                // Runs off the main thread. A GatewayException is wrapped in the AsyncResult
                // instead of being thrown, so onPostExecute can display its message.
                UpdateUserResponse updateUserResponse =
                        DependencyFactory.getInstance(getActivity()).getUserRepository().updateUser(guid, name, surname, currPass, newPass);
                result = new AsyncResult<UpdateUserResponse>(updateUserResponse);
            } catch (GatewayException e) {
                // In case of an error from repository present the error message
                result = new AsyncResult<UpdateUserResponse>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<UpdateUserResponse> result) {

            // When isActive() returns false, all UI work is skipped, including hiding the progress
            // bar.
            if (isActive()) {
                setLoading(false);

                // Check for repository errors
                if (result.getError() == null) {
                    // Repository call ok
                    Crouton.showText(getActivity(), "Profile updated", CitrepStyle.CONFIRM, R.id.flProfile);
                } else {
                    // If error present error message
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flProfile);
                }
            }
        }
    }

    /**
     * Background task that loads the profile for the GUID of the app user held in tblAppUser.
     */
    public class GetUser extends AsyncTask<AppUser, Void, AsyncResult<GetUserResponse>> {

        public GetUser() {
        }

        @Override
        protected AsyncResult<GetUserResponse> doInBackground(AppUser... urls) {
            // Get user response from repository
            AsyncResult<GetUserResponse> result;
            try {
                // Reads the GUID from tblAppUser on the worker thread when the task runs, not when
                // it is created.
                GetUserResponse userResponse =
                        DependencyFactory.getInstance(getActivity()).getUserRepository().getUser(tblAppUser.getAppUser().getGuid());
                result = new AsyncResult<GetUserResponse>(userResponse);
            } catch (GatewayException e) {
                // In case of an error from repository present the error message
                result = new AsyncResult<GetUserResponse>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<GetUserResponse> result) {

            // On success the form is filled via setUIElements. On failure the fields keep their
            // current contents and the error's localized message is shown as an alert.
            if (isActive()) {
                setLoading(false);

                // Check for repository errors
                if (result.getError() == null) {
                    // Repository call ok
                    setUIElements(result.getResult().getUser());
                } else {
                    // If error present error message
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flProfile);
                }
            }
        }
    }
}
