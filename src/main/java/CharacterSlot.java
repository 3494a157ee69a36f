/**
 * 一件物品：装备栏的一格或背包中的一件。
 */
public class CharacterSlot {
	// 物品编号，-1 为空
	int itemId = -1;
	// 武器属性 2火 3冰 4电 5毒，-1 为无
	int attr = -1;
	// 武器品级 1 为锻造过，-1 为普通
	int grade = -1;
}
