/*
 * Shows a fixed layout with the user_server image as its title and a single OK button that closes
 * it.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;

public class UserServiceDialog extends Dialog {

	Context mContext;

	  public UserServiceDialog(Context context)
	  {
	    super(context, ResourceUtils.getThemeId(context,"sf_dialog_style"));
	    // Touch-outside and standard cancel are disabled, so only the OK button or the back
	    // handling in onKeyDown closes it.
	    setCanceledOnTouchOutside(false);
	    setCancelable(false);
	    this.mContext = context;
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	  }

	  protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    int layoutId = ResourceUtils.getLayoutId(getContext(), "belsanex_find_password_by_others");
	    View view = inflater.inflate(layoutId, null);
	    
	    
	    
	    ImageView titleImage = (ImageView)view.findViewById(getResourceId("title"));
	    int drawId = ResourceUtils.getDrawableId(mContext,"user_server");
	    titleImage.setImageResource(drawId);

	    view.findViewById(getResourceId("btn_ok")).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View clickedView) {
				dismiss();
			}
		});
	    setContentView(view);
	  }

	  protected int getResourceId(String resName)
	  {
	    return ResourceUtils.getResourceId(getContext(), resName);
	  }

	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    // A first press dismisses the dialog; held-key repeats fall through to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
	    {
	      dismiss();
	      return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }

}
