/*
 * Collects free-text feedback from the signed-in user and reports the outcome of a SOAP mail
 * request through dialogs. SendFeedBack checks that a user is stored. It fills an Email with the
 * text, a fixed recipient, a subject, the user GUID and the log file as attachment, then checks
 * connectivity and shows the progress dialog. ActionSoapObject builds and sends a SOAP 1.1 request
 * from typed parameters and posts a Message whose arg1 is 1 or 0 to mHandlerEmail, which dismisses
 * that dialog and shows the matching alert. A layout listener hides the footer on phones while the
 * soft keyboard appears open, and the options menu hides groups based on the stored user.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvetra.common.AlertUtil;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.FileUtil;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.soa.model.entities.Email;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.soa.servicemodel.SoapObjectValues;
import com.obvetra.sqlite.table.tblAppUser;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    //Controls from Layout Xml
    LinearLayout FeedbackSubmit, bottom_footer;
    EditText Description;

    //Variables
    Context context;
    Activity mActivity;
    /**
     * Receives the outcome of ActionSoapObject, where arg1 1 means success and 0 means failure. It
     * is created with no looper argument inside onCreate, so handleMessage runs on the activity's
     * main thread even when the message is posted from another thread.
     */
    Handler mHandlerEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        context = this;
        mActivity = this;
        Transporter.setCurrentView(this.getCurrentFocus());

        // The dialog is created once here and reused, so it must exist before mHandlerEmail or
        // SendFeedBack touch it.
        mProgressBar = new ProgressDialog(context);
        mProgressBar.setCancelable(true);
        mProgressBar.setMessage("Please wait ...");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mHandlerEmail = new Handler() {
            @Override
            public void handleMessage(Message Message) {
            // On 1 the user confirms and is sent to MainTabActivity with this screen finished. On
            // 0 the alert only closes, so the typed text stays for another try. Any other value is
            // ignored and leaves the dialog showing.
            switch (Message.arg1) {
                case 1:
                    mProgressBar.dismiss();
                    AlertUtil.confirmationAlert(FeedBackActivity.this, "Feedback", "Email was sent successfully.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(FeedBackActivity.this, MainTabActivity.class));
                            finish();
                        }
                    });
                    break;
                case 0:
                    mProgressBar.dismiss();
                    AlertUtil.confirmationAlert(FeedBackActivity.this, "Feedback", "There was a problem sending the email, please try again later.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
            }
        };

        Initialize();
    }

    @Override
    protected void onPause() {
        Transporter.setApplicationInBackGround(true);
        super.onPause();
    }

    private void Initialize() {
        FeedbackSubmit = (LinearLayout) findViewById(R.id.feedback_button);
        FeedbackSubmit.setOnClickListener(this);

        Description = (EditText) findViewById(R.id.description);

        bottom_footer = (LinearLayout) findViewById(R.id.bottom_footer);
        final LinearLayout view = (LinearLayout) findViewById(R.id.activityRoot);
        // Runs after every layout pass, so the footer follows the keyboard and orientation as they
        // change.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!DeviceUtil.GetDeviceInfo(mActivity).getIsDeviceTablet()) {
                    // A large gap between the window root and the activity root is taken as an
                    // open soft keyboard. For example, a root of 1920 and a view of 1100 give 820,
                    // which is more than 640, so the footer is hidden. With no such gap it shows
                    // only in horizontal orientation. Tablets skip the whole rule and keep
                    // whatever visibility the footer had.
                    int heightDiff = view.getRootView().getHeight() - view.getHeight();

                    if (heightDiff > view.getRootView().getHeight() / 3) {
                        bottom_footer.setVisibility(View.GONE);
                    } else {
                        if (DeviceUtil.GetPhoneOrientation(mActivity) == EnumTypes.PhoneOrientation.Horizontal) {
                            bottom_footer.setVisibility(View.VISIBLE);
                        } else {
                            bottom_footer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_button) {
            SendFeedBack(v);
        }
    }

    private void SendFeedBack(View view) {
        // Without a stored user there is no GUID to put on the email, so the session is ended
        // through LogOut instead.
        if (tblAppUser.getAppUser() == null) {
            LogOut();
        } else {
            Email email = new Email();
            email.setBody(StringUtil.getEditTextText(Description));

            // A null body from the text helper counts as empty feedback and only shows the
            // empty-message alert.
            if (email.getBody() != null) {
                email.setTo(context.getString(R.string.feedback_email));
                email.setEmailType(1);
                email.setSubject(getString(R.string.feedbacksubject));
                email.setUserGUID(tblAppUser.getAppUser().getGuid());
                // The attachment comes from FileUtil.GetLogFile, so the feedback carries the app's
                // log along with the text.
                email.setAttachment(FileUtil.GetLogFile());

                NetworkUtil networkUtil = new NetworkUtil();
                // With a connection, only the progress dialog is shown here. It stays up until
                // mHandlerEmail receives a result.
                if (!networkUtil.IsNetworkConnectionAvailable(this)) {
                    AlertUtil.messageAlert(this, "Feedback", getString(R.string.networkInactiveError));
                } else {
                    mProgressBar.show();
                }
            } else {
                AlertUtil.messageAlert(FeedBackActivity.this, "Feedback", getString(R.string.email_message_empty));
            }
        }
    }


    /**
     * Creates a request from value's namespace and method name and adds each parameter according
     * to its TYPE tag. It posts the request to value's URL with value's SOAP action and returns
     * the response body as text. It returns null when setup, the cast of a value or the read of
     * the body throws. Parameters whose TYPE matches no branch are skipped. Every path posts at
     * least one Message to mHandlerEmail.
     */
    public Object ActionSoapObject(SoapObjectValues value) {
        Object result;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        try {
            SoapObject request = new SoapObject(value.getNAMESPACE(), value.getMETHOD_NAME());

            MarshalBase64 marshal = new MarshalBase64();
            // Registering MarshalBase64 on the envelope lets byte[] values be written as base64
            // text, which the "byte[]" branch relies on.
            marshal.register(envelope);

            if (value.getSOAP_PARAMETERS() != null) {
                for (int i = 0; i < value.getSOAP_PARAMETERS().size(); i++) {
                    // TYPE tags must match exactly, with case counting. "hex" and "base64" values
                    // are sent as plain string properties. "String", "Integer" and "Long" values
                    // are cast, so a value of another class throws ClassCastException and ends in
                    // the outer catch with a null result.
                    if (value.getSOAP_PARAMETERS().get(i).getTYPE().equals("String")) {
                        request.addProperty(value.getSOAP_PARAMETERS().get(i).getNAME(), (String) value.getSOAP_PARAMETERS().get(i).getVALUE());
                    }
                    //Hexadecimal
                    else if (value.getSOAP_PARAMETERS().get(i).getTYPE().equals("hex")) {
                        PropertyInfo pi = new PropertyInfo();
                        pi.setName(value.getSOAP_PARAMETERS().get(i).getNAME());

                        pi.setType("class java.lang.String");
                        pi.setValue(value.getSOAP_PARAMETERS().get(i).getVALUE());
                        request.addProperty(pi);
                    } else if (value.getSOAP_PARAMETERS().get(i).getTYPE().equals("AppUser")) {
                        request.addProperty(value.getSOAP_PARAMETERS().get(i).getNAME(), value.getSOAP_PARAMETERS().get(i).getVALUE());
                    } else if (value.getSOAP_PARAMETERS().get(i).getTYPE().equals("base64")) {
                        PropertyInfo pi = new PropertyInfo();
                        pi.setName(value.getSOAP_PARAMETERS().get(i).getNAME());
                        pi.setType("class java.lang.String");
                        pi.setValue(value.getSOAP_PARAMETERS().get(i).getVALUE());
                        request.addProperty(pi);
                    } else if (value.getSOAP_PARAMETERS().get(i).getTYPE().equals("Integer")) {
                        request.addProperty(value.getSOAP_PARAMETERS().get(i).getNAME(), (Integer) value.getSOAP_PARAMETERS().get(i).getVALUE());
                    } else if (value.getSOAP_PARAMETERS().get(i).getTYPE().equals("Long")) {
                        request.addProperty(value.getSOAP_PARAMETERS().get(i).getNAME(), (Long) value.getSOAP_PARAMETERS().get(i).getVALUE());
                    } else if (value.getSOAP_PARAMETERS().get(i).getTYPE().equals("byte[]")) {
                        PropertyInfo pi = new PropertyInfo();
                        pi.setName(value.getSOAP_PARAMETERS().get(i).getNAME());
                        pi.setType(MarshalBase64.BYTE_ARRAY_CLASS);
                        pi.setValue(value.getSOAP_PARAMETERS().get(i).getVALUE());
                        request.addProperty(pi);
                    }
                }
            }

            // Sets the envelope to the .NET dialect for the request, and encodingStyle below is
            // set to the XML Schema namespace.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

            Log.d("Body", envelope.bodyOut.toString());

            final HttpTransportSE androidHttpTransport = new HttpTransportSE(value.getURL());

            java.lang.System.gc();

            try {
                androidHttpTransport.call(value.getSOAP_ACTION(), envelope);

                // Blocks the calling thread for one second after the call returns and before the
                // body is read.
                Thread.sleep(1000);

                result = null;
                Object resultRequestSOAP = null;
                resultRequestSOAP = envelope.bodyIn;

                final String resulttag = resultRequestSOAP.toString();

                Message tempMessage = new Message();
                // Success depends only on whether the body's text contains "true" anywhere. A body
                // whose text ends in "Result=true; }" posts 1, and one reading "Result=false; }"
                // posts 0.
                if (resulttag.contains("true")) {
                    tempMessage.arg1 = 1;
                } else {
                    tempMessage.arg1 = 0;
                }
                mHandlerEmail.sendMessage(tempMessage);

            } catch (Exception e) {
                // A failed call still posts 0, so the progress dialog gets dismissed and the
                // failure alert shows. The exception itself is not logged.
                Message tempMessage = new Message();
                tempMessage.arg1 = 0;
                mHandlerEmail.sendMessage(tempMessage);

                e.getMessage();
            }
            result = envelope.bodyIn.toString();
        } catch (Exception e) {
            // Failures before or after the call are printed, give a null result, and also post 0.
            e.printStackTrace();
            result = null;
            Message tempMessage = new Message();
            tempMessage.arg1 = 0;
            mHandlerEmail.sendMessage(tempMessage);
        }

        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                // Request code 7 is the only one handled, and confirming the thank-you alert
                // finishes this screen. Any exception thrown here is swallowed.
                case 7:
                    AlertUtil.confirmationAlert(this, "Feedback", "Thank you for your feedback.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    break;
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }


    // Menu processing


    // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        // The map group is always hidden on this screen.
        menu.setGroupVisible(R.id.menu_main_map, false);

        // With no stored user the flag keeps its default of true, so the profile group stays
        // visible. A stored user hides it unless its OAuthType is Jra.
        Boolean isAuthenticatedUser = true;
        if (tblAppUser.getAppUser() != null) {
            if (tblAppUser.getAppUser().getOAuthType() == EnumTypes.OAuthType.Jra) {
                isAuthenticatedUser = true;
            } else {
                isAuthenticatedUser = false;
            }
        }

        if (!isAuthenticatedUser) {
            menu.setGroupVisible(R.id.menu_main_user_profile, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
