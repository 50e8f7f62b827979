// Stand-in for MagicIndicator's LinePagerIndicator (JitPack library not on Maven Central): a line
// at the bottom under the selected tab that follows the pager while it scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** Line as wide as the tab. */
    public static final int MODE_MATCH_EDGE = 0;
    /** Line as wide as the tab's text. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** Line of setLineWidth, centred under the tab. */
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private List<Integer> colors = new ArrayList<Integer>();
    private List<PositionData> positions = new ArrayList<PositionData>();
    private int position;
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 10 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    private float left(PositionData d) {
        if (mode == MODE_WRAP_CONTENT) {
            return d.mContentLeft;
        } else if (mode == MODE_EXACTLY) {
            return d.horizontalCenter() - lineWidth / 2;
        }
        return d.mLeft;
    }

    private float right(PositionData d) {
        if (mode == MODE_WRAP_CONTENT) {
            return d.mContentRight;
        } else if (mode == MODE_EXACTLY) {
            return d.horizontalCenter() + lineWidth / 2;
        }
        return d.mRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (positions.isEmpty() || position < 0 || position >= positions.size()) {
            return;
        }
        PositionData current = positions.get(position);
        PositionData next = position + 1 < positions.size() ? positions.get(position + 1) : current;
        float l = left(current) + (left(next) - left(current)) * offset;
        float r = right(current) + (right(next) - right(current)) * offset;
        rect.set(l, getHeight() - lineHeight, r, getHeight());
        if (!colors.isEmpty()) {
            paint.setColor(colors.get(position % colors.size()));
        }
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = new ArrayList<PositionData>(dataList);
        invalidate();
    }
}
