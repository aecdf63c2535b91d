/*
 * Returns the pixel width of the activity's visible window area, taken from the content view's
 * visible display frame.
 */
package com.meltazo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

public class UIUtil {
	public static int getScreenWidth(Activity context) {  

        //得到屏幕的宽度  
        Rect frame = new Rect();  
        context.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getWindowVisibleDisplayFrame(frame);  
        return frame.width();  
    }  
}
