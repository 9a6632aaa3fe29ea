/*
 * Static helpers for the soft keyboard, input length limits and view sizing. Both length limits
 * install an InputFilter that replaces any filters already on the EditText, and show a toast when
 * input is cut. Width counting treats every character above 0xFF as two units, and
 * limitVisualLength uses this to cap mixed Chinese and Latin text.
 */
package com.galvavex.assistant.utils;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 软键盘、输入长度和弹窗背景的工具方法
 */
public class InputHelper {

    /** limitCharCount 的字数上限 */
    private static final int MAX_CHAR_COUNT = 10;
    /** limitVisualLength 的宽度上限（汉字算 2，其他字符算 1） */
    private static final int MAX_VISUAL_LENGTH = 20;

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager manager = getManager(context);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardIfActive(EditText editText, Activity activity) {
        InputMethodManager manager = getManager(activity);
        // Hides the keyboard only when this EditText is the view the input method is serving.
        if (manager != null && manager.isActive(editText)) {
            hideKeyboard(editText, activity);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Sets the window's soft-input state to always visible; the setting stays on the window
        // after this call.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager manager = getManager(activity);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void toggleSoftInput(View view, Activity activity) {
        InputMethodManager manager = getManager(activity);
        if (manager != null) {
            manager.toggleSoftInputFromWindow(view.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** 显示宽度：汉字等双字节字符算 2，其他算 1 */
    public static int getWidthByRegex(String text) {
        if (text == null) {
            return 0;
        }
        // Each character outside 0x00–0xFF becomes two asterisks, so "ab汉" becomes "ab**" and
        // measures 4.
        return text.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    public static void limitCharCount(EditText editText, final Context context) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CHAR_COUNT) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the edit fits and a trimmed sequence when it does
                // not, so a non-null result means input was cut.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    ToastUtils.show(context, "最多输入" + MAX_CHAR_COUNT + "个字");
                }
                return result;
            }
        }});
    }

    public static void limitVisualLength(EditText editText, final Context context) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The text that survives the edit: dest with the replaced range dstart..dend
                // removed.
                String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
                int room = MAX_VISUAL_LENGTH - getWidthByRegex(kept);
                String input = source.subSequence(start, end).toString();
                if (getWidthByRegex(input) <= room) {
                    // Returning null accepts the input unchanged.
                    return null;
                }
                ToastUtils.show(context, "最多输入" + MAX_VISUAL_LENGTH / 2 + "个字");
                int count = 0;
                // Keeps the longest prefix that fits: with room 2, pasting "ab汉" keeps "ab"; when
                // room is 0 or negative, the result is empty.
                while (count < input.length() && getWidthByRegex(input.substring(0, count + 1)) <= room) {
                    count++;
                }
                return input.substring(0, count);
            }
        }});
    }

    /** 按全部条目的高度设置 ListView 的高度 */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are added only between rows: three 40px rows with a 1px divider give 122px, and
        // an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /** 弹窗显示时调暗页面背景，关闭时恢复 */
    public static void dimBackground(final Activity activity, PopupWindow popupWindow) {
        setBackgroundAlpha(activity, 0.5f);
        // Replaces any dismiss listener already set on the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(activity, 1f);
            }
        });
    }

    private static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Window alpha makes the whole window translucent: 0.5 while the popup shows, and 1
        // restores it.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
