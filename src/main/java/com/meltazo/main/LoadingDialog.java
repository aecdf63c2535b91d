/*
 * Full-screen loading dialog inflated from a layout, whose cancel button starts invisible and is
 * revealed three seconds after construction. Pressing it dismisses the dialog and calls doCancel
 * on the listener set through setClicklistener, if one is set.
 */
package com.meltazo.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cybezo.R;

public class LoadingDialog extends Dialog
{

	private Button bt_loading_cancel;
	private Context context;
	private ClickListenerInterface clickListenerInterface = null;

	public LoadingDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
		init();

	}

	public LoadingDialog(
			Context context,
			boolean cancelable,
			DialogInterface.OnCancelListener cancelListener
			)
	{
		super(context, cancelable, cancelListener);
		this.context = context;
		init();
	}

	public void init()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
		setContentView(view);
		bt_loading_cancel = (Button) view.findViewById(R.id.bt_loading_cancel);
		// INVISIBLE keeps the button's space in the layout, so revealing it later does not shift
		// the other views.
		bt_loading_cancel.setVisibility(View.INVISIBLE);
		bt_loading_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dismiss();
				// The listener is optional; without one, cancelling only dismisses the dialog.
				if (clickListenerInterface != null)
				{
					clickListenerInterface.doCancel();
				}
			}
		});

		// 3秒后显示取消按钮
		Runnable delayRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				bt_loading_cancel.setVisibility(View.VISIBLE);
			}
		};

		// The no-argument Handler binds to the calling thread's Looper, so the dialog has to be
		// built on a thread that has one, normally the main thread.
		new Handler().postDelayed(delayRunnable, 3 * 1000);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface)
	{
		this.clickListenerInterface = clickListenerInterface;
	}

	public interface ClickListenerInterface
	{

		public void doConfirm();

		public void doCancel();
	}
}
