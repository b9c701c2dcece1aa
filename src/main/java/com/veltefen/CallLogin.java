/*
 * Opens Login_page for a result and has no layout of its own. On success codes 200 to 203 it
 * attaches the overlay through AttachWasabii, then returns the result to its caller and finishes.
 * The overlay goes to the Unity activity held in HostApp when the launching intent set is_unity,
 * and otherwise to HostApp's current activity background. Other codes that come with data are
 * passed to the active Facebook Session, and null data returns the bare result code and finishes.
 */
package com.veltefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.login.Login_page;

public class CallLogin extends Activity
{
  

    /*--- Android SYS Start ---*/
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, Login_page.class);
        intent.putExtra("return_til_succ", true);
        // Request code 1 is not checked on return; it is only passed on to the Session in the
        // default branch.
        startActivityForResult(intent, 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        System.out.println("CallLogin 0 " + resultCode + " " + String.valueOf(data));
        // With null data (the user backed out) the result goes back as it is and this activity ends.
        if (data != null) {
            switch (resultCode) {
                // success codes returned by Login_page/Register_page
                case 200:
                case 201:
                case 202:
                case 203:
                    System.out.println("Received success fron Login_page/Register_page");
                    
                    
                    Intent intent = getIntent();
                    boolean isUnity = false;
                    if (intent != null) {
                        // Read from the intent that started this activity, not from the login
                        // result.
                        isUnity = intent.getBooleanExtra("is_unity", false);
                    }
                    System.out.println("isUnity:" + isUnity);
                    
                    
                    if (isUnity) {
                        System.out.println("unity button visible");
                        AttachWasabii.addUnity(((HostApp)this.getApplication()).startActivity, ((HostApp)this.getApplication()).bg, true);
                    }
                    else{
                        System.out.println("android button visible");
                        // The scale is measured from this activity's display, but the views go
                        // into HostApp.currentActiBg.
                        AttachWasabii.add(this, ((HostApp)this.getApplication()).currentActiBg, true);
                    }
                    // The result is set before finish so the caller receives the same code and
                    // data that Login_page returned.
                    setResult(resultCode, data);
                    this.finish();
                    break;
                default:
                    System.out.println("CallLogin " + resultCode + " " + data.toString());
                    // Unlike the success and null cases, this branch does not call finish.
                    Session.getActiveSession().onActivityResult(this, requestCode,  resultCode, data); 
            }
        }
        else {
            setResult(resultCode);
            this.finish();
        }
    }
}
