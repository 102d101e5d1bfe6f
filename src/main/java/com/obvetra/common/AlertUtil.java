package com.obvetra.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obvetra.citizen.reporting.R;

/*
    Simple utility for spawning dialogs with optional buttons and callbacks.

    Types of Alert:
    messageAlert: These alerts only allow the user to accept the message.
    confirmationAlert: These alerts show a single button that triggers the callback.
    decisionAlert: These alerts are meant for multiple response options, passed as a comma separated list.

    title:
    The title as part of the Alert Dialog
    It can be NULL (the app name is used)

    message:
    The body of the message irrespective of type.
    It can be NULL

    (DialogInterface.OnClickListener listener):
    Notified of clicks on the dialog buttons.
    It can be NULL
 */

public class AlertUtil {

    //constants
    private static final int MESSAGE_ALERT = 1;
    /**
     * The alert type picks which buttons showAlertDialog builds.
     */
    private static final int CONFIRM_ALERT = 2;
    private static final int DECISION_ALERT = 3;
    public static void messageAlert(Context ctx, String title, String message)
    {
        // Message alerts use the last name passed, here the single "OK".
        showAlertDialog(MESSAGE_ALERT, ctx, title, message,null,"OK");
    }
    public static void confirmationAlert(Context ctx, String title,
                                         String message, DialogInterface.OnClickListener callBack)
    {
        showAlertDialog(CONFIRM_ALERT, ctx, title, message,callBack, "OK");
    }
    /**
     * At least one button name is required, because only buttonName[0] is read and an empty
     * varargs array would throw.
     */
    public static void decisionAlert(final Context ctx, String title,
                                     String message, final DialogInterface.OnClickListener posCallback
            ,String... buttonname)
    {
        showAlertDialog(DECISION_ALERT, ctx, title, message,posCallback, buttonname);
    }


    /**
     * A null title becomes the app name and a null message becomes "default message". The dialog
     * is not cancelable, so a button is the only way to close it.
     */
    private static void showAlertDialog(int alertType, final Context ctx, String title,
                                        String message,final DialogInterface.OnClickListener posCallback
            ,String... buttonName)
    {

        title = (title == null) ? ctx.getResources().getString( R.string.app_name) : title;
        message = (message == null) ? "default message" : message;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title).setMessage(message).setCancelable(false).setIcon(R.mipmap.icon_app);
        String[] strings = null;
        switch (alertType)
        {
            case MESSAGE_ALERT:

                // The button only dismisses the dialog; no callback is attached.
                builder.setNegativeButton(buttonName[buttonName.length - 1],
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                dialogInterface.dismiss();

                            }
                        }).create().show();
                break;

            //A user should always get a call back
            case CONFIRM_ALERT:

                // Only the first name is used, with posCallback attached as given.
                builder.setPositiveButton(buttonName[0], posCallback)
                        .create().show();

                break;

            case DECISION_ALERT:

                // The first name is split on commas. "Yes,No" gives a positive and a negative
                // button that share posCallback, so the callback must tell them apart by its which
                // argument. One name gives one button; three or more, or an empty string, give a
                // single "Ok".
                if(buttonName[0].length() >0) {

                    strings = buttonName[0].split(",");

                    if(strings.length > 0){
                        if(strings.length == 1){
                            builder.setPositiveButton(strings[0], posCallback)
                                    .create().show();

                        }else if(strings.length == 2){
                            builder.setPositiveButton(strings[0], posCallback)
                                    .setNegativeButton(strings[1], posCallback).create().show();
                        }else{
                            builder.setPositiveButton("Ok", posCallback)
                                    .create().show();
                        }
                    }else {

                        builder.setPositiveButton("Ok", posCallback)
                                .setNegativeButton(buttonName.toString().split(",")[1], posCallback).create().show();
                    }
                }else{
                    builder.setPositiveButton("Ok", posCallback)
                            .create().show();
                }
                break;
        }
    }
}
