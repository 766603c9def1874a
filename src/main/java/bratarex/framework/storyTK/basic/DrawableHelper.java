/*
 * Wraps an Android Bitmap with its own Canvas and Paint, so that images loaded from absolute files
 * or assets, or blank canvases, can be scaled to the device, drawn on, cut, saved and persisted.
 * Loading reads Config's scale state: with fit drawing on, images are scaled by the game scale
 * factors, otherwise by real size over game size, so Config.dimScreenSize should have run first.
 * Each instance owns its bitmap; destroy recycles it and marks the helper so drawImage skips it.
 * storeValue and restoreValue write and read size, alpha, color and path under keys prefixed by a
 * store ID.
 */
package bratarex.framework.storyTK.basic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import bratarex.framework.storyTK.Arena;

/**
 * 图形辅助助手，封装了各种画图方法。
 * 
 */
public class DrawableHelper {
	/**
	 * 背景图片缓存
	 */
	private Bitmap image = null;
	/**
	 * 背景画布
	 */
	private Canvas canvas = null;
	/**
	 * 主要用于画文字时支持
	 */
	private Paint paint = new Paint();
	/**
	 * 图片宽度
	 */
	private int width = 1;
	/**
	 * 图片高度
	 */
	private int height = 1;
	/**
	 * 绘制alpha
	 */
	private int alpha = 255;
	/**
	 * 绘制颜色
	 */
	private int foreColor = 0xff000000;
	/**
	 * 是否被摧毁
	 */
	private boolean destroy = false;
	/**
	 * 图片文件资源路径
	 */
	private String filePath = null;
	/**
	 * 当前是资源组的第几张图片，默认为-1
	 */
	private int fileIndex = -1;

	
	/*******************************************************
	 *                      构造函数                        
	 *******************************************************/
	/**
	 * 空实例，供切图时内部填充使用
	 */
	protected DrawableHelper() {}
	/**
	 * 创建一个新的画布，可以当作空图片的填充画布
	 * @param width 画布宽度
	 * @param height 画布高度
	 */
	public DrawableHelper(int width, int height) {
		// Sizes below 1 become 1 because Bitmap.createBitmap rejects zero or negative dimensions;
		// this blank canvas is not scaled to the device.
		this.width = width < 1 ? 1 : width;
		this.height = height < 1 ? 1 : height;
		image = Bitmap.createBitmap(this.width, this.height, Util.getColorLevel());
		canvas = new Canvas(image);
		// The paint starts with the configured background color, antialias flag, system font and
		// font size, the same setup every construction path here repeats; setForeColor later
		// replaces the color.
		paint.setColor(Util.getBackgroundColor());
		paint.setAntiAlias(Util.isAntialiasing());
		paint.setTypeface(Config.sysFont);
		paint.setTextSize(Config.sysFontSize);
	}
	/**
	 * 加载图片文件，支持绝对路径文件和assets目录下的文件
	 * @param imgFilePath 文件路径
	 */
	public DrawableHelper(String imgFilePath) {
		// 校验文件合法性
		filePath = Util.verifyFilePath(imgFilePath);
		// A path that fails verification still produces a 1x1 bitmap, so the helper always has an
		// image and the caller only sees a logged error.
		if(filePath == null) {
			Util.logError("Fail to load image [" + imgFilePath + "].", null);
			image = Bitmap.createBitmap(1, 1, Util.getColorLevel());
		}
		else {
			// 如果是绝对路径文件，直接加载图片
			if(filePath.startsWith("/")) {
				// decodeFile gives null for an unreadable file, which skips scaling and reaches
				// the 1x1 fallback below.
				Bitmap oriImage = BitmapFactory.decodeFile(filePath);
				if(oriImage != null) {
					int realWidth = 0;
					int realHeight = 0;
					// With fit drawing the image grows only by gameScale; otherwise it goes
					// straight to device size, so a 100x50 image with game 480x320 on a 960x640
					// device becomes 200x100.
					if(Config.isFitDraw) {
						realWidth = (int)(Config.gameScale_X * oriImage.getWidth());
						realHeight = (int)(Config.gameScale_Y * oriImage.getHeight());
					}
					else {
						realWidth = (int)(Config.realWidth * (float)oriImage.getWidth() / Util.getGameWidth());
						realHeight = (int)(Config.realHeight * (float)oriImage.getHeight() / Util.getGameHeight());
					}
					// The scaled bitmap is copied into the configured color level as a mutable
					// bitmap so the canvas can draw on it, and both intermediate bitmaps are then
					// recycled.
					Bitmap scaledImage = Bitmap.createScaledBitmap(oriImage, realWidth, realHeight, true);
					image = scaledImage.copy(Util.getColorLevel(), true);
					scaledImage.recycle();
					oriImage.recycle();
				}
			}
			// 否则为assets目录下的图片
			else {
				try
				{
					// Relative paths are opened from the app's assets; any exception, including a
					// null decode result failing on getWidth, is caught, logged and replaced by
					// the fallback.
					InputStream is = Arena.getContainer().getAssets().open(filePath);
					Bitmap oriImage = BitmapFactory.decodeStream(is);
					is.close();
					int realWidth = 0;
					int realHeight = 0;
					if(Config.isFitDraw) {
						realWidth = (int)(Config.gameScale_X * oriImage.getWidth());
						realHeight = (int)(Config.gameScale_Y * oriImage.getHeight());
					}
					else {
						realWidth = (int)(Config.realWidth * (float)oriImage.getWidth() / Util.getGameWidth());
						realHeight = (int)(Config.realHeight * (float)oriImage.getHeight() / Util.getGameHeight());
					}
					Bitmap scaledImage = Bitmap.createScaledBitmap(oriImage, realWidth, realHeight, true);
					image = scaledImage.copy(Util.getColorLevel(), true);
					scaledImage.recycle();
					oriImage.recycle();
				}
				catch(Exception e)
				{
					Util.logError("Fail to zoom image [" + filePath + "].", e);
					if(image != null)
						image.recycle();
					image = null;
				}
			}
			// Shared fallback for both branches, so the canvas below is never built on a null
			// bitmap.
			if(image == null) {
				Util.logError("Fail to load image [" + filePath + "].", null);
				image = Bitmap.createBitmap(1, 1, Util.getColorLevel());
			}
		}
		canvas = new Canvas(image);
		paint.setColor(Util.getBackgroundColor());
		paint.setAntiAlias(Util.isAntialiasing());
		paint.setTypeface(Config.sysFont);
		paint.setTextSize(Config.sysFontSize);
		// Size comes from the final bitmap, so it is the device-scaled size, or 1x1 after a
		// failure.
		width = image.getWidth();
		height = image.getHeight();
	}
	/**
	 * 将图片横向切成几张小图片，组成数组
	 * @param imgFilePath 文件路径
	 * @param spriteCount 横向切成几等分
	 * @return 切分后的数组
	 */
	public static DrawableHelper[] getDrawableArray(String imgFilePath, int spriteCount) {
		// 校验文件合法性
		String filePath = Util.verifyFilePath(imgFilePath);
		// Unlike the constructor, a failed load here returns null instead of placeholder frames.
		if(filePath == null) {
			Util.logError("Fail to load image [" + imgFilePath + "].", null);
			return null;
		}
		
		// 如果是绝对路径文件，直接加载图片
		Bitmap bigImg = null;
		if(filePath.startsWith("/")) {
			bigImg = BitmapFactory.decodeFile(filePath);
		}
		// 否则为assets目录下的图片
		else {
			try
			{
				InputStream is = Arena.getContainer().getAssets().open(filePath);
				bigImg = BitmapFactory.decodeStream(is);
				is.close();
			}
			catch(Exception e)
			{ }
		}
		// Asset errors were swallowed above, so an unreadable file and a failed asset open both
		// end here.
		if(bigImg == null) {
			Util.logError("Fail to load image [" + filePath + "].", null);
			return null;
		}
		// 取得切图大小
		int width = bigImg.getWidth() / spriteCount;
		int height = bigImg.getHeight();
		DrawableHelper[] drawArray = new DrawableHelper[spriteCount];
		for(int i = 0; i < spriteCount; i ++) {
			// 每个小图先创建图片、画布和画笔，画出对应部分后再按分辨率缩放
			drawArray[i] = new DrawableHelper();
			drawArray[i].image = Bitmap.createBitmap(width, height, Util.getColorLevel());
			drawArray[i].canvas = new Canvas(drawArray[i].image);
			drawArray[i].paint = new Paint();
			// Drawing the strip shifted left by i frame widths leaves only frame i inside the new
			// bitmap; frame 2 of 83-pixel frames is drawn at x = -166.
			drawArray[i].canvas.drawBitmap(bigImg, -i * width, 0, drawArray[i].paint);
			int realWidth = 0;
			int realHeight = 0;
			// Same scaling rule as the file constructor, applied to each frame's size.
			if(Config.isFitDraw) {
				realWidth = (int)(Config.gameScale_X * width);
				realHeight = (int)(Config.gameScale_Y * height);
			}
			else {
				realWidth = (int) (Config.realWidth * (float) width / Util.getGameWidth());
				realHeight = (int) (Config.realHeight * (float) height / Util.getGameHeight());
			}
			Bitmap tmpMap = drawArray[i].image;
			// The unscaled frame is recycled once the scaled one replaces it.
			drawArray[i].image = Bitmap.createScaledBitmap(drawArray[i].image, realWidth, realHeight, true);
			tmpMap.recycle();
			drawArray[i].paint.setColor(Util.getBackgroundColor());
			drawArray[i].paint.setAntiAlias(Util.isAntialiasing());
			drawArray[i].paint.setTypeface(Config.sysFont);
			drawArray[i].paint.setTextSize(Config.sysFontSize);
			// Width and height record the unscaled frame size, not the size of the scaled bitmap.
			drawArray[i].width = width;
			drawArray[i].height = height;
		}
		// The source strip is recycled only after every frame has been drawn from it.
		bigImg.recycle();
		return drawArray;
	}
	
	
	/*******************************************************
	 *                     属性公共方法                     
	 *******************************************************/
	/**
	 * 取得图片文件路径
	 * @return 路径字符串
	 */
	public String getFilepath() {
		return filePath;
	}
	/**
	 * 原图片原图数据（支持手动修改）
	 * @return 原图数据
	 */
	public Bitmap getSource() {
		// This is the live bitmap the helper draws on; edits show up in later draws, and destroy,
		// zoomTo or cutTo can replace or recycle it.
		return image;
	}
	/**
	 * 取得图片宽度的公有方法
	 * @return 图片宽度
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * 取得图片高度的公有方法
	 * @return 图片高度
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * 判断图片是否是已经摧毁的
	 * @return true：已经摧毁的，不能再使用了，false：没有被摧毁
	 */
	public boolean isDestroted() {
		return destroy;
	}
	
	
	/*******************************************************
	 *                       画图方法                       
	 *******************************************************/
	/**
	 * 创建一个新的图形辅助助手，并复制源图像，以便于对其进行修改，而原有的助手缓存不变
	 */
	@Override
	public DrawableHelper clone() {
		// The new helper's blank bitmap is replaced by a mutable copy of this image, so drawing on
		// the clone leaves the original unchanged.
		DrawableHelper draw = new DrawableHelper(width, height);
		draw.image = image.copy(Util.getColorLevel(), true);
		draw.canvas = new Canvas(draw.image);
		draw.paint.setColor(Util.getBackgroundColor());
		draw.paint.setAntiAlias(Util.isAntialiasing());
		draw.paint.setTypeface(Config.sysFont);
		draw.paint.setTextSize(Config.sysFontSize);
		return draw;
	}
	/**
	 * 对原来图片进行缩放
	 * @param newWidth 新的宽度
	 * @param newHeight 新的高度
	 */
	public void zoomTo(int newWidth, int newHeight) {
		// Sizes below 1 become 1; the image is copied, the copy is scaled and then recycled, and
		// the canvas is rebuilt so later drawing targets the scaled bitmap.
		width = newWidth < 1 ? 1 : newWidth;
		height = newHeight < 1 ? 1 : newHeight;
		Bitmap tmpMap = image.copy(Config.colorLevel, true);
		image = Bitmap.createScaledBitmap(tmpMap, width, height, true);
		if(tmpMap != null)
			tmpMap.recycle();
		canvas = new Canvas(image);
	}
	/**
	 * 图片灰化，未完成，不建议使用
	 */
	public void convertToGray() {
	}
	/**
	 * 图片取反，未完成，不建议使用
	 */
	public void convertToXor() {

	}
	/**
	 * 将图片信息保存成JPG文件
	 * @param filePath 路径文件名称（读写路径）
	 * @return 保存是否成功
	 */
	public boolean saveToFile(String filePath) {
		File f = new File(filePath);
		FileOutputStream fOut = null;
		try
		{
			// createNewFile leaves an existing file in place, and FileOutputStream then truncates
			// it; quality 100 is the highest JPEG quality.
			f.createNewFile();
			fOut = new FileOutputStream(f);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch(Exception e)
		{
			// On failure the stream is closed if it was opened, and false is returned.
			Util.logError("Fail to save image.", e);
			try {
				if(fOut != null)
					fOut.close();
			} catch(Exception ex) {
			}
			return false;
		}
		return true;
	}
	/**
	 * 从原图片中得到部分画面，如果原图大小是（300， 300），要取为（0，0，100，100）小画面时，
	 * 取得的画面位置在左上角；为（100，100，100，100），就是从（100，100）分割0-100 * 0-100取得
	 * @param x 起始分割横向位置，相对于原图
	 * @param y 起始分割纵向位置，相对于原图
	 * @param width 被分割的宽度
	 * @param height 被分割的高度
	 * @return 分割后的画面
	 */
	public DrawableHelper getPart(int x, int y, int width, int height) {
		// The part starts as a blank width x height canvas, and drawing this image at (-x, -y)
		// copies the region starting at (x, y); any area past the source edge stays unpainted.
		DrawableHelper draw = new DrawableHelper(width, height);
		Canvas drawCanvas = new Canvas(draw.image);
		drawCanvas.drawBitmap(image, -x, -y, new Paint());
		draw.canvas = new Canvas(draw.image);
		draw.paint.setColor(Util.getBackgroundColor());
		draw.paint.setAntiAlias(Util.isAntialiasing());
		draw.paint.setTypeface(Config.sysFont);
		draw.paint.setTextSize(Config.sysFontSize);
		return draw;
	}
	
	public void cutTo(int x, int y, int width, int height) {
		// The part is clamped to what is left of the image from (x, y).
		this.width = Math.min(width, image.getWidth() - x);
		this.height = Math.min(height, image.getHeight() - y);
		if(this.width < 1)
			this.width = 1;
		if(this.height < 1)
			this.height = 1;
		Bitmap newImg = Bitmap.createBitmap(this.width, this.height, Util.getColorLevel());
		Canvas drawCanvas = new Canvas(newImg);
		drawCanvas.drawBitmap(image, -x, -y, new Paint());
		// The old bitmap is recycled and the canvas rebuilt, so a bitmap obtained earlier from
		// getSource must not be used afterwards.
		image.recycle();
		image = newImg;
		canvas = new Canvas(image);
	}
	/**
	 * 在画布上添加一幅图像
	 * @param drawable 图像对象
	 * @param x 位置，X轴坐标（单位：象素）
	 * @param y 位置，Y轴坐标（单位：象素）
	 */
	public void drawImage(DrawableHelper drawable, int x, int y) {
		// Null or destroyed sources are skipped silently; the draw uses this helper's paint, so
		// its alpha from setDrawAlpha also fades the drawn image.
		if(drawable == null || drawable.isDestroted()) {
			return;
		}
		canvas.drawBitmap(drawable.image, x, y, paint);
	}
	/**
	 * 在画布上画一条直线
	 * @param startX 位置，起点X轴坐标（单位：象素）
	 * @param startY 位置，起点Y轴坐标（单位：象素）
	 * @param endX 终点，X轴坐标（单位：象素）
	 * @param endY 终点，Y轴坐标（单位：象素）
	 */
	public void drawLine(int startX, int startY, int endX, int endY) {
		canvas.drawLine(startX, startY, endX, endY, paint);
	}
	/**
	 * 在画布上画一个椭圆
	 * @param x 起点，X轴坐标（单位：象素）
	 * @param y 起点，Y轴坐标（单位：象素）
	 * @param width 椭圆宽度（单位：象素）
	 * @param height 椭圆高度（单位：象素）
	 * @param isFill 是否填充
	 */
	public void drawOval(int x, int y, int width, int height, boolean isFill) {
		// The style is set on every call because all shapes share one paint; the last style stays
		// set for drawString, where STROKE draws outlined glyphs.
		if(isFill) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawOval(new RectF(x, y, x + width, y + height), paint);
		}
		else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawOval(new RectF(x, y, x + width, y + height), paint);
		}
	}
	/**
	 * 在画布上画一个矩形
	 * @param x 起点，X轴坐标（单位：象素）
	 * @param y 起点，Y轴坐标（单位：象素）
	 * @param width 矩形宽度（单位：象素）
	 * @param height 矩形高度（单位：象素）
	 * @param isFill 是否填充
	 */
	public void drawRect(int x, int y, int width, int height, boolean isFill) {
		if(isFill) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
		else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}
	/**
	 * 在画布上画一个圆角矩形
	 * @param x 起点，X轴坐标（单位：象素）
	 * @param y 起点，Y轴坐标（单位：象素）
	 * @param width 矩形宽度（单位：象素）
	 * @param height 矩形高度（单位：象素）
	 * @param radius 圆角半径（单位：象素）
	 * @param isFill 是否填充
	 */
	public void drawRoundRect(int x, int y, int width, int height, int radius, boolean isFill) {
		if(isFill) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(new RectF(x, y, x + width, y + height), radius, radius, paint);
		}
		else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(new RectF(x, y, x + width, y + height), radius, radius, paint);
		}
	}
	/**
	 * 在画布上画一串字符串
	 * @param text 字符串内容
	 * @param x 位置，X轴坐标（单位：象素）
	 * @param y 位置，Y轴坐标（单位：象素）
	 */
	public void drawString(String text, int x, int y) {
		// y is moved down by Config.drawOffset, which equals the font size, so with size 12 a y of
		// 0 puts the baseline at 12.
		canvas.drawText(text, x, y + Config.drawOffset, paint);
	}
	/**
	 * 整个画布全部用指定颜色值填充
	 * @param color 颜色值，字面意思，如0xff000000为黑色
	 */
	public void drawColor(int color) {
		canvas.drawColor(color);
	}
	
	
	/*******************************************************
	 *                 绘制颜色/透明度控制方法                 
	 *******************************************************/
	/**
	 * 设置绘制时所使用的颜色
	 * @param color 颜色值，可用Color辅助
	 */
	public void setForeColor(int color) {
		foreColor = color;
		paint.setColor(color);
	}
	/**
	 * 取得绘制颜色
	 * @return 颜色值，如0xFF000000为黑色
	 */
	public int getForeColor() {
		return foreColor;
	}
	/**
	 * 设置绘制透明度
	 * @param alpha 透明度（0xFF为完全不透明，0x00为完全透明），0-255
	 */
	public void setDrawAlpha(int alpha) {
		// Clamped to 0..255: -5 becomes 0 and 300 becomes 255.
		if(alpha < 0) alpha = 0;
		if(alpha > 255) alpha = 255;
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}
	/**
	 * 取得绘制透明度数值
	 * @return 透明度
	 */
	public int getDrawAlpha() {
		return alpha;
	}
	
	
	/******************************************************
	 *                       扩展方法                      
	 ******************************************************/
	/**
	 * 对缓存进行清理
	 */
	public void destroy() {
		// Paint and canvas become null, so later drawing calls on this helper throw
		// NullPointerException; the flag lets drawImage on other helpers skip it.
		canvas = null;
		paint = null;
		if(image != null) {
			image.recycle();
			image = null;
		}
		destroy = true;
	}
	public void storeValue(String storeID, StoreMgr storeMgr) {
		// Keys share the storeID prefix, as in "hero.DRAWABLE.WIDTH"; pixels are not stored, only
		// what restoreValue needs to rebuild the image.
		storeMgr.setValue(storeID + ".DRAWABLE.WIDTH", width);
		storeMgr.setValue(storeID + ".DRAWABLE.HEIGHT", height);
		storeMgr.setValue(storeID + ".DRAWABLE.ALPHA", alpha);
		storeMgr.setValue(storeID + ".DRAWABLE.FORECOLOR", foreColor);
		storeMgr.setValue(storeID + ".DRAWABLE.FILEPATH", filePath);
		storeMgr.setValue(storeID + ".DRAWABLE.FILEIndex", fileIndex);
	}
	public static DrawableHelper restoreValue(String storeID, StoreMgr storeMgr) {
		// 有文件路径时从文件加载，否则按保存的宽高创建空画布
		DrawableHelper newDrawInstance = null;
		// A stored path reloads the image from its file, rescaled to the current device settings.
		String filePath = storeMgr.getValue(storeID + ".DRAWABLE.FILEPATH");
		if(filePath != null) {
			newDrawInstance = new DrawableHelper(filePath);
		}
		else {
			// A missing or non-integer width or height makes the parse throw, and null is
			// returned.
			try {
				newDrawInstance = new DrawableHelper(Integer.parseInt(storeMgr.getValue(
						storeID + ".DRAWABLE.WIDTH")), Integer.parseInt(storeMgr.getValue(
								storeID + ".DRAWABLE.HEIGHT")));
			} catch (Exception e) {
				return null;
			}
		}
		// Alpha and color go through their setters so the new paint picks them up; an unparsable
		// value here throws to the caller.
		newDrawInstance.setDrawAlpha(Integer.parseInt(storeMgr.getValue(
				storeID + ".DRAWABLE.ALPHA")));
		newDrawInstance.setForeColor(Integer.parseInt(storeMgr.getValue(
				storeID + ".DRAWABLE.FORECOLOR")));
		return newDrawInstance;
	}
}
