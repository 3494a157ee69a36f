/**
 * 标题菜单（MenuScreen2）当前所处的状态。
 */
public class GameState {
	// 0 音乐提示 3 主菜单 4 声音 6 标题 7/9 付费提示 8/11 发送中 10/13 失败 12 成功 15 关于 16 帮助 17 手机提示
	static int nextStateId = 0;
}
