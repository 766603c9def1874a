/*
 * Animates a screen-wide weather effect: rain streaks, snow dots, a custom image per unit, or a
 * white flash that fades in and out. Each unit is one index into three parallel arrays (x, y,
 * size). Every onDraw call moves each unit by the speed_x/speed_y pair, which setSpeed and
 * setAngle derive together. A flash instead ramps the inherited alpha over phases of speed frames
 * each, then calls destroy, which sets the type to NULL so later draws paint nothing. storeValue
 * writes all state under WEATHER.<ID> keys and the second constructor reads them back, except that
 * a stored flash comes back already destroyed.
 */
package bratarex.framework.storyTK.component;

import java.util.ArrayList;
import java.util.Random;

import bratarex.framework.storyTK.Arena;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.tmpl.Component;

public class Weather extends Component {
	public enum WeatherType {
		RAIN, SNOW, FLASH, CUSTOMIZATION, NULL
	}

	private WeatherType type = null;
	/**
	 * Parallel to weatherLocations_Y and size: index i is one unit, so all three keep the same
	 * length.
	 */
	private Integer[] weatherLocations_X = null;
	private Integer[] weatherLocations_Y = null;
	private Integer[] size = null;

	private int speed = 10;
	private int speed_x = 0;
	private int speed_y = 10;

	private float angle = 269.9f;

	/**
	 * Frames elapsed in the current flash phase, reset to 0 once it reaches speed.
	 */
	private int currentWait = 0;
	/**
	 * Fade-outs left before the flash destroys itself; a value of n gives n+1 fade-outs, since
	 * destroy runs only when it drops below 0.
	 */
	private int flashStatuCount = 4;
	/**
	 * False while the flash fades in, true while it fades out.
	 */
	private boolean isFlash = false;

	private boolean visible = true;

	private DrawableHelper customWeatherDraw = null;

	/**
	 * 生成新的天气单位
	 * 
	 * @param type 天气类型
	 * @param count
	 *            天气方块数量
	 */
	public Weather(WeatherType type, int count) {

		this.type = type;

		if (type == WeatherType.FLASH) {

			// A flash starts fully transparent, and count sets how many times it repeats; units
			// are still allocated below but never drawn.
			alpha = 0;
			flashStatuCount = count;

		}

		// A negative count yields empty arrays, so no units are drawn.
		if (count < 0)
			count = 0;

		weatherLocations_X = new Integer[count];
		weatherLocations_Y = new Integer[count];
		size = new Integer[count];

		Random rand = new Random();

		for (int i = 0; i < count; i++) {
			// Random.nextInt needs a positive bound, so the arena must be at least 2 wide and 1
			// high when count > 0.
			weatherLocations_X[i] = rand.nextInt(Arena.getInstance().getWidth() - 1);
			weatherLocations_Y[i] = rand.nextInt(Arena.getInstance().getHeight());
			size[i] = rand.nextInt(5) + 1;
		}

		// Derives speed_x and speed_y from the default speed and angle.
		setSpeed(speed);
	}

	public Weather(long id, StoreMgr storeMgr) {
		super(id, storeMgr);

		this.type = WeatherType.valueOf(storeMgr.getValue("WEATHER." + this.ID + ".TYPE"));

		// A stored FLASH is not resumed. It is destroyed at once and its type becomes NULL, with
		// no units.
		if (this.type == WeatherType.FLASH) {
			this.size = this.weatherLocations_X = this.weatherLocations_Y = new Integer[0];
			this.destroy();
			return;
		}

		ArrayList<Integer> sizeArray = new ArrayList<Integer>();

		int i = 0;
		try {
			// reads sizes until the first missing or unparsable index
			for (;; i++)
				sizeArray.add(Integer.parseInt(storeMgr.getValue("WEATHER." + this.ID + ".SIZE." + i)));
		} catch (Exception e) {
		}

		// The unit count is the number of consecutive SIZE.i keys from 0; LOCATION keys must exist
		// for each of them or parsing throws.
		this.size = new Integer[sizeArray.size()];
		sizeArray.toArray(this.size);

		this.weatherLocations_X = new Integer[this.size.length];
		this.weatherLocations_Y = new Integer[this.size.length];

		for (i = 0; i < this.size.length; i++) {
			weatherLocations_X[i] = Integer
					.parseInt(storeMgr.getValue("WEATHER." + this.ID + ".LOCATION." + i + ".X"));
			weatherLocations_Y[i] = Integer
					.parseInt(storeMgr.getValue("WEATHER." + this.ID + ".LOCATION." + i + ".Y"));
		}

		// Speed is applied first with the default angle, then setAngle recomputes both components
		// using the restored speed.
		this.setSpeed(Integer.parseInt(storeMgr.getValue("WEATHER." + this.ID + ".SPEED")));
		this.setAngle(Float.parseFloat(storeMgr.getValue("WEATHER." + this.ID + ".ANGLE")));

		this.visible = Boolean.parseBoolean(storeMgr.getValue("WEATHER." + this.ID + ".VISIBLE"));

		this.customWeatherDraw = DrawableHelper.restoreValue("WEATHER." + this.ID, storeMgr);

	}

