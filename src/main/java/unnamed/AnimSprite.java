package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimSprite
{
	private Image image;
	private byte offsetX;
	private byte offsetY;
	private short clipOffsetX;

	public short width;
	public short frameHeight;

	public AnimSprite(String name, int rows, int anchorX, int anchorY)
	{
		image = GfxUtil.loadImage(name);

		// 读取剪切偏移值
		this.offsetX = (byte)anchorX;
		this.offsetY = (byte)anchorY;

		// 读取图片宽度，并计算单个帧的高度。
		this.width = (short)image.getWidth();
		// Frames are stacked vertically. For example, a 120 px image with 4 rows gives 30 px
		// frames.
		this.frameHeight = (short)(image.getHeight()/rows);
		// This is the anchor distance from the right edge, used when flipped. For example, width
		// 40 with offsetX 10 gives 30.
		this.clipOffsetX = (short)(width - offsetX);
	}

	public final void release()
	{
		if (image != null)
			image = null;
	}


	public final void draw(int index, Graphics graphics, int x, int y, boolean flipped)
	{
		// 绘制动画
		if (flipped)
		{
			// 剪切区域
			graphics.setClip(x - clipOffsetX, y - offsetY, width, frameHeight);

			// 镜像绘图
			DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
			dg.drawImage(image,               // image            - the source image to draw
					x - clipOffsetX,                 // x                - the x coordinate of the upper-left corner of the image to draw
					y - offsetY - index * frameHeight,     // y                - the y coordinate of the upper-left corner of the image to draw
					Graphics.TOP | Graphics.LEFT,        // anchor           - the anchor point for positioning the image
					DirectGraphics.FLIP_HORIZONTAL);        // manipulation     - the transformation to be used
		} else
		{
			// 剪切区域
			graphics.setClip(x - offsetX, y - offsetY, width, frameHeight);

			// 普通绘图
			graphics.drawImage(image, x - offsetX, y - offsetY - index * frameHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

}
