package com.galvino.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帧表类，用于管理动画帧的图像资源和帧信息
 * 支持最多30帧动画的存储和绘制
 */
public final class FrameSheet {
    /**
     * 帧表图像，包含所有动画帧的图像数据
     */
    private Image image;

    /**
     * 帧信息数组，存储每一帧的位置和尺寸
     * 每个元素是一个长度为4的数组，包含帧在图像中的x、y坐标、宽度和高度
     */
    private int[][] frames;

    /**
     * 构造函数，初始化帧表
     * 自动分配30帧的空间
     */
    public FrameSheet() {
        // Every sheet holds exactly 30 frame slots, so valid indices are 0 to 29. A slot never
        // passed to setFrame has zero width and height and so draws nothing.
        allocateFrames(30);
    }

    /**
     * 设置帧表图像
     * 
     * @param img 帧表图像对象
     */
    public final void setImage(Image img) {
        image = img;
    }

    /**
     * 分配帧信息的存储空间，固定为30帧
     * 
     * @param numFrames 需要分配的帧数量（未使用）
     */
    private void allocateFrames(int numFrames) {
        frames = new int[30][];
        for (int i = 0; i < frames.length; i++) {
            // 帧切片左上角x, y 以及帧的宽高
            frames[i] = new int[4];
        }
    }

    /**
     * 设置指定帧的图像信息
     * 
     * @param frameIndex 帧索引
     * @param x 帧在图像中的x坐标
     * @param y 帧在图像中的y坐标
     * @param width 帧的宽度
     * @param height 帧的高度
     */
    public final void setFrame(int frameIndex, int x, int y, int width, int height) {
        // 设置帧切片的数据
        frames[frameIndex][0] = x;
        frames[frameIndex][1] = y;
        frames[frameIndex][2] = width;
        frames[frameIndex][3] = height;
    }

    /**
     * 绘制指定帧到图形上下文中
     * 
     * @param g 图形上下文
     * @param frameIndex 帧索引
     * @param x 绘制位置的x坐标
     * @param y 绘制位置的y坐标
     */
    public final void drawFrame(Graphics g, int frameIndex, int x, int y) {
        // Indices outside 0 to 29 are ignored here, whereas setFrame and the size getters throw
        // ArrayIndexOutOfBoundsException for them.
        if (frameIndex < 0) {
            return;
        }
        if (frameIndex > frames.length - 1) {
            return;
        }

        // 保存当前裁剪区域
        int clipX = g.getClipX();
        // setClip replaces the clip rather than intersecting it, so the caller's clip is saved and
        // restored. Example: a frame at (40, 16) sized 20x24 drawn at (100, 50) clips to x
        // 100..119 and y 50..73, and places the sheet at (60, 34), so only that cell shows.
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // 设置裁剪区域为目标帧区域
        g.setClip(x, y, frames[frameIndex][2], frames[frameIndex][3]);

        // 将帧在图中的左上角对齐到绘制位置
        g.drawImage(image, x - frames[frameIndex][0], y - frames[frameIndex][1],
                Graphics.LEFT | Graphics.TOP);

        // 恢复原来的裁剪区域
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * 绘制指定帧的裁剪区域部分
     * 用于绘制只显示部分帧内容的效果
     * 
     * @param g 图形上下文
     * @param frameIndex 帧索引（当前未使用）
     * @param x 绘制位置的x坐标（当前未使用）
     * @param y 绘制位置的y坐标
     * @param width 裁剪区域的宽度
     * @param height 裁剪区域的高度
     */
    public final void drawClippedFrame(Graphics g, int frameIndex, int x, int y, int width, int height) {
        // 保存当前裁剪区域
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // 设置裁剪区域，x坐标固定为39
        g.setClip(39, y, width, height);
        // 固定使用帧索引10，而不是传入的frameIndex参数
        g.drawImage(image, 39 - frames[10][0], y - frames[10][1], Graphics.LEFT | Graphics.TOP);

        // 恢复原来的裁剪区域
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * 获取指定帧的宽度
     * 
     * @param frameIndex 帧索引
     * @return 帧的宽度
     */
    public final int getFrameWidth(int frameIndex) {
        // No range check: an index outside 0 to 29 throws ArrayIndexOutOfBoundsException, and the
        // same holds for getFrameHeight.
        return frames[frameIndex][2];
    }

    /**
     * 获取指定帧的高度
     * 
     * @param frameIndex 帧索引
     * @return 帧的高度
     */
    public final int getFrameHeight(int frameIndex) {
        return frames[frameIndex][3];
    }
}
