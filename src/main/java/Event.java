public final class Event {

	/**
	 * Values for state: WAIT has not run yet, DOING is running, END has finished.
	 */
	public static byte STATE_WAIT = 0;		//没有进行的
	public static byte STATE_DOING = 1;
	public static byte STATE_END = 2;

	public boolean enable;//触发范围，enable激活后才能被指定NPC触发，不然只能继续d判断循环
	public String name; // 事件的命名
	public byte type; // 事件的类型
	public byte[] focus; //{1,2,3} focus 注目的npc  1 2 都是NPC类型，3走位事件类型
	public short[] eventPhase; // 编号
	public byte state; // STATE_WAIT = 0;STATE_DOING = 1;STATE_END = 2;
	public boolean loop; // 循环
	/**
	 * When non-null, area holds two values.
	 */
	public short[] area; // null 或 {1,2}
	public short id;// NPC ID 或者 路标 ID
	public byte eventId; // 事件的id..
	public Sprite chatSprite;// 对话人
	public boolean auto; // 自动触发
	public String[][] script; // 路标演练
	
	Animate roadSignAv;//路标的av
}
