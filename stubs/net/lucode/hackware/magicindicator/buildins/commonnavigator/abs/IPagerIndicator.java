// Stand-in for MagicIndicator's indicator interface (JitPack library not on Maven Central).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Bounds of each title view, in the navigator's coordinates. */
    void onPositionDataProvide(List<PositionData> dataList);
}
