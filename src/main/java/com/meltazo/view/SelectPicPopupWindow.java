package com.meltazo.view;

import android.widget.PopupWindow;

/**
 * 选择图片的弹出窗口。调用者只声明字段并 dismiss()，不创建它。
 */
public class SelectPicPopupWindow extends PopupWindow {
}
