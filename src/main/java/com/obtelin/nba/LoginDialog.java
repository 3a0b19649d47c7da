/*
 * Modal login form whose Login button runs the native Login call on a worker thread behind a
 * spinner. On success the form is dismissed and control passes to TwitterUtility.ShareMessage. On
 * failure a toast is shown on the UI thread and the form stays open for another try. Cancel closes
 * the form and tells native code through SetFinished. The context must be an Activity, since the
 * failure path casts it to one.
 */
package com.obtelin.nba;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvetor.nba2k14google.R;

public class LoginDialog extends Dialog{

    private Context mContext = null;
    LoginDialog mInstance = null;
    
    static{
    	// Loads the native library that implements Login and SetFinished.
    	System.loadLibrary("nba2k14");
    }
    
	public LoginDialog(Context context) {
		super(context,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		mContext = context;
		mInstance = this;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
         
        View view = LayoutInflater.from(getContext()).inflate(R.layout.login, null);
        this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Back cannot dismiss the form, so it closes only through a successful login or Cancel.
        this.setCancelable(false);
        
        // The buttons exist only after the inflated layout has been added, so the lookup must
        // follow addContentView.
        Button btLogin = (Button)findViewById(R.id.btLogin);
        Button btCancel = (Button)findViewById(R.id.btCancel);

        btLogin.setOnClickListener(mLoginHandler);
        btCancel.setOnClickListener(mCancelHandler);
	}
	
	private String getUserName(){
		EditText txtUsername = (EditText)findViewById(R.id.txtUsername);
		String username = txtUsername.getText().toString();
		// An empty field falls back to the hint text, so a prefilled hint acts as the default
		// username; getPassword does the same for the password.
		if(username == null || username.isEmpty()){
			username = txtUsername.getHint().toString();
		}
		return username;
	}
	
	private String getPassword(){
		EditText txtPassword = (EditText)findViewById(R.id.txtPassword);
		String password = txtPassword.getText().toString();
		if(password == null || password.isEmpty()){
			password = txtPassword.getHint().toString();
		}
		return password;
	}
	
	View.OnClickListener mLoginHandler = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			final String username = getUserName();
			final String password = getPassword();
			final ProgressDialog progressDlg = new ProgressDialog(mContext);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			progressDlg.setCancelable(false);
			progressDlg.setMessage("Please Wait...");   
			progressDlg.show();
			
			// Login blocks, so it runs off the UI thread; the username and password are captured
			// as finals before the thread starts.
			Thread thread = new Thread() { 
				public void run()
				{
					boolean ret = Login( username, password);
					progressDlg.cancel();
					if (ret) 
					{
						mInstance.dismiss();
						TwitterUtility.ShareMessage();
					} else {
						((Activity) mContext)
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast toast = Toast.makeText(
												mContext, "Login Failed!", Toast.LENGTH_SHORT);
										toast.show();
									}
								});
					}
				}
			};
			thread.start();
		}
	};
	
	View.OnClickListener mCancelHandler = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			cancel();
			SetFinished();
		}
		
	};
	
	native public static boolean Login(String userName, String password);
	native public static void SetFinished();
}