	public WeatherType getType() {
		return type;
	}

	public int getCount() {
		return size.length;
	}

	/**
	 * 设置下落速度
	 * 
	 * @param speed
	 *            速度值
	 */
	public void setSpeed(int speed) {
		this.speed = speed;

		// For a flash, speed is the phase length in frames; clamping to 1..255 keeps the divisor
		// in onDraw at least 1.
		if (this.type == WeatherType.FLASH) {
			if (this.speed > 255)
				this.speed = 255;
			else if (this.speed < 1)
				this.speed = 1;
		}
		// Casting truncates toward zero: with the default speed 10 and angle 269.9, speed_x =
		// (int)(-0.017) = 0 and speed_y = (int)(-9.99998) = -9, so onDraw adds 9 to each y per
		// frame.
		speed_x = (int) (speed * Math.cos(Math.toRadians(angle)));
		speed_y = (int) (speed * Math.sin(Math.toRadians(angle)));
	}

	public int getSpeed() {
		return speed;
	}

	/**
	 * 设置角度
	 * 
	 * @param angle
	 *            角度
	 */
	public void setAngle(float angle) {
		// Exact multiples of 90 are nudged down by 0.1, e.g. 180 becomes 179.9 and 0 becomes -0.1;
		// speed is re-applied so the components follow the new angle.
		this.angle = (angle % 90 == 0) ? (angle - 0.1f) : angle;
		this.setSpeed(speed);
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * 设置自定义图
	 * 
	 * @param weatherDraw
	 *            绘图单位
	 */
	public void setCustWeatherUnit(DrawableHelper weatherDraw) {
		this.customWeatherDraw = weatherDraw;
	}

	public void destroy() {

		// With type NULL, onDraw reaches the default case and draws nothing.
		this.type = WeatherType.NULL;

		if (this.customWeatherDraw != null) {
			this.customWeatherDraw.destroy();
			this.customWeatherDraw = null;
		}
		Util.logInfo("Weather being destroyed.");
	}

	public boolean isVisible() {

		return visible;
	}

	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
	}

