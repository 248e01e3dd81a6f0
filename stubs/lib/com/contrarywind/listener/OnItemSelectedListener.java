// Stand-in for com.contrarywind.listener.OnItemSelectedListener (Android-PickerView's wheel view, not served by any
// registry).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
