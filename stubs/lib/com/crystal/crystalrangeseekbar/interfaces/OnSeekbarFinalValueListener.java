// Stand-in for com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener (CrystalRangeSeekbar library,
// not served by any registry).
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarFinalValueListener {
    void finalValue(Number value);
}
