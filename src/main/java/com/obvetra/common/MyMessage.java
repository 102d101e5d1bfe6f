/*
 * Wraps one android.os.Message created with the object and lets callers fill its arg1, arg2 and
 * obj through setMessage overloads, each returning that same Message. Every overload changes the
 * single instance, so a Message already handed to a Handler changes if the same MyMessage is set
 * again.
 */
package com.obvetra.common;

import android.os.Message;

public class MyMessage {
    private int arg1;
    private int arg2;
    private Object arg3;

    private Message msg;

    public MyMessage(){
        if (msg == null){
            msg = new Message();
        }
    }
    public Message setMessage(int a1){
        msg.arg1 = a1;
        msg.arg2=0;
        msg.obj=null;
        return msg;
    }
    /**
     * Leaves obj as the previous call set it.
     */
    public Message setMessage(int a1,int a2){
        msg.arg1 = a1;
        msg.arg2=a2;
        return msg;
    }
    public Message setMessage(int a1,int a2,Object o){
        msg.arg1 = a1;
        msg.arg2 = a2;
        msg.obj = o;
        return msg;
    }

    public Message setMessage(Object o){
        msg.obj  = o;
        msg.arg2 = 1;
        msg.arg1 = 1;
        return msg;
    }

    public Message getMessage(){
        return msg;
    }

}
