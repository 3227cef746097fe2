/*
 * A test screen that opens each of the SDK's dialogs on demand and, for one button, the personal
 * screen. Each public method taking a View matches the signature Android uses for layout onClick
 * handlers, and builds a fresh dialog with its own OnDialogListener. That listener receives the
 * clicked view and compares its id with a resource id looked up by name. The two timed dialogs are
 * closed by a one-shot CountDownTimer. The stored context must be set by onCreate before any
 * handler runs.
 */
package cc.sp.gamesdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import cc.sp.gamesdk.text.dialog.LoginDialog;
import cc.sp.gamesdk.text.dialog.LoginSuccessDialog;
import cc.sp.gamesdk.text.dialog.Pay_CenterDialog;
import cc.sp.gamesdk.text.dialog.Phone_LoginDialog;
import cc.sp.gamesdk.text.dialog.Register_Dialog;
import cc.sp.gamesdk.text.dialog.Success_PayDialog;
import cc.sp.gamesdk.text.dialog.ToastSuccessDialog;
import cc.sp.gamesdk.util.ResourceUtil;

public class TestActivity extends Activity
{
	/**
	 * Holds the activity itself; it is assigned in onCreate and used to build the dialogs and
	 * resolve resource ids.
	 */
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_text"));
		context = this;
	}
	
	public void paySuccess(View v)
	{
		Success_PayDialog pay = new Success_PayDialog(context, new OnDialogListener()
		{
			
			@Override
			public void onImageClick(View view)
			{
				// Only the view whose id resolves to "tv_return" reacts, by finishing this
				// activity; other clicks are ignored.
				if(view.getId() == ResourceUtil.getId(context, "tv_return"))
				{
					finish();
				}
			}
		});
		pay.show();
	}
	public void payCenter(View v)
	{
		Pay_CenterDialog pay = new Pay_CenterDialog(context, new OnDialogListener()
		{
			
			@Override
			public void onImageClick(View view)
			{
				
			}
		});
		pay.show();
	}
	
	public void login_success(View v)
	{
		final LoginSuccessDialog login_success = new LoginSuccessDialog(context, new OnDialogListener()
		{
			
			@Override
			public void onImageClick(View view)
			{
				
			}
		}, "账号");
		login_success.show();
		// The interval equals the 3000 ms total, so onTick does no useful work and onFinish fires
		// once, after about three seconds.
		CountDownTimer timer = new CountDownTimer(3000, 3000)
		{
			
			@Override
			public void onTick(long arg0)
			{

			}
			
			@Override
			public void onFinish()
			{
				// The isShowing check skips the dismiss when the dialog was already closed before
				// the timer ran out.
				if(login_success.isShowing()) login_success.dismiss();
			}
		};
		timer.start();
	}
	public void toast_success(View v)
	{
		final ToastSuccessDialog toast_success = new ToastSuccessDialog(context, new OnDialogListener()
		{
			
			@Override
			public void onImageClick(View view)
			{
				
			}
		});
		toast_success.show();
		// Same one-shot pattern as login_success, but with a 1000 ms lifetime.
		CountDownTimer timer = new CountDownTimer(1000, 1000)
		{
			
			@Override
			public void onTick(long arg0)
			{

			}
			
			@Override
			public void onFinish()
			{
				if(toast_success.isShowing()) toast_success.dismiss();
			}
		};
		timer.start();
	}

	public void phone_login(View v)
	{
		Phone_LoginDialog phone_login = new Phone_LoginDialog(context, new OnDialogListener()
		{
			
			@Override
			public void onImageClick(View view)
			{
				
			}
		});
		phone_login.show();
	}
	
	public void login(View v)
	{
		LoginDialog login = new LoginDialog(context, new OnDialogListener()
		{
			
			@Override
			public void onImageClick(View view)
			{
				
			}
		});
		login.show();
	}
	
	public void register(View v)
	{
		Register_Dialog register = new Register_Dialog(context, new OnDialogListener()
		{
			
			@Override
			public void onImageClick(View view)
			{
				if(view.getId() == ResourceUtil.getId(context, "img_login_more"))
				{
					// The toast is built on the application context, not on the dialog's context.
					Toast.makeText(getApplicationContext(), "弹出框", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		register.show();
	}
	
	public void personal(View v)
	{
		Intent intent = new Intent(this, PersonalActivity.class);
		startActivity(intent);
	}

}
