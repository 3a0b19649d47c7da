/*
 * Dialog that collects a caption for a Facebook photo share. It inflates the message layout and
 * shows the given hint in the text field. On submit it passes the typed text, or the hint when
 * nothing was typed, to FacebookInstance.uploadPhoto, then dismisses itself.
 */
package com.jalnozo.devtech.NBA2K13.Facebook;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixvetor.nba2k14google.R;

public class FacebookMessageBox extends Dialog {

	private String mHint;
	private Context mContext;
	
	public FacebookMessageBox(Context context, String hint) {
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		
		mContext = context;
		mHint = hint;
	}

	
	View.OnClickListener mSubmitHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Upload is called before dismiss, and getMessage reads the text from this dialog's
        	// own views.
        	FacebookInstance.instance().uploadPhoto(getMessage());
            dismiss();
        }
    };
    
    View.OnClickListener mCancelHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.message, null);    
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));    
		// Back press and outside touches are turned off, so the dialog closes only through its two
		// buttons.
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
		String msg = txtMessage.getText().toString();
		// An empty entry falls back to the hint, for example the default message text that
		// FacebookInstance passes in.
		if(msg == null || msg.isEmpty()){
			msg = txtMessage.getHint().toString();
		}
		return msg;
	}
}
