package app.ui;

import android.content.Intent;

import com.google.android.gms.common.UserRecoverableException;

public class ActivityResultException extends UserRecoverableException{
    private final int code;

    public ActivityResultException(int i,String s, Intent intent){
        super(s,intent);
        this.code = i;
    }

    public int getCode(){
        return this.code;
    }
}