	@Override
	/**
	 * 绘制天气
	 * 
	 * @param draw
	 *            绘图对象
	 */
	public void onDraw(DrawableHelper draw) {
		if (!this.visible)
			return;

		int tColor = draw.getForeColor();

		// Weather is always drawn in opaque white; the caller's color is restored at the end.
		if (tColor != 0xFFFFFFFF) {
			draw.setForeColor(0xFFFFFFFF);
		}

		if (this.type == WeatherType.FLASH) {
			if (this.isFlash) {
				// The step grows with currentWait: with speed 10, alpha falls by 0, 25, 51, 76,
				// 102… so it reaches 0 around the sixth frame and holds there until the phase
				// ends.
				this.alpha -= (255 * this.currentWait / this.speed);

				if (this.alpha < 0)
					this.alpha = 0;

			} else {
				this.alpha += (255 * this.currentWait / this.speed);

				if (this.alpha > 255)
					this.alpha = 255;
			}

			// Packs alpha into the top byte of an ARGB white; alpha 255 gives 0xFFFFFFFF.
			draw.drawColor(0xFFFFFF + this.alpha * 0x1000000);

			currentWait++;

			if (currentWait >= speed) {
				currentWait = 0;

				// Only the end of a fade-out phase counts toward the repeat limit.
				if (this.isFlash) {
					flashStatuCount--;

					if (flashStatuCount < 0) {
						this.destroy();
					}
				}

				this.isFlash = !this.isFlash;
			}

		} else {
			int tAlpha = draw.getDrawAlpha();

			if (tAlpha != this.alpha) {
				draw.setDrawAlpha(this.alpha);
			}

			switch (this.type) {
			case RAIN:
				for (int i = 0; i < this.size.length; i++) {
					this.weatherLocations_X[i] += this.speed_x;
					this.weatherLocations_Y[i] -= this.speed_y;
					// The streak extends size steps ahead along the direction of motion; e.g. size
					// 3 with speed_y -9 spans 27 pixels in y.
					draw.drawLine(this.weatherLocations_X[i], this.weatherLocations_Y[i],
							this.weatherLocations_X[i] + this.speed_x * this.size[i],
							this.weatherLocations_Y[i] - this.speed_y * this.size[i]);

					// Wrapping runs after drawing, so a unit is drawn once past the edge before it
					// jumps to the opposite side.
					if (this.weatherLocations_Y[i] > Arena.getInstance().getHeight())
						this.weatherLocations_Y[i] = 0;
					else if (this.weatherLocations_Y[i] < 0)
						this.weatherLocations_Y[i] = Arena.getInstance().getHeight();
					
					if (this.weatherLocations_X[i] > Arena.getInstance().getWidth())
						this.weatherLocations_X[i] = 0;
					else if (this.weatherLocations_X[i] < 0)
						this.weatherLocations_X[i] = Arena.getInstance().getWidth();

				}
				break;
			case SNOW:
				for (int i = 0; i < this.size.length; i++) {
					this.weatherLocations_X[i] += this.speed_x;
					this.weatherLocations_Y[i] -= this.speed_y;
					draw.drawOval(this.weatherLocations_X[i], this.weatherLocations_Y[i], this.size[i], this.size[i],
							true);

					if (this.weatherLocations_Y[i] > Arena.getInstance().getHeight())
						this.weatherLocations_Y[i] = 0;
					else if (this.weatherLocations_Y[i] < 0)
						this.weatherLocations_Y[i] = Arena.getInstance().getHeight();
					
					if (this.weatherLocations_X[i] > Arena.getInstance().getWidth())
						this.weatherLocations_X[i] = 0;
					else if (this.weatherLocations_X[i] < 0)
						this.weatherLocations_X[i] = Arena.getInstance().getWidth();

				}
				break;
			case CUSTOMIZATION:
				// Without a custom drawable, units neither move nor draw.
				if (this.customWeatherDraw != null) {

					for (int i = 0; i < this.size.length; i++) {
						this.weatherLocations_X[i] += this.speed_x;
						this.weatherLocations_Y[i] -= this.speed_y;

						// Scales to half the unit size, truncated: sizes 1 to 5 from the first
						// constructor give 0 to 2.
						this.customWeatherDraw.zoomTo((int) (0.5 * this.size[i]), (int) (0.5 * this.size[i]));

						draw.drawImage(this.customWeatherDraw, this.weatherLocations_X[i], this.weatherLocations_Y[i]);

						if (this.weatherLocations_Y[i] > Arena.getInstance().getHeight())
							this.weatherLocations_Y[i] = 0;
						else if (this.weatherLocations_Y[i] < 0)
							this.weatherLocations_Y[i] = Arena.getInstance().getHeight();
						
						if (this.weatherLocations_X[i] > Arena.getInstance().getWidth())
							this.weatherLocations_X[i] = 0;
						else if (this.weatherLocations_X[i] < 0)
							this.weatherLocations_X[i] = Arena.getInstance().getWidth();
					}
				}
				break;
			default:
				break;
			}

			if (tAlpha != this.alpha)
				draw.setDrawAlpha(tAlpha);
		}

		if (tColor != 0xFFFFFFFF) {
			draw.setForeColor(tColor);
		}
	}

	@Override
	public void storeValue(StoreMgr storeMgr) {
		super.storeValue(storeMgr);

		// Key names must match those the restoring constructor reads; a stored FLASH type is not
		// resumed on restore.
		storeMgr.setValue("WEATHER." + this.ID + ".TYPE", this.type);

		for (int i = 0; i < this.size.length; i++) {
			storeMgr.setValue("WEATHER." + this.ID + ".LOCATION." + i + ".X", this.weatherLocations_X[i]);
			storeMgr.setValue("WEATHER." + this.ID + ".LOCATION." + i + ".Y", this.weatherLocations_Y[i]);
			storeMgr.setValue("WEATHER." + this.ID + ".SIZE." + i, this.size[i]);
		}

		storeMgr.setValue("WEATHER." + this.ID + ".SPEED", this.speed);

		storeMgr.setValue("WEATHER." + this.ID + ".ANGLE", this.angle);

		storeMgr.setValue("WEATHER." + this.ID + ".VISIBLE", this.visible);

		if (this.customWeatherDraw != null)
			this.customWeatherDraw.storeValue("WEATHER." + this.ID, storeMgr);
	}
}
