// Small replacement for the Android-PickerView library: the wheel's selection callback.
package com.bruce.pickerview;

public interface LoopListener {
    void onItemSelect(int item);
}
