/**
 * 矩形（动画帧的身体框与攻击框，相对锚点）。
 */
public class Rect {
	int x;
	int y;
	int w;
	int h;

	/**
	 * Stores the values as given, with no check on sign or size.
	 */
	public Rect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
