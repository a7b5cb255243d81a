/*
 * Extends UserRecoverableException, which keeps the message and the resolving Intent, with an
 * extra integer code read through getCode.
 */
package app.ui;

import android.content.Intent;

import com.google.android.gms.common.UserRecoverableException;

public class ActivityResultException extends UserRecoverableException{
    private final int code;

    public ActivityResultException(int code,String message, Intent intent){
        super(message,intent);
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }
}
