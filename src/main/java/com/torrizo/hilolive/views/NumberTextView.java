/*
 * Draws outlined text by letting the TextView paint itself twice per frame: first with a thick
 * fill-and-stroke in a fixed outline color, then with the view's own text color and a 1-pixel
 * stroke on top. The color for each pass is swapped by writing TextView's private mCurTextColor
 * through reflection and also setting it on the shared paint. A second AppCompatTextView,
 * strokeView, gets a stroke-style paint and is kept in step with this view's text, layout params,
 * measure and layout.
 */
package com.torrizo.hilolive.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * 带描边的textview类
 */

public class NumberTextView extends AppCompatTextView {
    private int textColor = Color.WHITE;
    private AppCompatTextView strokeView=null;
    private int strokeWidth=4;
    /**
     * This view's own TextPaint; onDraw changes its stroke settings so that each super.onDraw call
     * renders with them.
     */
    TextPaint mainPaint;


    public NumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeView = new AppCompatTextView(context);
        setupStroke();
    }
    public NumberTextView(Context context,AttributeSet attrs){
        super(context, attrs);
        strokeView=new AppCompatTextView(context);
        setupStroke();
    }
    private void setupStroke() {
        mainPaint = this.getPaint();
        TextPaint paint = strokeView.getPaint();
        paint.setStrokeWidth(strokeWidth);// 描边宽度
        paint.setStyle(Paint.Style.STROKE); // 画笔样式
        // 描边颜色
        strokeView.setTextColor(Color.parseColor("#6b2712"));
        // 描边文本对齐方式
        strokeView.setGravity(this.getGravity());
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params); // 同步layout
    }
    @Override
    // onmeasure为view系统取得view尺寸时调用
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence strokeCS = strokeView.getText();
        CharSequence currentCS = this.getText();
        // Copies the text into strokeView only when it differs, so repeated measure passes with
        // unchanged text do not reset it.
        if (strokeCS == null || !strokeCS.equals(currentCS)) {
            strokeView.setText(this.getText());
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    // 当ui布局位置等属性确定后调用
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        setTextColorUseReflection(Color.parseColor("#6b2712"));
        // The stroke is centred on the glyph edge, so a width of 8 widens each glyph by 4 pixels
        // on every side; the later pass at width 1 grows only 0.5 pixel, leaving about a 3.5-pixel
        // rim in the outline color.
        this.mainPaint.setStrokeWidth(8);
        this.mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.mainPaint.setFakeBoldText(false);

        super.onDraw(canvas);

        // Reads the color from the ColorStateList, because mCurTextColor still holds the outline
        // color set by the first pass.
        int colors = this.getTextColors().getDefaultColor();
        setTextColorUseReflection(colors);
        this.mainPaint.setStrokeWidth(1);
        this.mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.mainPaint.setFakeBoldText(false);

        super.onDraw(canvas);

    }
    //通过反射直接修改TextView的mCurTextColor
    private void setTextColorUseReflection(int color) {
        Field textColorField;
        try {
            textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.set(this, color);
            textColorField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        this.mainPaint.setColor(color);
    }
}
