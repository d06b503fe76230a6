/*
 * Base for pages that build their view once, in the constructor, and then return it from
 * getRootView.
 */
package com.lornera.duilu.fragment.userinfo;

import android.content.Context;
import android.view.View;

public abstract class BasePage {
	
	public Context context;
	private View rootView;
	
	public BasePage(Context context){
		this.context = context;
		// createView runs inside this constructor, after context is set but before subclass field
		// initializers run, so fields assigned in createView must have no initial values of their
		// own or they would be overwritten.
		rootView = createView();
	}
	
	public View getRootView(){
		return rootView;
	}
	
	public abstract View createView();
}
