/*
 * Modal dialog that takes a message, prefilled with a hint supplied by the caller, and submits it
 * through the native ShareMessage call on a worker thread behind a spinner. Whether sharing
 * succeeds or fails, the spinner and the dialog close. A failure also shows a toast on the UI
 * thread, and SetFinished is called after either outcome. Cancel also calls SetFinished, so native
 * code hears of each exit once. The context must be an Activity for the failure toast.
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

public class MessageDialog extends Dialog{

    private Context mContext = null;
    private String mHint = null;
    MessageDialog mInstance = null;
    
    static{
    	System.loadLibrary("nba2k14");
    }
    
	public MessageDialog(Context context, String hint) {
		super(context,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		mContext = context;
		mInstance = this;
		// Shown as the text box hint in onCreate and used as the message when the box is left
		// empty.
		mHint = hint;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
         
        View view = LayoutInflater.from(getContext()).inflate(R.layout.message, null);
        this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Back cannot dismiss the dialog; only Submit or Cancel closes it.
        this.setCancelable(false);
        
        Button btSubmit = (Button)findViewById(R.id.btSubmit);
        Button btCancel = (Button)findViewById(R.id.btCancel1);

        btSubmit.setOnClickListener(mSubmitHandler);
        btCancel.setOnClickListener(mCancelHandler);
        EditText txtMessage = (EditText)findViewById(R.id.txtMessage);
        txtMessage.setHint(mHint);
	}
	
	private String getMessage(){
		EditText txtMessage = (EditText)findViewById(R.id.txtMessage);
		String message = txtMessage.getText().toString();
		// Example: with a hint set and the box left empty, the hint text itself is submitted.
		if(message == null || message.isEmpty()){
			message = txtMessage.getHint().toString();
		}
		return message;
	}
	
	
	View.OnClickListener mSubmitHandler = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			final String msg = getMessage();
			final ProgressDialog progressDlg = new ProgressDialog(mContext);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			progressDlg.setCancelable(false);
			progressDlg.setMessage("Please Wait...");   
			progressDlg.show();
		    
			Thread thread = new Thread() { 
				public void run()
				{
					boolean ret = ShareMessage(msg);
					if (ret) 
					{
                            progressDlg.cancel();
                            mInstance.dismiss();
					} else {
						((Activity) mContext)
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast toast = Toast.makeText(
												mContext, "Failed!", Toast.LENGTH_SHORT);
										toast.show();
									}
								});
						progressDlg.cancel();
						mInstance.dismiss();
					}
					
					// Runs after either outcome, once ShareMessage has returned, so the native
					// side learns that the share attempt is over.
					SetFinished();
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
	
	native public static boolean ShareMessage(String msg);
	native public static void SetFinished();
}
