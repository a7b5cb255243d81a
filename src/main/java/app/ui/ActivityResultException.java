package app.ui;

import android.content.Intent;

public class ActivityResultException extends IntentCarryingException{
    private final int code;

    public ActivityResultException(int i,String s, Intent intent){
        super(s,intent);
        this.code = i;
    }

    public int getCode(){
        return this.code;
    }
}
