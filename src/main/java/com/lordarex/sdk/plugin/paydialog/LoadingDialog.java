/*
 * Modal loading dialog. Once created, it ignores touches outside itself, inflates a progress
 * layout and starts the frame animation on its image, with every resource found by name through
 * the constructor's context.
 */
package com.lordarex.sdk.plugin.paydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.lordarex.sdk.core.utils.ResourceUtils;

public class LoadingDialog extends Dialog {

	private Context context;
	public LoadingDialog(Context context){
		// Theme 0 makes Dialog use the context's default dialog theme.
		this(context, 0);
	}

	public LoadingDialog(Context context, int theme){		
		super(context, theme);
		this.context=context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setCanceledOnTouchOutside(false);
		setContentView(ResourceUtils.getResourceID(context,"R.layout.x_p_progress_dialog"));
		ImageView loadingImage = findViewById(ResourceUtils.getResourceID(context,"R.id.x_p_loadingimage"));		
		loadingImage.setImageResource(ResourceUtils.getResourceID(context,"R.anim.x_p_pay_progress_round"));		
		// The cast needs the named resource to be an animation-list; any other drawable throws
		// ClassCastException here.
		AnimationDrawable loadingAnimation=(AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.start();

	}
}
