/*
 * Progress dialog whose show and dismiss do nothing while the owning Activity is finishing. Both
 * calls swallow IllegalArgumentException from the window calls, so a late call does not throw.
 */
package com.Renvano.SimulationApp.Views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class CheckProgressDialog extends ProgressDialog
{
	private Context mContext = null;
	
	public CheckProgressDialog(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
	}
	
	public CheckProgressDialog(Context context)
	{
		super(context);
		mContext = context;
	}
	
	@Override
	public void show()
	{
		if( mContext instanceof Activity )
		{
			if( ((Activity)mContext).isFinishing())
				return;
		}
		try
		{
			// Stops the user from cancelling the dialog with the back key.
			setCancelable(false);
			super.show();
		}
		catch(IllegalArgumentException e)
		{
			
		}
	}
	
	@Override
	public void dismiss()
	{
		if( mContext instanceof Activity )
		{
			if( ((Activity)mContext).isFinishing())
				return;
		}
		
		if(isShowing())
		{
			try
			{
				super.dismiss();
			}
			catch(IllegalArgumentException e)
			{
				
			}
		}
	}
}
