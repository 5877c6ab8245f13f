/*
 * Holds one fish's type, position, speed, facing and alive flag, and draws it onto a canvas from a
 * bitmap resource that the caller picks. draw decodes the resource on every call, mirrors it
 * horizontally when the fish faces left, and places it at the current position at the bitmap's
 * natural size; the last drawn bounds stay in rect. Only x can be moved, through setCurrentX,
 * while y stays as given to the constructor.
 */
package com.torrizo.hilolive.ui.fishgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public class Fish {
    private int type;
    private int speed; // 移动速度
    private int currentX;
    private int currentY;
    private RectF rect = new RectF();
    Context context;
    private int currentIndex;
    private boolean live = true;
    private boolean facingRight;

    /**
     * Sets only type; context stays null, position and speed stay 0 and facingRight stays false,
     * so draw needs a fish built with the other constructor.
     */
    public Fish(int type){
        this.type = type;
    }

    public Fish(Context context, int type, int speed, int startX, int startY, boolean right){
        this.type = type;
        this.speed = speed;
        this.currentX = startX;
        this.currentY = startY;
        this.context = context;
        this.facingRight = right;
    }

    public void draw(Canvas canvas, int resourceId) {
        Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        Bitmap rotatedBitmap;
        if(!facingRight) {
            // 左右翻转
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1);   //镜像水平翻转
            rotatedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
        }else{
            rotatedBitmap = tempBitmap;
        }
        // A horizontal mirror keeps width and height, so sizing from tempBitmap matches
        // rotatedBitmap; e.g. a 120x60 bitmap at (300, 200) fills (300, 200) to (420, 260).
        rect.set(currentX, currentY, currentX + tempBitmap.getWidth(), currentY + tempBitmap.getHeight());
        // 绘制鱼
        canvas.drawBitmap(rotatedBitmap, null, rect, null);
    }

    public boolean isAlive(){
        return live;
    }

    public void setAlive(boolean alive){
        live = alive;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getSpeed(){return speed;}

    /**
     * 获取当前x坐标值
     * @return
     */
    public int getCurrentX() {
        return this.currentX;
    }

    /**
     * 设置当前x坐标值
     * @param currentX
     */
    public void setCurrentX(int currentX) {
        this.currentX = currentX;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Fish{");
        sb.append("type=").append(type);
        sb.append(", speed=").append(speed);
        sb.append(", currentX=").append(currentX);
        sb.append(", currentY=").append(currentY);
        sb.append(", rect=").append(rect);
        sb.append(", mContext=").append(context);
        sb.append(", currentIndex=").append(currentIndex);
        sb.append(", isLive=").append(live);
        sb.append(", left=").append(facingRight);
        sb.append('}');
        return sb.toString();
    }
}
