/*
 * Shows a progress dialog built from its own layout instead of the default ProgressDialog views.
 * The message can be set before or after the dialog is created. setMessage stores the text and
 * writes it to the text view only once onCreate has found that view, and onCreate shows whatever
 * text was stored earlier. Touching outside the dialog cancels it.
 */
package com.velravia.evalet.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.utils.ViewFindUtils;

public class BoschProgressDialog extends ProgressDialog {

    private Context context;
    private ProgressBar pgb_bosch_pdialog;
    private ImageView iv_bosch_pdialog_icon;
    private TextView tv_bosch_pdialog_msg;
    private String strMessage;

    public BoschProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BoschProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pdialog_popup_bosch,null);

        LinearLayout ll_bosch_pdialog_container = (LinearLayout)view.findViewById(R.id.ll_bosch_pdialog_container);
        final int heightSpec = LinearLayout.LayoutParams.MATCH_PARENT;
        final int widthSpec = LinearLayout.LayoutParams.MATCH_PARENT;
        // Only the container from the inflated layout becomes the content. The progress bar, icon
        // and text view are looked up inside the same inflated tree, so they are the views that
        // appear on screen.
        setContentView(ll_bosch_pdialog_container, new LinearLayout.LayoutParams(heightSpec, widthSpec));
        
        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
        // Sets the gravity on the window's own attribute object, which centres the dialog.
        windowParams.gravity = Gravity.CENTER;

        pgb_bosch_pdialog = (ProgressBar)ViewFindUtils.find(view,R.id.pgb_bosch_pdialog);
        iv_bosch_pdialog_icon = (ImageView)ViewFindUtils.find(view,R.id.iv_bosch_pdialog_icon);
        tv_bosch_pdialog_msg = (TextView) ViewFindUtils.find(view,R.id.tv_bosch_pdialog_msg);
        if(tv_bosch_pdialog_msg != null){
            tv_bosch_pdialog_msg.setText(strMessage);
        }
        this.setCanceledOnTouchOutside(true);       
    }
    
	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		// Kept so that onCreate can show a message that was set before the views existed.
		strMessage = message.toString();
		if(tv_bosch_pdialog_msg != null){
			tv_bosch_pdialog_msg.setText(strMessage);
		}
	}
}
